/*
 * Gives passbook screens a shared fragment base. onCreateView inflates the base layout and creates
 * an empty view holder. Subclasses later call inflateFragmentList to put the list and its hint
 * footer into that base layout and fill the holder. The passes live in infoList, which setInfoList
 * replaces and forwards to the adapter. Both setInfoList and removeVisualPass end by calling the
 * subclass's showHintIfNeeded, which can use needToShowHint to check whether the list holds any
 * real pass, and isShowing follows the resume and pause callbacks.
 */
package com.drabeza.wp.ui.passlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.PassSeparator;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.CommonFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class PassbookCommonFragment extends CommonFragment {

  /**
   * Kept from onCreateView so subclasses can inflate later layouts with the same inflater; it is
   * null until the view is created.
   */
  private LayoutInflater layoutInflater;
  private LinearLayout baseLayout;

  private PassbookCommonHolder passbookCommonHolder;

  /**
   * True only between onResume and onPause, so callers can tell whether the fragment is in the
   * foreground.
   */
  private boolean isShowing;

  /**
   * Starts as an empty list so needToShowHint and removeVisualPass work before any data arrives;
   * setInfoList replaces the reference rather than copying into it.
   */
  protected List<VisualPass> infoList = new ArrayList<VisualPass>(0);

  /**
   * Never assigned in this class; while it is null, setInfoList only stores the list and refreshes
   * the hint.
   */
  protected PassListAdapter listAdapter;

  private View footerView;

  private PassClickListener passClickListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    this.layoutInflater = inflater;

    View view = inflater.inflate(R.layout.passbook_base_fragment, container, false);
    this.baseLayout = (LinearLayout) view.findViewById(R.id.passbook_base_layout);

    // Created empty; its views stay null until inflateFragmentList fills them, so its getters
    // return null before that call.
    this.passbookCommonHolder = new PassbookCommonHolder();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    this.isShowing = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    this.isShowing = false;
  }

  public boolean isShowing() {
    return isShowing;
  }

  public PassListAdapter getListAdapter() {
    return listAdapter;
  }

  public PassClickListener getPassClickListener() {
    // A missing listener is logged as a severe error with an exception for its stack trace, but
    // nothing is thrown and null is still returned.
    if(this.passClickListener==null){
      LogWifiPass.wtf(this,"passClickListener was not defined",new NullPointerException("passClickListener is null"));
    }
    return passClickListener;
  }

  public void setPassClickListener(PassClickListener passClickListener) {
    this.passClickListener = passClickListener;
  }

  public List<VisualPass> getInfoList() {
    // Returns the live list, not a copy, so callers that change it change the fragment's data.
    return this.infoList;
  }

  public PassbookCommonHolder getPassbookCommonHolder() {
    return passbookCommonHolder;
  }

  public abstract void showHintIfNeeded();

  public void removeVisualPass(VisualPass vp) {
    // A null argument is ignored; otherwise the first element equal to vp is removed from the
    // current list and the hint is evaluated again.
    if(vp != null) {
      this.getInfoList().remove(vp);
      showHintIfNeeded();
    }
  }

  public void setInfoList(List<VisualPass> newAdapterList) {
    this.infoList = newAdapterList;
    if (this.listAdapter != null) {
      this.listAdapter.updateList(newAdapterList);
    }
    this.showHintIfNeeded();
  }

  public LinearLayout getBaseLayout() {
    return baseLayout;
  }

  public LayoutInflater getLayoutInflater() {
    return layoutInflater;
  }

  public View getFooterView() {
    return footerView;
  }

  /**
   * Returns true when the list is null, empty or holds only PassSeparator entries, and the loop
   * stops at the first other entry. For example, [separator, separator] stays true, while
   * [separator, pass] turns false at index 1 and ends the loop.
   */
  public boolean needToShowHint() {
    boolean needed = true;

    if (getInfoList() != null) {
      List<VisualPass> auxList = getInfoList();
      for (int i = 0; i < auxList.size() && needed; i++) {
        VisualPass p = auxList.get(i);

        if (!(p instanceof PassSeparator)) {
          needed = false;
        }
      }
    }

    return needed;
  }

  protected View inflateFragmentList(LayoutInflater inf) {
    // With attachToRoot true the inflater adds the layout to the base layout and returns the base
    // layout itself, so the lookups below search that whole container.
    View rootView = inf.inflate(R.layout.passbook_list_fragment, getBaseLayout(), true);

    // Inflated without a parent, since it is attached only through addFooterView below, and
    // disabled before being added.
    footerView = inf.inflate(R.layout.footer_list_hint, null);
    footerView.setEnabled(false);

    getPassbookCommonHolder().setPassbookListBg((ImageView) rootView.findViewById(R.id.passbook_list_bg));
    getPassbookCommonHolder().setPassbookList((ListView) rootView.findViewById(R.id.passbook_list));

    /* Footer views - blue cloud hint */
    getPassbookCommonHolder().setBlueCloudHintLayout((FrameLayout) footerView.findViewById(R.id.blue_cloud_hint_layout));
    getPassbookCommonHolder().setBlueCloudHintBg((ImageView) footerView.findViewById(R.id.blue_cloud_hint_bg));
    getPassbookCommonHolder().setBlueCloudHintArrow((ImageView) footerView.findViewById(R.id.blue_cloud_hint_arrow));
    getPassbookCommonHolder().setBlueCloudHintText((TextView) footerView.findViewById(R.id.blue_cloud_hint_text));

    /* Footer views - list hint */
    getPassbookCommonHolder().setFooterListHintLayout((LinearLayout) footerView.findViewById(R.id.footer_list_hint_layout));
    getPassbookCommonHolder().setFooterListHintImage((ImageView) footerView.findViewById(R.id.footer_list_hint_image));
    getPassbookCommonHolder().setFooterListHintText((TextView) footerView.findViewById(R.id.footer_list_hint_text));

    // Both hint blocks start hidden, so nothing shows until other code changes their visibility.
    getPassbookCommonHolder().getBlueCloudHintLayout().setVisibility(View.GONE);
    getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.GONE);

    // On platforms older than API level 19, a ListView accepts footers only before it gets an
    // adapter, so this method has to run before any adapter is set on the list.
    getPassbookCommonHolder().getPassbookList().addFooterView(footerView);

    return rootView;
  }

  /**
   * Holds the views found by inflateFragmentList and shares them with subclasses through
   * getPassbookCommonHolder, so they can change backgrounds, texts and hint visibility without
   * repeating the lookups.
   */
  public static class PassbookCommonHolder {

    private ImageView passbookListBg;
    private ListView passbookList;

    /* footer list */
    private FrameLayout blueCloudHintLayout;
    private ImageView blueCloudHintBg;
    private ImageView blueCloudHintArrow;
    private TextView blueCloudHintText;
    private LinearLayout footerListHintLayout;
    private ImageView footerListHintImage;
    private TextView footerListHintText;

    public ImageView getPassbookListBg() {
      return passbookListBg;
    }

    public void setPassbookListBg(ImageView passbookListBg) {
      this.passbookListBg = passbookListBg;
    }

    public ListView getPassbookList() {
      return passbookList;
    }

    public void setPassbookList(ListView passbookList) {
      this.passbookList = passbookList;
    }

    public FrameLayout getBlueCloudHintLayout() {
      return blueCloudHintLayout;
    }

    public void setBlueCloudHintLayout(FrameLayout blueCloudHintLayout) {
      this.blueCloudHintLayout = blueCloudHintLayout;
    }

    public ImageView getBlueCloudHintBg() {
      return blueCloudHintBg;
    }

    public void setBlueCloudHintBg(ImageView blueCloudHintBg) {
      this.blueCloudHintBg = blueCloudHintBg;
    }

    public ImageView getBlueCloudHintArrow() {
      return blueCloudHintArrow;
    }

    public void setBlueCloudHintArrow(ImageView blueCloudHintArrow) {
      this.blueCloudHintArrow = blueCloudHintArrow;
    }

    public TextView getBlueCloudHintText() {
      return blueCloudHintText;
    }

    public void setBlueCloudHintText(TextView blueCloudHintText) {
      this.blueCloudHintText = blueCloudHintText;
    }

    public LinearLayout getFooterListHintLayout() {
      return footerListHintLayout;
    }

    public void setFooterListHintLayout(LinearLayout footerListHintLayout) {
      this.footerListHintLayout = footerListHintLayout;
    }

    public ImageView getFooterListHintImage() {
      return footerListHintImage;
    }

    public void setFooterListHintImage(ImageView footerListHintImage) {
      this.footerListHintImage = footerListHintImage;
    }

    public TextView getFooterListHintText() {
      return footerListHintText;
    }

    public void setFooterListHintText(TextView footerListHintText) {
      this.footerListHintText = footerListHintText;
    }

  }


}
