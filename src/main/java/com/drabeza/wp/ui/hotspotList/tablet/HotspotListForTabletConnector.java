/*
 * Connects the tablet user to a chosen hotspot and shows a follow-up dialog or an error message.
 * hotspotSelectedToConnect logs an analytics event for the kind of hotspot, and a secured hotspot
 * that is not freezone first asks for a password in an input dialog. Both paths then call connect.
 * connect runs the join in an AsyncTask with a progress dialog, then picks a follow-up on the UI
 * thread from the kind of hotspot and the outcome. The hotspot, the activity and the optional
 * OnHotspotSelect callback are shared by every step: the callback hears of a disconnect before
 * each attempt and gets the hotspot back whenever a follow-up dialog is answered or dismissed.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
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
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.HashMap;
import java.util.Map;

public class HotspotListForTabletConnector {

  private Hotspot hotspot;

  private CommonActionBarActivity activity;

  /**
   * Null when the activity does not implement OnHotspotSelect; every notification below checks for
   * null, so a hosting activity may leave the callback out.
   */
  private OnHotspotSelect onHotspotSelect;

  public HotspotListForTabletConnector(final Hotspot hotspot, final CommonActionBarActivity activity) {
    this.hotspot = hotspot;
    this.activity = activity;
    // The cast is done only when the interface is implemented, so other activities can host this
    // class without a ClassCastException.
    if (activity instanceof OnHotspotSelect) {
      onHotspotSelect = (OnHotspotSelect) activity;
    }
  }

  /**
   * A secured hotspot that is not freezone must get a password before connect runs; every other
   * hotspot connects at once after logging an event whose name shows its kind (blue, green, fake
   * green or yellow).
   */
  public void hotspotSelectedToConnect() {

    EasyTracker.logEvent("hotspots_selected_hotspot");

    // Verificar se o hotspot é protegido por senha
    if (!hotspot.isFreezone() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {

      // Se for protegido, abre popup para inserir senha.
      EasyTracker.logEvent("hotspots_tried_to_connect_to_blue");

      // The connection waits on this dialog: only the positive button stores the password and
      // connects, while cancel and dismiss leave the hotspot untouched.
      InputDialog.show(activity, hotspot, new DialogQuestionListener() {
        @Override
        public void onClickPositiveButton(String password) // Conectar!
        {
          // The typed password is kept in the form PasswordTools.encode returns, and that value is
          // what gets saved with the MAC after a successful secured connect.
          hotspot.setPassword(PasswordTools.encode(password));
          connect();
        }

        @Override
        public void onClickNegativeButton(String message) {}

        @Override
        public void onDismiss() {}
      });

    } else {
      if (hotspot.isFreezone()) {
        if (hotspot.isFake()) {
          EasyTracker.logEvent("hotspots_tried_to_connect_to_fake_green");
        } else {
          // The capacity is 1 because at most the single type entry is added; a plain freezone
          // hotspot logs with an empty map.
          Map<String, String> parameters = new HashMap<String, String>(1);
          if (hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
            parameters.put("type", "whitelist");
          }
          EasyTracker.logEvent("hotspots_tried_to_connect_to_green", parameters);
        }
      } else {
        EasyTracker.logEvent("hotspots_tried_to_connect_to_yellow");
      }

      connect();
    }

  }// hotspotSelectedToConnect

  /**
   * Does nothing when the hotspot is null. Each call starts a new AsyncTask, so repeated calls run
   * separate attempts, each with its own progress dialog.
   */
  public void connect() {

    if (hotspot != null) {
      new AsyncTask<Void, Void, Boolean>() {

        private GenericDialog connectingDialog;
        // Holds the start time set in onPreExecute; on failure it is overwritten with the elapsed
        // milliseconds.
        private long time = 00;

        @Override
        protected void onPreExecute() {
          connectingDialog =
              GenericDialog.show(activity, activity.getString(R.string.tablet_dialog_connecting_title), activity
                  .getString(R.string.tablet_dialog_connecting_message), R.drawable.spinner_white_16,
                  R.anim.spinner_loading, null, false);

          // The hotspot is given the activity as its context before the background work starts.
          hotspot.setCtx(activity);

          time = System.currentTimeMillis();

          // The host is told the current hotspot is disconnected before the attempt begins,
          // whatever the result.
          if (onHotspotSelect != null) {
            onHotspotSelect.onHotspotDisconnect();
          }
        }// onPreExecute


        @Override
        protected Boolean doInBackground(Void... params) {

          // WifiUtilities.remove is called with the filtered SSID before the connect; freezone
          // hotspots skip this step.
          if (!hotspot.isFreezone()) {
            final WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiUtilities.remove(wifi, hotspot.getSsidFilted());
          }

          return hotspot.connect();

        }// doInBackground

        @Override
        protected void onPostExecute(Boolean success) {
          // The progress dialog is closed first, on every outcome.
          connectingDialog.dismiss();

          // If the activity is finishing or destroyed, control takes the else branch even when
          // success is true.
          if (!activity.isFinishing() && !activity.isDestroyed() && success) {
            hotspot.setConnected(true);

            new Orwell().saveEvent(new ConnectEvent(activity));

            // Secured, non-freezone hotspots take this branch and are offered sharing; the else
            // branch splits the rest by type.
            if (!hotspot.isFreezone() && hotspot.getSecurityType() == HotspotSecurityType.SECURED) {
              EasyTracker.logEvent("hotspots_connected_to_blue");

              // "Atrasar" a proxima ação para não atrapalhar a ui
              new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                  // The MAC and stored password are written on a separate thread so the database
                  // work stays off the UI thread; the dialog below does not wait for it.
                  new Thread() {
                    public void run() {
                      HotspotDAO.save(new HotspotModel(hotspot.getMac(), hotspot.getPassword()));
                    };
                  }.start();

                  // Checked again because the activity may have closed during the 500 ms delay.
                  if (!activity.isFinishing() && !activity.isDestroyed()) {
                    QuestionDialog.show(activity, activity.getString(R.string.make_hotspot_public_title),
                        activity.getString(R.string.make_hotspot_public_body), R.drawable.popup_icon_cloud_upload,
                        activity.getString(R.string.make_hotspot_public_yes),
                        activity.getString(R.string.make_hotspot_public_no), new DialogQuestionListener() {

                          @Override
                          public void onClickPositiveButton(String password) {

                            // Aqui o hotspot passa a ser público
                            hotspot.setFreezone(true);
                            hotspot.setType(HotspotType.FREEZONE);
                            // The hotspot is marked freezone with type FREEZONE before the upload,
                            // so the object later passed to onHotspotUpdate already shows it as
                            // public.
                            hotspot.uploadToServerInThread(activity);

                            EasyTracker.logEvent("hotspots_accepted_to_share_blue");

                            // However this confirmation is closed, the host receives the updated
                            // hotspot.
                            GenericDialog.show(activity,
                                activity.getString(R.string.make_hotspot_public_success_title),
                                activity.getString(R.string.make_hotspot_public_success_body),
                                R.drawable.popup_icon_cloud_check, new DialogQuestionListener() {

                                  @Override
                                  public void onClickPositiveButton(String password) {
                                    if (onHotspotSelect != null) {
                                      onHotspotSelect.onHotspotUpdate(hotspot);
                                    }
                                  }

                                  @Override
                                  public void onClickNegativeButton(String message) {
                                    if (onHotspotSelect != null) {
                                      onHotspotSelect.onHotspotUpdate(hotspot);
                                    }
                                  }

                                  @Override
                                  public void onDismiss() {
                                    if (onHotspotSelect != null) {
                                      onHotspotSelect.onHotspotUpdate(hotspot);
                                    }
                                  }

                                });
                          }

                          @Override
                          public void onClickNegativeButton(String message) {
                            if (onHotspotSelect != null) {
                              onHotspotSelect.onHotspotUpdate(hotspot);
                            }
                          }

                          @Override
                          public void onDismiss() {
                            if (onHotspotSelect != null) {
                              onHotspotSelect.onHotspotUpdate(hotspot);
                            }
                          }
                        });
                  }
                }// run()
              }, 500L);
            } else {

              // Every type other than FREEZONE gets this sign-in prompt.
              if (hotspot.getType() != HotspotType.FREEZONE) {

                EasyTracker.logEvent("hotspots_connected_to_yellow");

                // The negative text is null, so that button keeps its layout label; the positive
                // button is "open browser".
                QuestionDialog.show(activity, activity.getString(R.string.signin_hotspot_title),
                    activity.getString(R.string.signin_hotspot_body), R.drawable.popup_icon_warning, null,
                    activity.getString(R.string.open_browser), new DialogQuestionListener() {

                      @Override
                      public void onClickPositiveButton(String password) {
                        // Opens the open_browser_url resource with ACTION_VIEW, then notifies the
                        // host.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity
                            .getString(R.string.open_browser_url))));
                        if (onHotspotSelect != null) {
                          onHotspotSelect.onHotspotUpdate(hotspot);
                        }
                      }

                      @Override
                      public void onClickNegativeButton(String message) {
                        if (onHotspotSelect != null) {
                          onHotspotSelect.onHotspotUpdate(hotspot);
                        }
                      }

                      @Override
                      public void onDismiss() {
                        if (onHotspotSelect != null) {
                          onHotspotSelect.onHotspotUpdate(hotspot);
                        }
                      }
                    });
              } else {
                // "Atrasar" a proxima ação para não atrapalhar a ui
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    // Checked again because the activity may have closed during the 500 ms delay.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                      Map<String, String> parameters = new HashMap<String, String>(1);
                      if (hotspot.getType() == HotspotType.FREEZONE_WHITELIST) {
                        parameters.put("type", "whitelist");
                      }
                      EasyTracker.logEvent("hotspots_connected_to_green", parameters);

                      GenericDialog.show(activity, activity.getString(R.string.connection_success_dialog_title),
                          activity.getString(R.string.connection_success_dialog_body), R.drawable.popup_icon_check,
                          new DialogQuestionListener() {

                            @Override
                            public void onClickPositiveButton(String password) {
                              if (onHotspotSelect != null) {
                                onHotspotSelect.onHotspotUpdate(hotspot);
                              }
                            }

                            @Override
                            public void onClickNegativeButton(String message) {
                              if (onHotspotSelect != null) {
                                onHotspotSelect.onHotspotUpdate(hotspot);
                              }
                            }

                            @Override
                            public void onDismiss() {
                              if (onHotspotSelect != null) {
                                onHotspotSelect.onHotspotUpdate(hotspot);
                              }
                            }

                          });
                    }
                  }
                }, 500L);

              }

            }
          } else { // Hotspot failed..

            // Turns the start time into the duration of the attempt: started at 10 000 ms and
            // failing at 10 400 ms gives 400.
            time = System.currentTimeMillis() - time;

            // Hotspot failed due to very low signal!
            int messageErrorId;
            // A signal level of 1 or less counts as weak, so it chooses fail_connect_weak_signal
            // and logs the kind: fake_green for a fake hotspot, otherwise the type in lowercase.
            if (hotspot.getLevelSignal() <= 1) {
              messageErrorId = R.string.fail_connect_weak_signal;
              EasyTracker.logEvent("weak_signal_connection_error",
                  new MapBuilder(1).put("hotspot_type", hotspot.isFake() ? "fake_green" : hotspot.getType().toLowerCase()).build()
                  );
            } else {
              // Hotspot failed
              messageErrorId = R.string.fail_connect;
            }

            // É uma melhora para que a msg de erro não seja muito rápida
            if (time < 1000L) {
              // Copied to a final local so the delayed Runnable can read it. After a 400 ms
              // attempt the toast shows 700 ms later; after an attempt of 1000 ms or more it shows
              // at once.
              final int i = messageErrorId;
              new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                  Toast.makeText(activity, activity.getString(i), Toast.LENGTH_LONG).show();
                }
              }, 700L);
            } else {
              Toast.makeText(activity, activity.getString(messageErrorId), Toast.LENGTH_LONG).show();
            }
          }

        }// onPostExecute

        @Override
        protected void onCancelled() {
          // Guarded because the field is set only in onPreExecute.
          if (connectingDialog != null) {
            connectingDialog.dismiss();
          }
        }// onCancelled

      }.execute();

    }// fi (hotspot != null)

  }// connect

}
