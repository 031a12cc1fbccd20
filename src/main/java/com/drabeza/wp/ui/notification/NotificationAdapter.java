/*
 * Supplies the rows of a notification list. The constructor copies the given items, and getView
 * inflates or reuses a row, puts the item's text in its message view and sets the same pin
 * drawable at its left.
 */
package com.drabeza.wp.ui.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.NotificationItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {

	// ================================================================================
	// Attributes
	// ================================================================================
	
	private Context context;
	
	/**
	 * This is a private copy made in the constructor, so later changes to the caller's list do not
	 * reach the adapter. Nothing here changes it after that.
	 */
	private List<NotificationItem> notifications;
	
	// ================================================================================
	// Constructors
	// ================================================================================
	
	public NotificationAdapter(final Context ctx, final List<NotificationItem> notifications) {
		super();
		
		this.context = ctx;
		
		this.notifications = new ArrayList<NotificationItem>(notifications);
	}

	@Override
	public int getCount() {
		return this.notifications.size();
	}

	@Override
	public Object getItem(final int position) {
		return this.notifications.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id comes from the hash of the text, so two notifications with equal text get the
		// same id.
		return this.notifications.get(position).text.hashCode();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		NotificationItem n = this.notifications.get(position); 
		
		View notificationView = null;
		// A null convertView means there is no row to recycle. Otherwise the old row is reused,
		// and its text and drawable are overwritten below.
		if (convertView == null) {
			final LayoutInflater layoutInflater = LayoutInflater.from(this.context);
			notificationView = layoutInflater.inflate(R.layout.adapter_item_notification, null);
		} else {
			notificationView = convertView;
		}

		final TextView message = (TextView) notificationView.findViewById(R.id.adapterNotificMessage);
		message.setText(n.text);
		// The drawable is set on every call, whether the row is new or reused.
		message.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(R.drawable.pass_pin), null, null, null);		
		
		return notificationView;
	}

}
