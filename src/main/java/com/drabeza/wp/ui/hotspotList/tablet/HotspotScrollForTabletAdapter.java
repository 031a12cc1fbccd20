/*
 * Shows the Wi-Fi hotspots being tested as a vertical list of horizontally scrollable rows for
 * tablets, each row managed by an inner HotspotItemAdapter. The caller adds hotspots with
 * addStart, refreshes them with updateSignals and updateHotspot, and ends each test with finish.
 * Each row animation reports back to the shared HotspotAdapterListener through onEndAnimation.
 * Rows are matched by filtered SSID, and the outer adapter tracks the selected row and where new
 * unconnected rows are inserted. All rows share the speed factor animMultiple, the handler, the
 * interaction flag and the wait toast.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.hotspotList.CustomAnimationDrawable;
import com.drabeza.wp.ui.hotspotList.HotspotAdapterListener;
import com.drabeza.wp.ui.hotspotList.HotspotScrollAdapter;
import com.drabeza.wp.ui.hotspotList.MyHorizontalScrollView;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.FontUtils.FontFamily;
import com.drabeza.wp.view.ToastView;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class HotspotScrollForTabletAdapter extends HotspotScrollAdapter {
    /**
     * Container whose children are the row views, kept in the same order as adapterList as long as
     * only addStart inserts rows.
     */
    private LinearLayout linearLayoutScrollView;
    private List<HotspotItemAdapter> adapterList = new ArrayList<HotspotScrollForTabletAdapter.HotspotItemAdapter>();
    /**
     * Insert position for rows that are not connected. finish raises it for each freezone or
     * connected hotspot, so new rows go below those already confirmed.
     */
    private int defaultIndex;
    /**
     * Scales animation durations and delays. The constructor sets it to 0.35, so a 400 ms step
     * becomes 140 ms.
     */
    private double animMultiple = 1;
    private CommonActionBarActivity activity;
    private final TypedArray wifiSignals;
    private HotspotAdapterListener animationListener;
    private int widthParent;
    /**
     * Owned by the caller and read on every row click. While it is false, clicks only show the
     * wait toast.
     */
    private AtomicBoolean canInteractUI;
    /**
     * Row currently scrolled left with the arrow shadow. It stays null until a connected hotspot
     * is added or a selection or setTopHotspot call sets it.
     */
    private HotspotItemAdapter hotspotItemSelected;
    private Handler handler;
    /**
     * When true, finish skips the green analytics event for freezone hotspots.
     */
    private boolean containsFakeHotspot;
    /**
     * May be null when passed in. The row click handlers then create it on first use and store it
     * here, so later clicks reuse it.
     */
    private ToastView toastWaitFinishScan;
    
    public HotspotScrollForTabletAdapter(View view, int linearLayoutScrollId, CommonActionBarActivity activity, HotspotAdapterListener animationListener,int widthParent, AtomicBoolean canInteractUI, ToastView toastWaitFinishScan) {
        super();
        this.activity = activity;
        // Drawables indexed by Hotspot.getLevelSignal, used for the signal icon of each row.
        this.wifiSignals = activity.getResources().obtainTypedArray(R.array.wifi_signals);
        this.animationListener = animationListener;
        this.linearLayoutScrollView = (LinearLayout) view.findViewById(linearLayoutScrollId);
        animMultiple = 0.35;
        // Binds to the looper of the thread running the constructor. That thread needs a Looper,
        // and posted row callbacks run on it.
        handler = new Handler();
        this.widthParent = widthParent;
        this.canInteractUI = canInteractUI;
        this.toastWaitFinishScan = toastWaitFinishScan;
    }
    
    @Override
    public int getSize() {
        return adapterList.size();
    }
    
    /**
     * Builds and animates a new row. A connected hotspot goes to the top and becomes the
     * selection; any other goes to defaultIndex.
     */
    @Override
    public void addStart(Hotspot hotspot) {
        HotspotItemAdapter hotspotItem = new HotspotItemAdapter(activity);
        
        hotspotItem.addStart(hotspot);
        
        // The list and the layout are updated at the same index so that adapterList positions keep
        // matching child positions.
        if (hotspot.getConnected()){
            linearLayoutScrollView.addView(hotspotItem.getView(),0);
            adapterList.add(0,hotspotItem);
            hotspotItemSelected = hotspotItem;
        }else{
            // Clamps the insert position to the child count. Example: defaultIndex 3 with only 2
            // children inserts at 2, because addView rejects an index past the end.
            if (linearLayoutScrollView.getChildCount()<defaultIndex){
                defaultIndex = linearLayoutScrollView.getChildCount();
            }
            linearLayoutScrollView.addView(hotspotItem.getView(),defaultIndex);
            adapterList.add(defaultIndex,hotspotItem);                  
        }
    }
    
    @Override
    public int countFreezoneHotspots(){
        int result = 0;
        
        for (HotspotItemAdapter hotspotItem : adapterList) {
            Hotspot hotspot = hotspotItem.getHotspot();
            if (hotspot.isFreezone()){
                result++;
            }
        }
        
        return result;
    }
    
    /**
     * With a resourceId, every row gets that icon and results are ignored. With no resourceId and
     * a non-empty results list, rows get levels from the scan. With neither, nothing changes.
     */
    @Override
    public void updateSignals(List<ScanResult> results,Integer resourceId) {
        if (resourceId==null && results!=null && CollectionUtils.isNotEmpty(results)){
        // One entry per filtered SSID. Example: "Cafe" at -70 and then at -50, neither connected,
        // leaves the -50 result. If the connected BSSID was seen at -80, that -80 result stays.
        Map<String,ScanResult> map = new HashMap<String, ScanResult>(results.size());
        
        Iterator<ScanResult> iterator = results.iterator();
        
            // Looked up once before the loop, since connected state does not change while the scan
            // results are merged.
            Hotspot hotspotConnected = getHotspotConnected();

            // retira os repetidos
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                boolean isConnected =( hotspotConnected!=null) && (hotspotConnected.getMac().equals(scanResult.BSSID));

                // Results are keyed by filtered SSID, so one result is kept per name. The connected
                // access point always wins; otherwise the strongest one seen for a name is kept.
                if (isConnected) {
                    map.put(WifiUtilities.filterSsid(scanResult), scanResult);
                } else if (!isConnected && map.containsKey(WifiUtilities.filterSsid(scanResult)) && map.get(WifiUtilities.filterSsid(scanResult)).level < scanResult.level
                        && (hotspotConnected == null || !hotspotConnected.getMac().equals(map.get(WifiUtilities.filterSsid(scanResult)).BSSID))) {
                    map.put(WifiUtilities.filterSsid(scanResult), scanResult);
                } else if (!map.containsKey(WifiUtilities.filterSsid(scanResult))) {
                    map.put(WifiUtilities.filterSsid(scanResult), scanResult);
                }
            }
        
        // Rows whose SSID is missing from this scan lose their level, so stale strengths are not
        // shown.
        for (HotspotItemAdapter hotspotItem : adapterList) {
            Hotspot hotspot = hotspotItem.getHotspot();
            
            if (map.containsKey(hotspot.getSsidFilted())){
                ScanResult result = map.get(hotspot.getSsidFilted());
                hotspot.setLevel(result.level);
                
                ((ImageView)hotspotItem.getView().findViewById(R.id.wifi_signal)).setImageDrawable(wifiSignals.getDrawable(hotspot.getLevelSignal()));
            }else{
                // Marks a row as not heard in this scan and shows the empty-signal icon instead of
                // indexing wifiSignals.
                hotspot.setLevel(-999);
                ((ImageView)hotspotItem.getView().findViewById(R.id.wifi_signal)).setImageDrawable(activity.getResources().getDrawable(R.drawable.hotspot_list_icon_signal_00));
            }
        }
        
        }else if (resourceId!=null){
            for (HotspotItemAdapter hotspotItem : adapterList) {
                ((ImageView)hotspotItem.getView().findViewById(R.id.wifi_signal)).setImageDrawable(activity.getResources().getDrawable(resourceId));
            }
        }
    }
    
    /**
     * Returns the first freezone row that is not the connected one, in list order, or null when
     * there is none.
     */
    @Override
    public View getFreezoneItem(){
        View v = null;
        
        for (HotspotItemAdapter hotspotItem : adapterList) {
            Hotspot hotspot = hotspotItem.getHotspot();
            if (hotspot.isFreezone() && !hotspot.getConnected()){
                v = hotspotItem.getView();
                break;
            }
        }
        
        return v;
    }
    
    /**
     * Needs at least one row; with an empty list, get(0) throws IndexOutOfBoundsException.
     */
    @Override
    public Hotspot getTopHotspot(){
        return adapterList.get(0).hotspot;
    }
    
    public HotspotItemAdapter getTopHotspotAdapterItem(){
        return adapterList.get(0);
    }

    /**
     * Refreshes the left pane colour before the rest of the row, using the row already stored for
     * the hotspot's filtered SSID. That row must exist, or getItemAdapter returns null here.
     */
    @Override
    public void updateHotspot(Hotspot hotspot) {
        getItemAdapter(hotspot).updateLeftSide(false);
        getItemAdapter(hotspot).updateDataOnLayout(hotspot);
    }
    
    /**
     * Ends the test of one row. The hotspot must already have a row.
     */
    @Override
    public void finish(Hotspot hotspotFinished) {
        HotspotItemAdapter hotspotItemAdapter = getItemAdapter(hotspotFinished);
        
        // The finished flag makes repeated calls for the same SSID do nothing, so the event is not
        // logged twice and defaultIndex is not raised twice.
        if (!hotspotItemAdapter.isFinished()){
        
        // Green event types: whitelist is checked first, then open versus any other security type,
        // which counts as secured.
        if (hotspotFinished.isFreezone() && !containsFakeHotspot) {
            // log de interacao com hotspot finalizado
            HashMap<String, String> logParams = new HashMap<String, String>(1);
            
            if (hotspotFinished.getType() == HotspotType.FREEZONE_WHITELIST){
                logParams.put("type", "whitelist");
            }else if (hotspotFinished.getSecurityType().compareTo(HotspotSecurityType.OPEN) == 0) {
                logParams.put("type", "open");
            } else {
                logParams.put("type", "secured");
            }
            EasyTracker.logEvent("hotspots_scanned_one_green", logParams);
        } else if (hotspotFinished.getType() == HotspotType.SIGN_IN) {
            // log de interacao com hotspot finalizado
            EasyTracker.logEvent("hotspots_scanned_one_yellow");
        }
        
        // Counts rows that should stay above unconnected rows added later. Example: after two
        // freezone rows finish, defaultIndex is 2 and the next addStart inserts below them.
        if (hotspotFinished.isFreezone() || hotspotFinished.getConnected()) {
            defaultIndex += 1;
        }
        
        hotspotItemAdapter.finish(hotspotFinished);
        }
    }
    
    /**
     * Selecting a row moves the old selection right, then after 400 × animMultiple ms (140 ms)
     * moves the new one left and notifies the listener. Clicking the row that is already selected
     * does nothing.
     */
    public void hotspotItemAdapterSelected(final HotspotItemAdapter item){
        // Until some row is selected, the first row is treated as the selection.
        if (hotspotItemSelected==null){
            hotspotItemSelected = adapterList.get(0);
        }

        // Rows are compared by filtered SSID, not by identity.
        if (!hotspotItemSelected.hotspot.getSsidFilted().equals(item.hotspot.getSsidFilted())){    
            hotspotItemSelected.moveToRight();
            ((ImageView)hotspotItemSelected.item.findViewById(R.id.shadow_right)).setBackgroundResource(R.drawable.hotspot_list_item_end);
            // hotspotItemSelected changes only when this runs. A second click inside the delay is
            // still compared against the old selection.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hotspotItemSelected = item;
                    hotspotItemSelected.moveToLeft();
                    
                    ((ImageView)hotspotItemSelected.item.findViewById(R.id.shadow_right)).setBackgroundResource(R.drawable.hotspot_list_item_end_arrow);
                    
                    if (animationListener!=null){
                        animationListener.onClickHotspot(item.getView(), item.hotspot);
                    }
                }
            }, (long)(400*animMultiple));
        }
    }
    
    /**
     * Shows the current selection, or the first row if there is none, as selected, without
     * notifying the listener. Needs at least one row when nothing is selected yet.
     */
    public void setTopHotspot(){
        if (hotspotItemSelected==null){
            hotspotItemSelected = getTopHotspotAdapterItem();
        }
        ((ImageView)hotspotItemSelected.item.findViewById(R.id.shadow_right)).setBackgroundResource(R.drawable.hotspot_list_item_end_arrow);
        hotspotItemSelected.moveToLeft();
    }
    
    @Override
    public void openPanelHotspotConnected() {
    }
    
    @Override
    public void closePanelHotspotConnected() {
    }
    
    @Override
    public void connected(Hotspot hotspot) {
    }
    
    
    @Override
    public void connecting(Hotspot hotspot) {
    }
    
    @Override
    public void disconnected(Hotspot hotspot) {
    }
    
    /**
     * Clears the connected flag on the first connected row and redraws it, which also removes the
     * highlighted middle background.
     */
    @Override
    public void disconnected() {
        HotspotItemAdapter hotspotItemAdapterConnected = getHotspotItemAdapterConnected();
        
        if (hotspotItemAdapterConnected!=null){
            hotspotItemAdapterConnected.getHotspot().setConnected(false);
            updateHotspot(hotspotItemAdapterConnected.getHotspot());
        }
    }
    
    /**
     * Returns the first connected row's hotspot in list order, or null.
     */
    @Override
    public Hotspot getHotspotConnected(){
        Hotspot result = null;
        
        for (HotspotItemAdapter hotspotItem : adapterList) {
            if (hotspotItem.getHotspot().getConnected()){
                result = hotspotItem.hotspot;
                break;
            }
        }
        
        return result;
    }
    
    public HotspotItemAdapter getHotspotItemAdapterConnected(){
        HotspotItemAdapter result = null;
        
        for (HotspotItemAdapter hotspotItem : adapterList) {
            if (hotspotItem.getHotspot().getConnected()){
                result = hotspotItem;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Counts rows that are secured and not freezone.
     */
    @Override
    public int getBlueScannedCount() {
        int result = 0;
        
        for (HotspotItemAdapter hotspotItem : adapterList) {
            Hotspot hotspot = hotspotItem.getHotspot();
            if (!hotspot.isFreezone() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                result += 1;
            }
        }
        
        return result;
    }
    
    @Override
    public boolean isContainsFakeHotspot() {
        return containsFakeHotspot;
    }

    @Override
    public void setContainsFakeHotspot(boolean containsFakeHotspot) {
        this.containsFakeHotspot = containsFakeHotspot;
    }

    /**
     * Puts a restart hint at the top of the layout. It is not added to adapterList, so the size
     * and lookup methods do not see it.
     */
    public void addHintViewToRefresh(){
        
        View viewToHint = LayoutInflater.from(activity).inflate(R.layout.layout_hint_reset_test_scan, null);
        
        viewToHint.findViewById(R.id.bt_test_restart).setOnClickListener(new OnClickListener()  {
            @Override
            public void onClick(View v) {
                if (animationListener!= null ){
                    animationListener.onClickRestarTest();
                }
            }
        });
        
        linearLayoutScrollView.addView(viewToHint,0);
    }
    
    /**
     * Matches by filtered SSID only.
     */
    @Override
    public boolean exists(Hotspot hotspot) {
        return getItemAdapter(hotspot)!= null ;
    }
    
    private HotspotItemAdapter getItemAdapter(Hotspot hotspot) {
        for (HotspotItemAdapter itemAdapter : adapterList) {
            Hotspot h = itemAdapter.getHotspot();
            // StringUtils.equals treats two null SSIDs as equal and does not throw on null.
            if (StringUtils.equals(h.getSsidFilted(), hotspot.getSsidFilted())) {
            	return itemAdapter;
            }
        }
        return null;
    }

    /**
     * Inner, non-static class, so every row reads the outer widthParent, animMultiple, handler,
     * wifiSignals, canInteractUI and listener. A row is made of left, middle and right panes
     * inside a horizontal scroll view.
     */
    public class HotspotItemAdapter {
        private final Activity activity;
        private final View item;
        private Hotspot hotspot;
        private boolean finished;
        
        public HotspotItemAdapter(Activity activity) {
            this.activity = activity;
            item = activity.getLayoutInflater().inflate(R.layout.adapter_list_item_validating_hotspot_layout, null);
            
            MyHorizontalScrollView horizontalScrollView = (MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item);
            horizontalScrollView.setSmoothScrollingEnabled(true);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);
            // Must run after the outer constructor has set widthParent, because the pane widths
            // come from it.
            setInitialSizeOfView(item);
            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_name), FontFamily.ROBOTO_REGULAR);
            FontUtils.setRobotoFont(activity, item.findViewById(R.id.wifi_description_text), FontFamily.ROBOTO_LIGHT);
            
            
        }
        
        public boolean isFinished(){
            return finished;
        }
        
        public Hotspot getHotspot(){
            return hotspot;
        }
        
        public View getView(){
            return item;
        }
        
        /**
         * Stores the hotspot before updateDataOnLayout and the animations, because both read
         * this.hotspot.
         */
        public void addStart(final Hotspot h){
            this.hotspot =h;
            updateDataOnLayout(hotspot);
            
            Animation animationAdd = AnimationUtils.loadAnimation(activity, R.anim.hotspot_list_add_anim);
            // The animation's XML duration is scaled. Example: 500 ms × 0.35 gives 175 ms.
            animationAdd.setDuration((long)(animationAdd.getDuration()*animMultiple));
            animationAdd.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                   // START_TYPE goes through the delayed path of onEndAnimation.
                   onEndAnimation(hotspot, HotspotAdapterListener.START_TYPE);
                }
            });
            
            item.startAnimation(animationAdd);
            
            Animation animationFadeLeft = AnimationUtils.loadAnimation(activity, R.anim.fade_in_left_layout);
            animationFadeLeft.setDuration((long)(animationFadeLeft.getDuration()*animMultiple));
            item.findViewById(R.id.layout_left).setAnimation(animationFadeLeft);

            // The spinner of an open network keeps turning until finish fades it out.
            if (hotspot.getSecurityType()==HotspotSecurityType.OPEN) {
                item.findViewById(R.id.wifi_signin_spinner_layout).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.hotspot_spinner_rotate));
            }
        }
        
        /**
         * Marks the row tested and plays the ending that fits the hotspot. Every branch ends in
         * onEndAnimation with FINISH_TYPE, either directly or after the green flash and the slide.
         */
        public void finish(final Hotspot hotspot){
            finished =true;
            hotspot.setStatus(Hotspot.TESTED);
            updateDataOnLayout(hotspot);
            
            final FrameLayout animateGreenLayout = (FrameLayout) item.findViewById(R.id.layout_green_to_animate);
            
            // Checked first, so a connected secured network skips the password and green
            // animations.
            if (hotspot.getConnected() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                // tratar validacao
                onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
            } else if (hotspot.getSecurityType() == HotspotSecurityType.OPEN) {
                
                // Fades the spinner out while the description text fades in. Both durations are
                // scaled by animMultiple.
                Animation animationFadeInText = AnimationUtils.loadAnimation(activity, R.anim.fade_out_spinner);
                animationFadeInText.setDuration((long)(animationFadeInText.getDuration()*animMultiple));
                item.findViewById(R.id.wifi_signin_spinner).startAnimation(animationFadeInText);
                animationFadeInText = AnimationUtils.loadAnimation(activity, R.anim.fade_in_txt_sign);
                animationFadeInText.setDuration((long)(animationFadeInText.getDuration()*animMultiple));
                animationFadeInText.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Once the fade ends, the text stays visible and the spinner layout is
                        // hidden and stopped.
                        item.findViewById(R.id.wifi_description_text).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.wifi_signin_spinner_layout).setVisibility(View.INVISIBLE);
                        item.findViewById(R.id.wifi_signin_spinner_layout).clearAnimation();
                        
                        // A connected open network finishes without the slide. The report is
                        // posted so it runs after the animation callback returns.
                        if (hotspot.getConnected()) {
                            // animar conectado
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
                                }
                            });
                        } else if (hotspot.isFreezone()) {
                            // animar freezone
                            startAnimationFadeGreen(animateGreenLayout);
                        } else{
                            // fazer tratativa para tods outros logo
                            lastAnimateToLeft();
                        }
                    }
                });
                
                item.findViewById(R.id.wifi_description_text).startAnimation(animationFadeInText);
            } else if (hotspot.isFreezone()) {
                // For a secured freezone network that is not connected, a frame animation on the
                // password icon runs first. When it completes, the lock icon changes to unlocked
                // and the green flash follows.
                AnimationDrawable passFrameAnimation = (AnimationDrawable) activity.getResources().getDrawable(R.drawable.wifi_password_animation);
                CustomAnimationDrawable customAnimationPass = new CustomAnimationDrawable(passFrameAnimation) {
                    @Override
                    public void onAnimationFinish() {
                        ((ImageView) item.findViewById(R.id.wifi_type)).setImageResource(R.drawable.hotspot_list_icon_unlocked);
                        // inicia animacao verde
                        startAnimationFadeGreen(animateGreenLayout);
                    }
                };
                
                ((ImageView) item.findViewById(R.id.wifi_pass)).setImageDrawable(customAnimationPass);
                customAnimationPass.start();
            } else {
                // fazer tratativa para tods outros
                lastAnimateToLeft();
            }
        }
        
        /**
         * When h is connected, another row must already be flagged connected. If that row has a
         * different SSID, its flag is cleared, so one row stays connected.
         */
        public void updateHotspot(Hotspot h) {
            if (h.getConnected()){
                HotspotItemAdapter itemConnected = getHotspotItemAdapterConnected();
                if (!h.getSsidFilted().equals(itemConnected.hotspot.getSsidFilted())){
                    itemConnected.hotspot.setConnected(false);
                }
            }
            
            this.hotspot = h;
            updateDataOnLayout(hotspot);
        }
        
        /**
         * Redraws the whole row from h and reattaches the click handlers, so calling it again
         * replaces rather than adds listeners.
         */
        public void updateDataOnLayout(Hotspot h){
            this.hotspot = h;

            ImageView wifiSignal = (ImageView) item.findViewById(R.id.wifi_signal);
            // The icon index comes from Hotspot.getLevelSignal, and wifiSignals must hold a
            // drawable at that index.
            wifiSignal.setImageDrawable(wifiSignals.getDrawable(hotspot.getLevelSignal()));
            
            ImageView wifiPassword = (ImageView) item.findViewById(R.id.wifi_pass);
            // Open networks show a description instead of the lock and password icons. The text
            // depends on the hotspot type, and any type not listed shows the sign-in text.
            if (hotspot.getSecurityType() == HotspotSecurityType.OPEN) {
                item.findViewById(R.id.wifi_type).setVisibility(View.GONE);
                item.findViewById(R.id.layout_pass_network).setVisibility(View.GONE);
                item.findViewById(R.id.layout_signin_network).setVisibility(View.VISIBLE);
                
                if (hotspot.getType() == HotspotType.FREEZONE) {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.free_internet);
                }else if (hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.signin_required);
                }  else if (hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.unable_to_test);
                } else if (hotspot.getType() == HotspotType.NO_INTERNET) {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.test_failed);
                } else if (hotspot.getType() == HotspotType.WEAK_SIGNAL) {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.unable_to_test);
                }else {
                    ((TextView)item.findViewById(R.id.wifi_description_text)).setText(R.string.signin_required);
                }
            } else if (hotspot.isFreezone() && hotspot.getConnected()){
                // For a connected secured freezone network, the password icon is set to its final
                // frame and the lock to unlocked, without animating.
                wifiPassword.setImageResource(R.drawable.hotspot_list_password_08);
                ((ImageView) item.findViewById(R.id.wifi_type)).setImageResource(R.drawable.hotspot_list_icon_unlocked);
            }
            
            ((TextView)item.findViewById(R.id.wifi_name)).setText(hotspot.getSsidFilted());
            // The middle and right panes share the same gate: a click selects the row only while
            // canInteractUI is true.
            item.findViewById(R.id.layout_middle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canInteractUI.get()) {
                        hotspotItemAdapterSelected(HotspotItemAdapter.this);                        
                    }else {
                    	// The toast is created lazily and stored in the outer field, so all rows
                    	// reuse one instance.
                    	if (toastWaitFinishScan == null) {
                    		toastWaitFinishScan = new ToastView(activity, R.string.wait_finish_scan, Toast.LENGTH_SHORT);
                    	}
                        toastWaitFinishScan.show();
                    }
                }
            });
            item.findViewById(R.id.layout_rigth).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canInteractUI.get()) {
                        hotspotItemAdapterSelected(HotspotItemAdapter.this);                        
                    } else {
                    	if (toastWaitFinishScan == null) {
                    		toastWaitFinishScan = new ToastView(activity, R.string.wait_finish_scan, Toast.LENGTH_SHORT);
                    	}
                        toastWaitFinishScan.show();
                    }
                }
            });
            // Right pane colour, in order of priority: freezone or whitelist is green, secured is
            // light gray, weak signal, no internet or failure is gray, and anything else is
            // yellow.
            if (hotspot.getType() == HotspotType.FREEZONE || hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
                // green
                item.findViewById(R.id.layout_rigth).setBackgroundResource(R.drawable.hotspot_list_item_right_green);
            } else if (hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                // light gray
                item.findViewById(R.id.layout_rigth).setBackgroundResource(R.drawable.hotspot_list_item_right_lightgray);
            } else if (hotspot.getType() == HotspotType.WEAK_SIGNAL || hotspot.getType() == HotspotType.NO_INTERNET
                    || hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                // gray
                item.findViewById(R.id.layout_rigth).setBackgroundResource(R.drawable.hotspot_list_item_right_inactive);
            } else {
                // yellow
                item.findViewById(R.id.layout_rigth).setBackgroundResource(R.drawable.hotspot_list_item_right_yellow);
            }
            // A highlighted middle pane marks the connected row.
            if (hotspot.getConnected()){
                item.findViewById(R.id.layout_middle).setBackgroundResource(R.drawable.hotspot_list_item_middle_highlighted);
            }else{
                item.findViewById(R.id.layout_middle).setBackgroundResource(R.drawable.hotspot_list_item_middle); 
            }
        }
        
        /**
         * Same colour rules as the right pane, except that freezone is judged by isFreezone
         * instead of the two type checks. The argument does not affect the result.
         */
        public void updateLeftSide(boolean connected) {
            if (hotspot.isFreezone()){ 
                // green
                item.findViewById(R.id.layout_left).setBackgroundResource(R.drawable.hotspot_list_item_right_green);
            }else if (hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                // light gray
                item.findViewById(R.id.layout_left).setBackgroundResource(R.drawable.hotspot_list_item_right_lightgray);
            } else if (hotspot.getType() == HotspotType.WEAK_SIGNAL || hotspot.getType() == HotspotType.NO_INTERNET
                    || hotspot.getType() == HotspotType.CONNECTION_FAILURE) {
                // gray
                item.findViewById(R.id.layout_left).setBackgroundResource(R.drawable.hotspot_list_item_right_inactive);
            } else {
                // yellow
                item.findViewById(R.id.layout_left).setBackgroundResource(R.drawable.hotspot_list_item_right_yellow);
            }
        }
        
        /**
         * Scrolls to the left end, which shows the left pane.
         */
        public void moveToLeft(){
            MyHorizontalScrollView horiz = ((MyHorizontalScrollView)item.findViewById(R.id.wifi_hotspot_scroll_view_item));
            horiz.fullScroll(View.FOCUS_LEFT);
        }
        
        /**
         * Scrolls to the right end, which shows the right pane.
         */
        public void moveToRight(){
            MyHorizontalScrollView horiz = ((MyHorizontalScrollView)item.findViewById(R.id.wifi_hotspot_scroll_view_item));
            horiz.fullScroll(View.FOCUS_RIGHT);
        }
        
        /**
         * Side panes are 6% and the middle pane is 94% + 1 px of widthParent. Example: 1000 gives
         * 60, 941 and 60, which is 1061 in total, so the row scrolls to show one side or the
         * other. The left and right panes share one LayoutParams object.
         */
        private void setInitialSizeOfView(View view) {
            LinearLayout.LayoutParams leftLayout = new LinearLayout.LayoutParams((int) (widthParent * 0.06), LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams middleLayout = new LinearLayout.LayoutParams((int) (widthParent * 0.94) + 1, LinearLayout.LayoutParams.MATCH_PARENT);
            
            view.findViewById(R.id.layout_left).setLayoutParams(leftLayout);
            view.findViewById(R.id.layout_middle).setLayoutParams(middleLayout);
            view.findViewById(R.id.layout_rigth).setLayoutParams(leftLayout);
        }
        
        private void lastAnimateToLeft() {
            final MyHorizontalScrollView h = (MyHorizontalScrollView) item.findViewById(R.id.wifi_hotspot_scroll_view_item);
            // Read when called. If the left pane has not been laid out yet, this is 0, the steps
            // move nothing, and onFinish still jumps to the right end.
            int with = item.findViewById(R.id.layout_left).getWidth();
            // Example: a 60 px left pane gives 6 px per tick.
            final int pixelByFrame = with / 10;
            final int[] positionScroll = { pixelByFrame };
            
            // With animMultiple 0.35, the run lasts 140 ms with 7 ms ticks, so about 20 ticks,
            // each 6 px further right.
            final long timeComplete = (long) (400 * animMultiple);
            final long intervals = (long) (20 * animMultiple);
            
            // Starts the timer from the scroll view's message queue rather than inside the current
            // callback.
            h.post(new Runnable() {
                @Override
                public void run() {
                    new CountDownTimer(timeComplete, intervals) {
                        
                        @Override
                        public void onTick(long l) {
                            // The array holds the position so the anonymous timer can change it
                            // between ticks.
                            h.smoothScrollTo(positionScroll[0], 0);
                            positionScroll[0] += pixelByFrame;
                            
                        }
                        
                        @Override
                        public void onFinish() {
                            // Jumps to the exact right end, whatever the ticks reached, before
                            // reporting that the row finished.
                            h.fullScroll(View.FOCUS_RIGHT);
                            onEndAnimation(hotspot, HotspotAdapterListener.FINISH_TYPE);
                        }
                    }.start();
                }
            });
        }
        
        /**
         * A two-phase green flash on the overlay, followed by the slide. Its durations are not
         * scaled by animMultiple.
         */
        private void startAnimationFadeGreen(final FrameLayout animateGreenLayout) {
            Animation animationFadeGreen = AnimationUtils.loadAnimation(activity, R.anim.background_green_anim);
            animationFadeGreen.setDuration((long) (animationFadeGreen.getDuration() * 1));
            animationFadeGreen.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(final Animation animation) {
                    // When the first phase ends, it is restarted and the overlay is made visible.
                    // The second phase then started on the same view takes its place.
                    animateGreenLayout.startAnimation(animation);
                    animateGreenLayout.setVisibility(View.VISIBLE);
                    
                    Animation animationFadeGreen2 = AnimationUtils.loadAnimation(activity, R.anim.background_green_anim2);
                    animationFadeGreen2.setDuration((long) (animationFadeGreen2.getDuration() * 1));
                    animationFadeGreen2.setAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animateGreenLayout.setVisibility(View.INVISIBLE);
                            // Once the overlay is hidden again, the row slides and reports
                            // FINISH_TYPE.
                            lastAnimateToLeft();
                        }
                    });
                    animateGreenLayout.startAnimation(animationFadeGreen2);
                }
            });
            animateGreenLayout.startAnimation(animationFadeGreen);
        }
        
        // type 1 notifies the listener right away, any other type after a delay
        private void onEndAnimation(final Hotspot hotspot, final int type) {
            // FINISH_TYPE first recolours the left pane for the final state. The report is then
            // posted to the shared handler, so it runs on the next turn of that looper.
            if (type == HotspotAdapterListener.FINISH_TYPE) {
            	updateLeftSide(hotspot.getConnected());
                // animationListener must be non-null here. Unlike the click paths, this call is
                // not guarded.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animationListener.onAnimationEnd(hotspot.getSsidFilted(),type);
                    }
                });
            } else {
                // Other types are reported after 1100 × animMultiple ms, which is 385 ms with the
                // value 0.35 set in the constructor.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationListener.onAnimationEnd(hotspot.getSsidFilted(),type);                       
                    }
                }, (long)(1100*animMultiple));
            }
        }
    }
    
	/**
	 * Returns null until some path has set the selection.
	 */
	public Hotspot getSelectedHotspot() {
		return hotspotItemSelected != null ? hotspotItemSelected.hotspot : null;
	}

}
