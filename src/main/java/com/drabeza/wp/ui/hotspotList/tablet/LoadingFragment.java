/*
 * Shows a frame-animated loading indicator: the fragment inflates its layout, loads the animation
 * resource into the ImageView and starts it from a Runnable posted to that view, so it begins once
 * the view is attached.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabeza.wp.R;

public class LoadingFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View viewHolder = inflater.inflate(R.layout.fragment_loading_hotspot, null);

        final ImageView wifiLoading = (ImageView)viewHolder.findViewById(R.id.loading);
        wifiLoading.setImageBitmap(null);
        wifiLoading.setImageResource(R.anim.loading_animation);
        // The cast expects loading_animation to be an animation list; a null drawable is skipped
        // when starting.
        final AnimationDrawable loadAnimation = (AnimationDrawable) wifiLoading.getDrawable();
        wifiLoading.post( new Runnable()
            {
               @Override
                public void run()
                {
                    if (loadAnimation != null)
                        loadAnimation.start();
                }
            });

        return viewHolder;
    }

}
