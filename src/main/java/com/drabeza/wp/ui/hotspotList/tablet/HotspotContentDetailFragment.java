package com.drabeza.wp.ui.hotspotList.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;

public class HotspotContentDetailFragment extends Fragment {

    public static final String HOTSPOT_EXTRA = "HOTSPOT_EXTRA";

    /**
     * Cria o fragmento de detalhe adequado ao estado do hotspot, com o hotspot nos argumentos.
     * @param hotspot O hotspot selecionado.
     * @return Um <code>ConnectedContentDetailFragment</code> se conectado a um hotspot freezone ou seguro;
     * caso contrário, um <code>NotConnectedContentDetailFragment</code>.
     */
    public static HotspotContentDetailFragment getHotspotDetailFragment(Hotspot hotspot){
        Bundle arguments = new Bundle();
        arguments.putParcelable(HOTSPOT_EXTRA, hotspot);
        HotspotContentDetailFragment fragment;

        // A connected hotspot gets the connected panel only if it is freezone or SECURED; a
        // connected open, non-freezone hotspot gets the not-connected panel.
        if (hotspot.getConnected() && (hotspot.isFreezone() || hotspot.getType() == HotspotType.SECURED)) {
            fragment = new ConnectedContentDetailFragment();
        } else {
            fragment = new NotConnectedContentDetailFragment();
        }
        fragment.setArguments(arguments);
        return fragment;
    }
}
