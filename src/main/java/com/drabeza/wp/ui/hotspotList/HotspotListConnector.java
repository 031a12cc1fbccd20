/*
 * Drives a tap on a hotspot in the scanned list through to a Wi-Fi connection and the dialogs that
 * follow it. hotspotSelectedToConnect ignores taps while the shared canInteractUI flag is false,
 * asks for a password for secured non-freezone hotspots, logs analytics events and then calls
 * connect. connect runs an AsyncTask that clears the flag and marks the row as connecting,
 * connects off the main thread, then restores the flag and reports the outcome to the
 * HotspotScrollAdapter. After a success the follow-up dialog depends on the kind of hotspot, and
 * each way out of it reopens the adapter's connected panel. After a failure the row goes back to
 * disconnected and an error toast is shown.
 */
package com.drabeza.wp.ui.hotspotList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.ConnectEvent;
import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.dialog.GenericDialog;
import com.drabeza.wp.ui.dialog.InputDialog;
import com.drabeza.wp.ui.dialog.QuestionDialog;
import com.drabeza.wp.util.MapBuilder;
import com.drabeza.wp.util.PasswordTools;
import com.drabeza.wp.view.ToastView;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each instance serves the single hotspot given to its constructor, together with the list adapter
 * and activity it reports to.
 */
public class HotspotListConnector {

    private Hotspot hotspot;

    private HotspotScrollAdapter adapter;

    private CommonActionBarActivity activity;

    /**
     * Only its id is read, to log an extra event when the tap came from the password layout; it
     * may be null.
     */
    private View view;

    /**
     * Shared with the code that built this connector. While it is false, a tap only shows the wait
     * toast, and connect holds it false from onPreExecute until onPostExecute.
     */
    private AtomicBoolean canInteractUI;

    /**
     * May arrive null; the first blocked tap then creates the toast and keeps it in this field for
     * later taps on this connector.
     */
    private ToastView toastWaitFinishScan;

    /**
     * Only sent with the analytics event for a tap made while interaction is blocked.
     */
    private long elapsedTime;

    public HotspotListConnector(Hotspot hotspot, HotspotScrollAdapter adapter, CommonActionBarActivity activity, AtomicBoolean canInteractUI, View view, ToastView toastWaitFinishScan, long elapsedTime) {
        this.hotspot = hotspot;
        this.adapter = adapter;
        this.activity = activity;
        this.canInteractUI = canInteractUI;
        this.view = view;
        this.toastWaitFinishScan = toastWaitFinishScan;
        this.elapsedTime = elapsedTime;
    }

    /**
     * Entry point for a tap on a hotspot row. For secured non-freezone hotspots, connect is only
     * reached from the password dialog's positive button, and cancelling or dismissing leaves the
     * hotspot untouched. Every other hotspot connects at once.
     */
    public void hotspotSelectedToConnect(){
        if (canInteractUI.get()) {
            if (!hotspot.isFreezone() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
                EasyTracker.logEvent("hotspots_selected_hotspot");

                if( view != null && view.getId() == R.id.layout_pass_network){
                    EasyTracker.logEvent("hotspots_tried_to_connect_to_input_password");

                }
                EasyTracker.logEvent("hotspots_tried_to_connect_to_blue");
                InputDialog.show(activity, hotspot, new DialogQuestionListener() {
                    @Override
                    public void onClickPositiveButton(String pass) {
                        // The typed password is stored on the hotspot in PasswordTools-encoded
                        // form before connecting.
                        hotspot.setPassword(PasswordTools.encode(pass));
                        connect();
                    }
                    @Override
                    public void onClickNegativeButton(String pass) { }

                    @Override
                    public void onDismiss() {

                    }
                });
            } else {
                EasyTracker.logEvent("hotspots_selected_hotspot");

                // Freezone taps are logged as fake green when the adapter reports a fake hotspot
                // in the list. Otherwise they are logged as green, with a type dimension for
                // whitelist hotspots.
                if (hotspot.isFreezone()) {
                    if (adapter.isContainsFakeHotspot()) {
                        EasyTracker.logEvent("hotspots_tried_to_connect_to_fake_green");
                    } else {
                        // The map stays empty unless the type is FREEZONE_WHITELIST, and the event
                        // then carries no dimensions.
                        Map<String, String> dimensions = new HashMap<>(1);
                        if(hotspot.getType() == HotspotType.FREEZONE_WHITELIST){
                            dimensions.put("type", "whitelist");
                        }
                        EasyTracker.logEvent("hotspots_tried_to_connect_to_green", dimensions);
                    }
                } else {
                    // Non-freezone hotspots that are not secured are logged as yellow.
                    EasyTracker.logEvent("hotspots_tried_to_connect_to_yellow");
                }

                connect();

            }
        } else {
            EasyTracker.logEvent("hotspots_selected_hotspot_before_end_of_scan", new MapBuilder().put("time spent", String.valueOf(elapsedTime)).build());

            // Created lazily, with the activity as context.
            if (toastWaitFinishScan == null) {
                toastWaitFinishScan = new ToastView(activity, R.string.wait_finish_scan, 0);
            }
            toastWaitFinishScan.show();
        }
    }

    /**
     * isSharingPassword is fixed before the task starts, from the hotspot's connected flag at that
     * moment. It is true only when a secured non-freezone hotspot is already marked connected. It
     * decides whether the connected panel is closed in onPreExecute, and whether it is closed and
     * then reopened after the hotspot is shared.
     */
    public void connect() {
        final boolean isSharingPassword = !hotspot.isFreezone() && hotspot.getConnected() && this.hotspot.getSecurityType() == HotspotSecurityType.SECURED;
        if (hotspot != null) {

            new AsyncTask<Void, Void, Boolean>() {

                // Holds the start timestamp set in onPreExecute; the failure path turns it into
                // the elapsed milliseconds.
                long time = 0;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the main thread before doInBackground, so the flag is
                    // cleared and the row shows connecting before any Wi-Fi work starts.
                    hotspot.setCtx(activity);
                    canInteractUI.set(false);
                    time = System.currentTimeMillis();
                    adapter.connecting(hotspot);
                    if(isSharingPassword)
                        adapter.closePanelHotspotConnected();
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Freezone hotspots skip this step. For the others, the WifiManager and the
                    // filtered SSID are passed to WifiUtilities.remove before hotspot.connect,
                    // whose boolean becomes the task result.
                    if (!hotspot.isFreezone()) {
                        WifiManager wifiManager = (WifiManager) activity
                                .getSystemService(Context.WIFI_SERVICE);
                        WifiUtilities.remove(wifiManager, hotspot.getSsidFilted());
                    }
                    return hotspot.connect();
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // Restored before anything else so that taps work again whatever the outcome.
                    canInteractUI.set(true);

                    // A true result counts only while the activity is alive. If the activity is
                    // finishing or destroyed, control falls into the failure branch below even
                    // when the connect succeeded.
                    if (!activity.isFinishing() && !activity.isDestroyed() && result) {

                        hotspot.setConnected(true);
                        adapter.connected(hotspot);

                        new Orwell().saveEvent(new ConnectEvent(activity));

                        // Same test as the password prompt: only secured non-freezone hotspots are
                        // offered sharing.
                        if (!hotspot.isFreezone() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {

                            EasyTracker.logEvent("hotspots_connected_to_blue");

                            // new Handler() binds to the looper of the calling thread, which is
                            // the main thread because onPostExecute runs there. The 500 ms delay
                            // postpones both the save and the sharing dialog.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The save runs on its own thread, away from the main thread.
                                    // It starts before the activity check, so the MAC and password
                                    // are stored even if the activity is closing by then.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            HotspotModel hotspotModel = new HotspotModel(hotspot.getMac(), hotspot.getPassword());
                                            HotspotDAO.save(hotspotModel);
                                        }
                                    }.start();

                                    // Checked again because 500 ms have passed since the first
                                    // check.
                                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                                        QuestionDialog.show(
                                                activity,
                                                activity.getString(R.string.make_hotspot_public_title),
                                                activity.getString(R.string.make_hotspot_public_body),
                                                R.drawable.popup_icon_cloud_upload,
                                                activity.getString(R.string.make_hotspot_public_yes),
                                                activity.getString(R.string.make_hotspot_public_no),
                                                new DialogQuestionListener() {
                                                    @Override
                                                    public void onClickPositiveButton(String pass) {
                                                        // Accepting turns the hotspot into a plain FREEZONE
                                                        // locally, refreshes its row in the adapter and
                                                        // uploads it with uploadToServerInThread.
                                                        hotspot.setFreezone(true);
                                                        hotspot.setType(HotspotType.FREEZONE);

                                                        adapter.updateHotspot(hotspot);

                                                        hotspot.uploadToServerInThread(activity);
                                                        EasyTracker.logEvent("hotspots_accepted_to_share_blue");
                                                        GenericDialog.show(activity,
                                                                activity.getString(R.string.make_hotspot_public_success_title),
                                                                activity.getString(R.string.make_hotspot_public_success_body),
                                                                R.drawable.popup_icon_cloud_check,
                                                                new DialogQuestionListener() {
                                                                    @Override
                                                                    public void onClickPositiveButton(String pass) {

                                                                        // If the panel was closed in onPreExecute, it is
                                                                        // closed again and reopened 1000 ms later on the
                                                                        // main thread; otherwise it is simply opened.
                                                                        // Dismissing the dialog does the same.
                                                                        if(isSharingPassword) {
                                                                            adapter.closePanelHotspotConnected();
                                                                            Handler handler = new Handler();

                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    adapter.openPanelHotspotConnected();
                                                                                }
                                                                            }, 1000);
                                                                        } else
                                                                            adapter.openPanelHotspotConnected();
                                                                    }

                                                                    @Override
                                                                    public void onClickNegativeButton(String pass) {
                                                                        adapter.openPanelHotspotConnected();
                                                                    }

                                                                    @Override
                                                                    public void onDismiss() {
                                                                        if (isSharingPassword) {
                                                                            adapter.closePanelHotspotConnected();
                                                                            Handler handler = new Handler();

                                                                            handler.postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    adapter.openPanelHotspotConnected();
                                                                                }
                                                                            }, 1000);
                                                                        } else
                                                                            adapter.openPanelHotspotConnected();
                                                                    }
                                                                });
                                                    }

                                                    @Override
                                                    public void onClickNegativeButton(String pass) {
                                                        // Declining or dismissing keeps the hotspot private
                                                        // and just shows the connected panel.
                                                        adapter.openPanelHotspotConnected();
                                                    }

                                                    @Override
                                                    public void onDismiss() {
                                                        adapter.openPanelHotspotConnected();
                                                    }
                                                });
                                    }
                                }
                            }, 500);
                        } else {
                            // Only the exact FREEZONE type takes the green path. Any other type
                            // reaching this branch, such as an open non-freezone network, gets the
                            // sign-in prompt instead.
                            if (hotspot.getType() != HotspotType.FREEZONE) {

                                EasyTracker.logEvent("hotspots_connected_to_yellow");

                                QuestionDialog.show(
                                        activity,
                                        activity.getString(R.string.signin_hotspot_title),
                                        activity.getString(R.string.signin_hotspot_body),
                                        R.drawable.popup_icon_warning,
                                        null,
                                        activity.getString(R.string.open_browser),
                                        new DialogQuestionListener() {
                                            @Override
                                            public void onClickPositiveButton(String pass) {
                                                // Opens the URL from R.string.open_browser_url with
                                                // whatever app handles ACTION_VIEW, then shows the
                                                // connected panel.
                                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.open_browser_url))));
                                                adapter.openPanelHotspotConnected();
                                            }
                                            @Override
                                            public void onClickNegativeButton(String pass) {
                                                adapter.openPanelHotspotConnected();
                                            }

                                            @Override
                                            public void onDismiss() {
                                                adapter.openPanelHotspotConnected();
                                            }
                                        });
                            } else {
                                // Green path: after 500 ms, and only if the activity is still
                                // alive, the event is logged and a success dialog is shown. Every
                                // way out of that dialog opens the connected panel.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                                            Map<String, String> dimensions = new HashMap<>(1);
                                            if(hotspot.getType() == HotspotType.FREEZONE_WHITELIST){
                                                dimensions.put("type", "whitelist");
                                            }

                                            EasyTracker.logEvent("hotspots_connected_to_green", dimensions);

                                            GenericDialog.show(activity,
                                                    activity.getString(R.string.connection_success_dialog_title),
                                                    activity.getString(R.string.connection_success_dialog_body),
                                                    R.drawable.popup_icon_check,
                                                    new DialogQuestionListener() {
                                                        @Override
                                                        public void onClickPositiveButton(String pass) {
                                                            adapter.openPanelHotspotConnected();
                                                        }
                                                        @Override
                                                        public void onClickNegativeButton(String pass) {
                                                            adapter.openPanelHotspotConnected();
                                                        }

                                                        @Override
                                                        public void onDismiss() {
                                                            adapter.openPanelHotspotConnected();
                                                        }
                                                    });
                                        }
                                    }
                                }, 500);
                            }

                        }
                    } else {
                        // From here on, time holds the milliseconds elapsed since onPreExecute.
                        time = System.currentTimeMillis() - time;
                        int textError = R.string.fail_connect;
                        // A getLevelSignal of 0 or 1 counts as weak. The toast then switches to
                        // the weak-signal message, and an event logs the hotspot type, or
                        // fake_green when the adapter holds a fake hotspot.
                        if (hotspot.getLevelSignal() <= 1) {
                            textError = R.string.fail_connect_weak_signal;

                            EasyTracker.logEvent("weak_signal_connection_error", new MapBuilder(1).
                                            put("hotspot_type", adapter.isContainsFakeHotspot() ?
                                                    "fake_green" :
                                                    hotspot.getType().toLowerCase()).
                                            build()
                            );
                        }
                        final int messageErrorId = textError;
                        // Fast failures are held back so the connecting state stays visible for a
                        // while. A failure after 300 ms waits another 700 ms, about 1 s in total,
                        // while one after 1500 ms is shown at once.
                        if (time < 1000) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The row is reset before the toast, in both timing cases.
                                    adapter.disconnected(hotspot);
                                    Toast.makeText(activity,
                                            activity.getString(messageErrorId), Toast.LENGTH_LONG).show();
                                }
                            }, 700);
                        } else {
                            adapter.disconnected(hotspot);
                            Toast.makeText(activity,
                                    activity.getString(messageErrorId), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.execute();
        }
    }
}
