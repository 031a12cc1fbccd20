/*
 * Loads notifications off the main thread and shows them in the activity's list.
 * fetchNotificationsInThread must be called on the main thread. Its background step asks the
 * notification controller to update from the server, stores the passes controller and the
 * Foursquare client in the fragment's fields, and returns the notification list. Back on the main
 * thread, the list view gets a NotificationAdapter and a click listener. The listener shows a
 * toast and starts a second background task that queries places for fixed coordinates and logs
 * each venue.
 */
package com.drabeza.wp.ui.notification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.NotificationController;
import com.drabeza.wp.bo.PassesController;
import com.drabeza.wp.data.bean.fsqr.Venue;
import com.drabeza.wp.data.bean.ui.NotificationItem;
import com.drabeza.wp.io.fsqr.FoursquareAPI;
import com.drabeza.wp.ui.tools.ToastControl;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class NotificationFragment extends SherlockFragment {

	// ================================================================================
	// Attributes
	// ================================================================================
	
	PassesController passesController;
	/**
	 * This is set in the background step of the fetch. The click handler reads it, and rows exist
	 * only after that step has run.
	 */
	FoursquareAPI foursquare;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, 
			final Bundle savedInstanceState) {
		// attachToRoot is false because the fragment's container adds the returned view itself.
		return inflater.inflate(R.layout.fragment_notification, container, false);
	}
	
	@Deprecated
	public void fetchNotificationsInThread() {
		// Off the main thread the call is only logged as an error, and no task is started.
		if( Looper.myLooper() != Looper.getMainLooper() ) {
			LogWifiPass.error(this, "It MUST be called in main thread!");
		} else {
			final AsyncTask<Void, Void, List<NotificationItem>> reload = new AsyncTask<Void, Void, List<NotificationItem>>() {
				
				@Override
				protected List<NotificationItem> doInBackground(final Void... arg0) {
					final NotificationController nc = WifiPass.getInstance().getNotificationController();
					// The update runs before getNotifications, so the returned list reflects it.
					nc.updateNotificationServer();
					
					NotificationFragment.this.passesController = WifiPass.getInstance().getPassesController();
					NotificationFragment.this.foursquare = WifiPass.getInstance().getFoursquare();
					
					return nc.getNotifications();
				}
				
				@Override
				protected void onPreExecute() {

				}
				
				@Override
				protected void onPostExecute(final List<NotificationItem> notifications) {
					final SherlockFragmentActivity activity = getSherlockActivity();
					// A null activity means the fragment is no longer attached, so the result is
					// dropped.
					if (activity == null) {
						return;
					}
					
					// A null list leaves the list view without an adapter or listener from this
					// call.
					if (notifications != null) {
						final ListView listNotifications = (ListView) activity
								.findViewById(R.id.fragNotificListNotific);	
						final NotificationAdapter adapter = new NotificationAdapter(activity, notifications);
		
						listNotifications.setAdapter(adapter);
						listNotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
							@Override
							public void onItemClick(final AdapterView<?> adapter, final View view, int pos,
									long id) {
								ToastControl.showToast(activity, "NotificationOld...", Style.INFO, 1);

						            // Each click starts a new task. The lookup runs in the
						            // background, and the venues are logged back on the main
						            // thread.
						            new AsyncTask<Void, Void, Venue[]>() {

							            @Override
							            protected Venue[] doInBackground(Void... params) {
								            return NotificationFragment.this.foursquare.retrievePlaces(-22.894995, -47.047359);
							            }

							            @Override
							            protected void onPostExecute(Venue[] venues) {
							              for (Venue venue : venues) {
							                LogWifiPass.info(NotificationFragment.this, String.format("XXX %s", venue));
							              }
							            }

						            }.execute();
										
							}
						});
					}
				}
			};
			reload.execute(new Void[0]);
		}
	}

}
