/*
 * Builds and animates a vertical list of network rows inside a LinearLayout. Each row is a
 * HotspotItemAdapter whose horizontally scrolling view can show a left status panel (loading or
 * connected) or a right action button. Rows are created by addStart when a network starts being
 * tested and reworked by updateHotspot, updateSignals and finish. connecting, connected and
 * disconnected slide rows between the two sides. The outer class and every row share the handler,
 * the animMultiple duration scale and the listener, which receives START_TYPE or FINISH_TYPE
 * callbacks keyed by filtered SSID. Rows are found by filtered SSID, so two hotspots with the same
 * filtered SSID map to one row.
 */
package com.drabeza.wp.ui.hotspotList;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Classe que controla animação dinâmica do scrollView.
 */
public class HotspotScrollForCelAdapter extends HotspotScrollAdapter {


    /**
     * Source of resources, the layout inflater and the window display for every row built here.
     */
    private CommonActionBarActivity activity;
    private LinearLayout linearLayoutScrollView;
    private List<HotspotItemAdapter> adapterList = new ArrayList<HotspotItemAdapter>();

    /**
     * Drawables indexed by Hotspot.getLevelSignal(), so a level index n shows the n-th entry of
     * the wifi_signals array.
     */
    private final TypedArray wifiSignals;
    /**
     * When true, finish logs no green tracking event for freezone rows.
     */
    private boolean containsFakeHotspot;
    /**
     * Scale for animation durations and delays. The constructor sets it to 0.35, so a 400 ms base
     * becomes 140 ms.
     */
    private double animMultiple = 1;
    /**
     * Bound to the looper of the thread that builds the adapter and used to post list work and
     * FINISH_TYPE callbacks.
     */
    private Handler handler;
    private HotspotAdapterListener animationListener;
    /**
     * Manages the panel of the connected hotspot. Its getConnectedHotspot is consulted before the
     * rows' own connected flags.
     */
    private HotspotPanelAdapter panelAdapter;
    /**
     * Insertion position for rows that are not connected. It starts at 0 and grows by one each
     * time a freezone or connected row finishes, so new rows go below those already finished.
     */
    private int defaultIndex;

    /**
     * Construtor da classe responsável por controlar a linha de validação de uma rede.
     * Efetua animações e readequa os dados da interface.
     */
    public HotspotScrollForCelAdapter(View view, int linearLayoutScrollViewId, CommonActionBarActivity activity, HotspotAdapterListener animationListener) {
        this.activity = activity;
        // Loaded once here and reused for every signal icon the rows show.
        wifiSignals = activity.getResources().obtainTypedArray(R.array.wifi_signals);

        this.animationListener = animationListener;
        this.linearLayoutScrollView = (LinearLayout) view.findViewById(linearLayoutScrollViewId);

        // Overrides the field's initial value of 1, so every scaled duration below runs at 35
        // percent.
        this.animMultiple = 0.35;
        handler = new Handler();

        // The panel adapter works on the same list layout and reports to the same listener.
        this.panelAdapter = new HotspotPanelAdapter(activity, linearLayoutScrollView, animationListener);
    }

    /**
     * Counts only rows added through addStart. The hint view from addHintViewToRefresh is not in
     * adapterList.
     */
    public int getSize() {
        return this.adapterList.size();
    }

    /**
     * Responsável por adicionar uma rede na lista.
     * Se for conectada, a rede será adicionada no início. Caso contrário, ela será adicionada depois das redes já finalizadas como freezone ou conectadas.
     */
    public void addStart(Hotspot hotspot) {
        // Each call inflates a new row. The row binds the hotspot and starts its entry animations
        // before it is attached.
        HotspotItemAdapter adapter = new HotspotItemAdapter(activity);
        adapter.addStart(hotspot);
        // A connected network always goes to the top of both the layout and adapterList.
        if (hotspot.getConnected()) {
            linearLayoutScrollView.addView(adapter.getView(), 0);
            adapterList.add(0, adapter);
        } else {
            // Clamps the insertion point to the current child count, because addView and List.add
            // reject an index past the end. For example, with defaultIndex 3 and two children, the
            // row goes in at 2 and defaultIndex stays 2.
            if (linearLayoutScrollView.getChildCount() < defaultIndex) {
                defaultIndex = linearLayoutScrollView.getChildCount();
            }
            // The same index is used for the view and for adapterList, so rows added here keep the
            // same relative order in both.
            linearLayoutScrollView.addView(adapter.getView(), defaultIndex);
            adapterList.add(defaultIndex, adapter);
        }
    }

    /* (non-Javadoc)
     * @see com.drabeza.wp.ui.hotspotList.HotspotScrollAdapter#countFreezoneHotspots()
     */
    @Override
    public int countFreezoneHotspots() {
        // Counts every freezone row, whether it is connected or not.
        int count = 0;
        for (HotspotItemAdapter adapter : this.adapterList) {
            Hotspot h = adapter.getHotspot();
            if (h.isFreezone()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Has two modes. With no defaultResource and a non-empty scan list, it keeps one ScanResult
     * per filtered SSID and sets each row's level and icon from it. With a defaultResource, it
     * paints that drawable on every row and ignores the scan. If both are absent, nothing changes.
     */
    public void updateSignals(final List<ScanResult> listResults, final Integer defaultResource) {
        if (defaultResource == null && listResults != null && CollectionUtils.isNotEmpty(listResults)) {
            // Keyed by filtered SSID, so several access points that broadcast one name compete for
            // a single entry.
            Map<String, ScanResult> filtredResultHashMap = new HashMap<String, ScanResult>(listResults.size());
            Iterator<ScanResult> listResultsIterator = listResults.iterator();
            // The connected hotspot comes from the panel adapter only, not from the rows' flags.
            Hotspot hotspotConnected = this.getHotspotConnected();
            while (listResultsIterator.hasNext()) {
                ScanResult scanResult = listResultsIterator.next();
                boolean isEqualsPreviosConnected = hotspotConnected != null && hotspotConnected.getMac().equals(scanResult.BSSID);
                // Priority rules: a result whose BSSID matches the connected hotspot's MAC always
                // takes the slot. Any other result replaces the stored one only if it is stronger
                // and the stored one is not the connected AP's. For example, a stored -70 from AP
                // A is replaced by -55 from AP B unless A is the connected BSSID.
                if (isEqualsPreviosConnected) {
                    filtredResultHashMap.put(WifiUtilities.filterSsid(scanResult), scanResult);
                } else if (!isEqualsPreviosConnected && filtredResultHashMap.containsKey(WifiUtilities.filterSsid(scanResult)) && filtredResultHashMap.get(WifiUtilities.filterSsid(scanResult)).level < scanResult.level
                        && !(hotspotConnected != null && hotspotConnected.getMac().equals(filtredResultHashMap.get(WifiUtilities.filterSsid(scanResult)).BSSID))) {
                    filtredResultHashMap.put(WifiUtilities.filterSsid(scanResult), scanResult);
                } else if (!filtredResultHashMap.containsKey(WifiUtilities.filterSsid(scanResult))) {
                    filtredResultHashMap.put(WifiUtilities.filterSsid(scanResult), scanResult);
                }
            }
            // Rows whose filtered SSID appears in the map get that result's level. The others are
            // marked as not heard.
            for (HotspotItemAdapter adapter : this.adapterList) {
                Hotspot hotspot = adapter.getHotspot();
                if (filtredResultHashMap.containsKey(hotspot.getSsidFilted())) {
                    ScanResult scanResult = filtredResultHashMap.get(hotspot.getSsidFilted());
                    hotspot.setLevel(scanResult.level);
                    ((ImageView) adapter.getView().findViewById(R.id.wifi_signal)).setImageDrawable(wifiSignals.getDrawable(hotspot.getLevelSignal()));
                } else {
                    // -999 marks a network that is missing from this scan, and the row shows the
                    // lowest signal icon.
                    hotspot.setLevel(-999);
                    ((ImageView) adapter.getView().findViewById(R.id.wifi_signal)).setImageDrawable(activity.getResources().getDrawable(R.drawable.hotspot_list_icon_signal_00));
                }
            }
        } else if (defaultResource != null) {
            // The fixed drawable goes on every row, whatever its level.
            for (HotspotItemAdapter adapter : this.adapterList) {
                ((ImageView) adapter.getView().findViewById(R.id.wifi_signal)).setImageDrawable(activity.getResources().getDrawable(defaultResource));
            }
        }
    }


    /**
     * Returns the view of the first row, in list order, that is freezone and not connected.
     * Returns null when there is none.
     */
    public View getFreezoneItem() {
        for (HotspotItemAdapter adapter : this.adapterList) {
            Hotspot h = adapter.getHotspot();
            if (h.isFreezone() && !h.getConnected()) {
                return adapter.getView();
            }
        }
        return null;
    }

    /**
     * Reads the last element of adapterList, which is the row added furthest down. On an empty
     * list, get(-1) throws IndexOutOfBoundsException.
     */
    public Hotspot getTopHotspot() {
        return adapterList.get(adapterList.size() - 1).hotspot;
    }

    public void updateHotspot(Hotspot hotspot) {
        // Rebinds the matching row's labels, icons and button for the hotspot's current state.
        getItemAdapter(hotspot).updateDataOnLayout(hotspot);
    }

    /**
     * Only the first finish of a row does anything, because the row's own finish sets its finished
     * flag.
     */
    public void finish(Hotspot hotspot) {
        HotspotItemAdapter adapter = getItemAdapter(hotspot);
        if (!adapter.isFinished()) {
            // Freezone results log one green event tagged whitelist, open or secured. The
            // whitelist check comes first, so an open whitelist network is tagged whitelist.
            if (hotspot.isFreezone() && !containsFakeHotspot) {
                HashMap<String, String> parameters = new HashMap<String, String>(1);
                if (hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
                    parameters.put("type", "whitelist");
                } else if (hotspot.getSecurityType().compareTo(HotspotSecurityType.OPEN) == 0) {
                    parameters.put("type", "open");
                } else {
                    parameters.put("type", "secured");
                }
                EasyTracker.logEvent("hotspots_scanned_one_green", parameters);

            } else if (hotspot.getType() == HotspotType.SIGN_IN) {
                EasyTracker.logEvent("hotspots_scanned_one_yellow");
            }
            // Moves the insertion point past finished freezone or connected rows. For example,
            // once the connected top row finishes, defaultIndex becomes 1 and the next untested
            // row goes right under it.
            if (hotspot.isFreezone() || hotspot.getConnected()) {
                defaultIndex++;
            }
            adapter.finish(hotspot);
        }
    }

    public void closePanelHotspotConnected() {
        this.panelAdapter.closeHotspotPanel();
    }

    public void openPanelHotspotConnected() {
        // Posted to the handler, so the panel opens on a later turn of the message queue. It opens
        // for the first connected row only.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                for (HotspotItemAdapter adapter : adapterList) {
                    Hotspot hotspot = adapter.getHotspot();
                    if (hotspot.getConnected()) {
                        panelAdapter.openHotspotPanel(hotspot, adapter.getView());
                        return;
                    }
                }

            }
        });
    }


    /**
     * Before connecting, any other network still marked connected (per the panel, or else per the
     * rows) is disconnected. The target row then shows its loading state and scrolls left to
     * reveal it.
     */
    public void connecting(Hotspot hotspot) {

        Hotspot connectedHotspot = this.panelAdapter.getConnectedHotspot();

        if (connectedHotspot == null) {
            connectedHotspot = getHotspotConnectedTruely();
        }

        // StringUtils.equals is null-safe, so a null filtered SSID on either side does not throw
        // here.
        if (connectedHotspot != null && !StringUtils.equals(connectedHotspot.getSsidFilted(), hotspot.getSsidFilted())) {
            disconnected();
        }
        HotspotItemAdapter adapter = getItemAdapter(hotspot);

        // A hotspot with no row in the list skips the visual update.
        if (adapter != null) {
            adapter.updateHotspot(hotspot);
            adapter.updateLeftSide(false);
            adapter.moveToLeft();
        }

    }


    /**
     * Swaps the loading animation for the connected label without scrolling the row.
     */
    public void connected(Hotspot hotspot) {
        HotspotItemAdapter adapter = getItemAdapter(hotspot);
        adapter.updateHotspot(hotspot);
        adapter.updateLeftSide(true);

    }

    public void disconnected(Hotspot hotspot) {
        // Scrolls the row back right to show its action button. A null hotspot does nothing.
        if (hotspot != null) {
            HotspotItemAdapter adapter = getItemAdapter(hotspot);
            adapter.updateHotspot(hotspot);
            adapter.moveToRight();
        }

    }

    /**
     * Unlike getHotspotConnected, this reads each row's own connected flag and returns the first
     * match, or null.
     */
    public Hotspot getHotspotConnectedTruely() {

        Hotspot hotspot = null;

        for (HotspotItemAdapter item : this.adapterList) {
            if (item.hotspot.getConnected()) {
                hotspot = item.hotspot;
                break;
            }
        }
        return hotspot;
    }


    /**
     * Clears the connected flag on the panel's hotspot (or, failing that, on the first connected
     * row), rebinds that row and closes the panel.
     */
    public void disconnected() {

        Hotspot hotspot = this.panelAdapter.getConnectedHotspot();

        if (hotspot == null) {
            hotspot = getHotspotConnectedTruely();
        }

        if (hotspot != null) {

            hotspot.setConnected(false);
            updateHotspot(hotspot);

            closePanelHotspotConnected();

            final Hotspot finalHotspot = hotspot;

            // The slide back to the right is delayed by 400 × 0.35 = 140 ms after the panel close
            // is requested. The Handler is bound to the calling thread's looper.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getItemAdapter(finalHotspot).moveToRight();

                }
            }, (long) (400 * animMultiple));
        }


    }

    /**
     * Reflects only the panel adapter's state, which can differ from the rows' connected flags.
     */
    public Hotspot getHotspotConnected() {
        return panelAdapter.getConnectedHotspot();
    }

    /**
     * Counts rows that are secured and not freezone.
     */
    public int getBlueScannedCount() {
        int blueScannedCount = 0;
        Iterator<HotspotItemAdapter> listHotspotIterator = this.adapterList.iterator();
        while (listHotspotIterator.hasNext()) {
            Hotspot h = listHotspotIterator.next().getHotspot();
            if (!h.isFreezone() && h.getSecurityType() == HotspotSecurityType.SECURED) {
                blueScannedCount++;
            }
        }
        return blueScannedCount;
    }

    public boolean isContainsFakeHotspot() {
        return containsFakeHotspot;
    }

    /**
     * Has to be set before finish runs for it to affect the green tracking event.
     */
    public void setContainsFakeHotspot(boolean containsFakeHotspot) {
        this.containsFakeHotspot = containsFakeHotspot;
    }


    public void addHintViewToRefresh() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent and inserted at the top of the layout. Because it is not in
        // adapterList, the layout's child positions are one ahead of adapterList positions
        // afterward.
        View viewHint = inflater.inflate(R.layout.layout_hint_reset_test_scan, null);
        viewHint.findViewById(R.id.bt_test_restart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A missing listener makes the restart button do nothing.
                if (animationListener != null) {
                    animationListener.onClickRestarTest();
                }
            }
        });
        linearLayoutScrollView.addView(viewHint, 0);
    }

    public boolean exists(Hotspot hotspot) {
        // True when some row's filtered SSID equals this hotspot's.
        return getItemAdapter(hotspot) != null;
    }

    /**
     * Linear search by filtered SSID that returns the first match or null. StringUtils.equals
     * treats two null SSIDs as equal.
     */
    private HotspotItemAdapter getItemAdapter(Hotspot hotspot) {
        Iterator<HotspotItemAdapter> listIt = this.adapterList.iterator();
        while (listIt.hasNext()) {
            HotspotItemAdapter adapter = listIt.next();
            Hotspot h = adapter.getHotspot();
            if (StringUtils.equals(h.getSsidFilted(), hotspot.getSsidFilted())) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * One list row: its inflated view, the hotspot it shows and whether finish has run. It uses
     * the outer adapter's handler, animMultiple, wifiSignals and listener.
     */
    public class HotspotItemAdapter {

        private final Activity activity;
        private final View item;
        private Hotspot hotspot;

        private boolean finished;

        /**
         * Inflates the row without a parent, hides the horizontal scroll bar, sizes its panels
         * from the screen width and applies the Roboto fonts.
         */
        public HotspotItemAdapter(Activity activity) {
            this.activity = activity;
            item = activity.getLayoutInflater().inflate(R.layout.adapter_list_item_validating_hotspot_layout, null);

            MyHorizontalScrollView scrollview = (MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item);
            scrollview.setSmoothScrollingEnabled(true);
            scrollview.setHorizontalScrollBarEnabled(false);
            setInitialSizeOfView(item);

            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_connected), FontUtils.FontFamily.ROBOTO_REGULAR);
            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_name), FontUtils.FontFamily.ROBOTO_REGULAR);
            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_bt_action), FontUtils.FontFamily.ROBOTO_LIGHT);
            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_description_text), FontUtils.FontFamily.ROBOTO_LIGHT);


        }

        public boolean isFinished() {
            return finished;
        }

        public Hotspot getHotspot() {
            return this.hotspot;
        }

        public View getView() {
            return item;
        }

        /**
         * Binds the hotspot, shows the loading spinner and plays the entry animations at 0.35 of
         * their XML durations. When the entry animation ends, START_TYPE is reported after a
         * further delay.
         */
        public void addStart(Hotspot h) {
            this.hotspot = h;
            updateLeftSide(false);
            updateDataOnLayout(hotspot);
            Animation animation = AnimationUtils.loadAnimation(this.activity, R.anim.hotspot_list_add_anim);
            // Scales the XML duration, so d ms becomes 0.35·d ms.
            animation.setDuration((long) (animation.getDuration() * animMultiple));
            animation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {

                    onEndAnimation(hotspot, HotspotAdapterListener.START_TYPE);
                }
            });
            item.startAnimation(animation);

            Animation fadeInLeftAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_in_left_layout);
            fadeInLeftAnimation.setDuration((long) (fadeInLeftAnimation.getDuration() * animMultiple));
            item.findViewById(R.id.layout_left).setAnimation(fadeInLeftAnimation);

            // Only open networks get the rotating sign-in spinner while they are being tested.
            if (hotspot.getSecurityType() == HotspotSecurityType.OPEN) {
                item.findViewById(R.id.wifi_signin_spinner_layout).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.hotspot_spinner_rotate));
            }
        }

        /**
         * Marks the row tested and rebinds it, then runs one of several endings, each of which
         * ends in a FINISH_TYPE callback. Connected secured rows report at once. Open rows swap
         * spinner for text first. Secured freezone rows play the unlock frames and a green flash.
         * Other rows slide.
         */
        public void finish(final Hotspot hotspot) {
            finished = true;
            hotspot.setStatus(Hotspot.TESTED);
            updateLeftSide(hotspot.getConnected());
            updateDataOnLayout(hotspot);
            // Looked up once and made final so the callbacks below can start the green flash.
            final FrameLayout animateGreenLayout = (FrameLayout) item.findViewById(R.id.layout_green_to_animate);
            if (hotspot.getConnected() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
            } else if (hotspot.getSecurityType() == HotspotSecurityType.OPEN) {
                // Open networks fade the spinner out while the description text fades in.
                Animation fadeOutSpinner = AnimationUtils.loadAnimation(activity, R.anim.fade_out_spinner);
                fadeOutSpinner.setDuration((long) (fadeOutSpinner.getDuration() * animMultiple));
                item.findViewById(R.id.wifi_signin_spinner).startAnimation(fadeOutSpinner);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in_txt_sign);
                fadeInAnimation.setDuration((long) (fadeInAnimation.getDuration() * animMultiple));
                fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {

                    }

                    public void onAnimationEnd(Animation animation) {
                        // Once the text is in, it stays visible and the spinner layout is hidden,
                        // with its rotation cleared.
                        item.findViewById(R.id.wifi_description_text).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.wifi_signin_spinner_layout).setVisibility(View.INVISIBLE);
                        item.findViewById(R.id.wifi_signin_spinner_layout).clearAnimation();

                        if (hotspot.getConnected()) {
                            // Connected open rows only report, posted to the handler. Others
                            // either slide or flash green first, and the flash itself ends with
                            // the slide.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
                                }

                            });
                        } else {
                            if (!hotspot.isFreezone()) {
                                lastAnimateToLeft();
                            } else {
                                startAnimationFadeGreen(animateGreenLayout);
                            }
                        }
                    }
                });

                item.findViewById(R.id.wifi_description_text).startAnimation(fadeInAnimation);
            } else if (hotspot.isFreezone()) {
                // Reached only for rows that are freezone, not open, and not
                // connected-and-secured. When the password frames end, the lock icon becomes
                // unlocked and the green flash starts.
                AnimationDrawable animationDrawable = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.wifi_password_animation);
                CustomAnimationDrawable animation = new CustomAnimationDrawable(animationDrawable) {
                    @Override
                    public void onAnimationFinish() {
                        ((ImageView) item.findViewById(R.id.wifi_type)).setImageResource(R.drawable.hotspot_list_icon_unlocked);
                        startAnimationFadeGreen(animateGreenLayout);
                    }
                };
                ((ImageView) item.findViewById(R.id.wifi_pass)).setImageDrawable(animation);
                animation.start();
            } else {
                // Secured networks that are neither freezone nor connected just slide and report.
                lastAnimateToLeft();
            }
        }

        /**
         * Replaces only the reference. Click listeners read this field at click time, but no view
         * changes.
         */
        public void updateHotspot(Hotspot hotspot) {
            this.hotspot = hotspot;
        }

        public void updateDataOnLayout(final Hotspot hotspot) {
            this.hotspot = hotspot;
            ((ImageView) item.findViewById(R.id.wifi_signal)).setImageDrawable(wifiSignals.getDrawable(hotspot.getLevelSignal()));
            // Layout is chosen by security first. Open networks show the sign-in area with a text
            // picked from the type. Freezone networks that are not open only change icons when
            // connected. Secured ones make the password area clickable.
            ImageView passwordImageView = (ImageView) item.findViewById(R.id.wifi_pass);
            if (hotspot.getSecurityType() == HotspotSecurityType.OPEN) {
                item.findViewById(R.id.wifi_type).setVisibility(View.GONE);
                item.findViewById(R.id.layout_pass_network).setVisibility(View.GONE);
                item.findViewById(R.id.layout_signin_network).setVisibility(View.VISIBLE);

                // Any type not listed here, including SIGN_IN, falls through to signin_required.
                if (hotspot.getType() == HotspotType.FREEZONE) {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.free_internet);
                } else if (hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.signin_required);
                } else if (hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.unable_to_test);
                } else if (hotspot.getType() == HotspotType.NO_INTERNET) {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.test_failed);
                } else if (hotspot.getType() == HotspotType.WEAK_SIGNAL) {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.unable_to_test);
                } else {
                    ((TextView) item.findViewById(R.id.wifi_description_text)).setText(R.string.signin_required);
                }

            } else if (hotspot.isFreezone()) {
                // A connected secured freezone row shows the final password frame and the unlocked
                // icon.
                if (hotspot.getConnected()) {
                    passwordImageView.setImageResource(R.drawable.hotspot_list_password_08);
                    ((ImageView) item.findViewById(R.id.wifi_type)).setImageResource(R.drawable.hotspot_list_icon_unlocked);
                }

            } else if (hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                // Passes HotspotItemAdapter.this.hotspot as it stands when tapped, so later
                // updateHotspot calls are seen.
                item.findViewById(R.id.layout_pass_network).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        animationListener.onConnectClick(arg0, HotspotItemAdapter.this.hotspot);
                    }
                });
            }
            ((TextView) item.findViewById(R.id.wifi_name)).setText(hotspot.getSsidFilted());


            // Installed on every rebind, so only the latest listener stays on the button.
            item.findViewById(R.id.wifi_bt_action).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    animationListener.onConnectClick(v, HotspotItemAdapter.this.hotspot);
                }
            });

            // Button style: freezone is green Browse, secured is blue Type password, open rows
            // whose test failed are gray and disabled with the reason, and other open rows are
            // yellow Sign in.
            if (hotspot.isFreezone()) {
                item.findViewById(R.id.wifi_bt_action).setBackgroundResource(R.drawable.selector_button_green);
                ((TextView) item.findViewById(R.id.wifi_bt_action)).setText(activity.getString(R.string.browse));
            } else {
                if (hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                    item.findViewById(R.id.wifi_bt_action).setBackgroundResource(R.drawable.selector_button_blue);
                    ((TextView) item.findViewById(R.id.wifi_bt_action)).setTextColor(activity.getResources().getColor(R.color.gray_text));
                    ((TextView) item.findViewById(R.id.wifi_bt_action)).setText(activity.getString(R.string.type_password));
                } else {
                    // Covers the three open failure types, each mapped to its own label below.
                    if (hotspot.getType() == HotspotType.WEAK_SIGNAL || hotspot.getType() == HotspotType.NO_INTERNET || hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                        item.findViewById(R.id.wifi_bt_action).setBackgroundResource(R.drawable.hotspot_list_item_right_inactive);
                        item.findViewById(R.id.wifi_bt_action).setEnabled(false);
                        ((TextView) item.findViewById(R.id.wifi_bt_action)).setTextColor(activity.getResources().getColor(R.color.gray_text));
                        String textButton;
                        if (hotspot.getType() == HotspotType.WEAK_SIGNAL) {
                            textButton = activity.getString(R.string.weak_signal);
                        } else if (hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                            textButton = activity.getString(R.string.connection_failure);
                        } else {
                            textButton = activity.getString(R.string.no_internet);
                        }
                        ((TextView) item.findViewById(R.id.wifi_bt_action)).setText(textButton);
                    } else {
                        item.findViewById(R.id.wifi_bt_action).setBackgroundResource(R.drawable.selector_button_yellow);
                        ((TextView) item.findViewById(R.id.wifi_bt_action)).setText(activity.getString(R.string.signin));
                    }
                }
            }
        }

        /**
         * True hides and stops the loading animation and shows the connected label. False shows
         * the loading frame animation again.
         */
        public void updateLeftSide(boolean success) {
            if (success) {
                item.findViewById(R.id.wifi_loading).setVisibility(View.INVISIBLE);
                item.findViewById(R.id.wifi_connected).setVisibility(View.VISIBLE);
                item.findViewById(R.id.wifi_loading).clearAnimation();
                ((ImageView) item.findViewById(R.id.wifi_loading)).setImageDrawable(null);
            } else {
                final ImageView imageViewloading = (ImageView) item.findViewById(R.id.wifi_loading);
                imageViewloading.setVisibility(View.VISIBLE);
                item.findViewById(R.id.wifi_connected).setVisibility(View.INVISIBLE);
                imageViewloading.setImageBitmap(null);
                // The loading_animation resource is expected to yield an AnimationDrawable, which
                // the cast below relies on.
                imageViewloading.setImageResource(R.anim.loading_animation);
                final AnimationDrawable loadAnimation = (AnimationDrawable) imageViewloading.getDrawable();
                // Posted so start runs on a later pass of the view's message queue, after the
                // drawable has been set.
                imageViewloading.post(new Runnable() {

                    public void run() {
                        if (loadAnimation != null) {
                            loadAnimation.start();
                        }
                    }
                });
            }

        }

        /**
         * Scrolling fully left shows the left status panel, and moveToRight shows the action
         * button.
         */
        public void moveToLeft() {
            ((MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item)).fullScroll(View.FOCUS_LEFT);
        }

        public void moveToRight() {
            ((MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item)).fullScroll(View.FOCUS_RIGHT);
        }

        @SuppressWarnings("deprecation")
        @SuppressLint("InlinedApi")
        private void setInitialSizeOfView(View view) {
            int width;
            int height;
            // Display.getSize exists from HONEYCOMB_MR2 on. Older releases read the deprecated
            // getWidth and getHeight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                Display display = this.activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                width = size.x;
                height = size.y;
            } else {
                Display display = this.activity.getWindowManager().getDefaultDisplay();
                width = display.getWidth();
                height = display.getHeight();
            }

            // The left panel and the button are each 30 percent of the screen width, and the
            // middle panel is 70 percent plus one pixel. For a width of 1080 px that gives 324,
            // 757 and 324.
            LinearLayout.LayoutParams leftLayoutParams = new LinearLayout.LayoutParams((int) (width * 0.30), LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams middleLayoutParams = new LinearLayout.LayoutParams((int) (width * 0.7) + 1, LinearLayout.LayoutParams.MATCH_PARENT);

            view.findViewById(R.id.layout_left).setLayoutParams(leftLayoutParams);
            view.findViewById(R.id.layout_middle).setLayoutParams(middleLayoutParams);
            view.findViewById(R.id.wifi_bt_action).setLayoutParams(leftLayoutParams);
        }


        /**
         * Scrolls the row step by step instead of jumping, then snaps fully right and reports
         * FINISH_TYPE.
         */
        private void lastAnimateToLeft() {
            final MyHorizontalScrollView h = (MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item);
            // If the row is not laid out yet, this width is 0, so the ticks move nothing and only
            // the final snap has an effect.
            int widthLeft = item.findViewById(R.id.layout_left).getWidth();
            // Each tick moves one tenth of the left panel further. With a 324 px panel, the
            // targets are 32, 64, 96 and so on until the timer ends.
            final int pixelByFrame = widthLeft / 10;
            // A one-element array, so the anonymous timer can advance the position.
            final int[] positionScroll = new int[]{pixelByFrame};
            // The whole slide takes 400 × 0.35 = 140 ms, and ticks fall about every 7 ms.
            final long timeComplete = (long) (400 * animMultiple);
            final long intervals = (long) (20 * animMultiple);
            // The timer is started from the scroll view's queue.
            h.post(new Runnable() {
                public void run() {
                    new CountDownTimer(timeComplete, intervals) {
                        @Override
                        public void onTick(long arg0) {
                            h.smoothScrollTo(positionScroll[0], 0);
                            positionScroll[0] += pixelByFrame;
                        }

                        @Override
                        public void onFinish() {
                            h.fullScroll(View.FOCUS_RIGHT);
                            onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
                        }
                    }.start();
                }
            });

        }

        /**
         * Green flash in two stages that always ends in lastAnimateToLeft. The first animation
         * plays, then the layout is made visible and the second plays, then the layout is hidden
         * again. Both durations are multiplied by 1, so animMultiple does not scale them.
         */
        private void startAnimationFadeGreen(final FrameLayout animateGreenLayout) {

            Animation greenAnimation = AnimationUtils.loadAnimation(activity, R.anim.background_green_anim);
            greenAnimation.setDuration((long) (greenAnimation.getDuration() * 1));
            greenAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    animateGreenLayout.startAnimation(animation);
                    animateGreenLayout.setVisibility(View.VISIBLE);

                    Animation green2Animation = AnimationUtils.loadAnimation(activity, R.anim.background_green_anim2);
                    green2Animation.setDuration((long) (green2Animation.getDuration() * 1));
                    green2Animation.setAnimationListener(new Animation.AnimationListener() {

                        public void onAnimationStart(Animation animation) {
                        }

                        public void onAnimationRepeat(Animation animation) {

                        }

                        public void onAnimationEnd(Animation animation) {
                            // Hides the green layer before the slide that reports FINISH_TYPE.
                            animateGreenLayout.setVisibility(View.INVISIBLE);
                            lastAnimateToLeft();
                        }
                    });
                    animateGreenLayout.startAnimation(green2Animation);

                }
            });
            animateGreenLayout.startAnimation(greenAnimation);

        }


        /**
         * FINISH_TYPE is posted to the shared handler with no delay. START_TYPE is delayed 1100 ×
         * 0.35 = 385 ms on a Handler of the calling thread. In both cases the listener gets the
         * filtered SSID, not the Hotspot.
         */
        private void onEndAnimation(final Hotspot hotspot, final int type) {
            if (type == HotspotAdapterListener.FINISH_TYPE) {
                handler.post(new Runnable() {

                    public void run() {
                        animationListener.onAnimationEnd(hotspot.getSsidFilted(), type);
                    }
                });
            } else {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animationListener.onAnimationEnd(hotspot.getSsidFilted(), type);
                    }
                }, (long) (1100 * animMultiple));
            }
        }

    }


}
