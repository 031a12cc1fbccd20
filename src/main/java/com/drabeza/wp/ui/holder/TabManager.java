/*
 * Builds a two-tab strip inside the activity's android.R.id.tabhost view and exposes the TabHost,
 * so the activity can listen for tab changes and select tabs by the two tag constants.
 */
package com.drabeza.wp.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.drabeza.wp.R;

public class TabManager {

	public final static String TAB_PASSBOOK = "tab_passbook";
	public final static String TAB_FRIENDS = "tab_friends";

	private final TabHost tabHost;

	/**
	 * The activity must already have set its content view, or findViewById finds no TabHost here.
	 * setup() is required before addTab on a TabHost not hosted by a TabActivity. Friends is added
	 * first, so it is the tab selected initially.
	 */
	public TabManager(final Activity activity) {
		tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setup();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		final View tabFriends = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.holder_activity_tab, null);
		final View tabImageFriends = tabFriends.findViewById(R.id.tab_image);
		tabImageFriends.setContentDescription(activity.getString(R.string.friends_tab));
		tabImageFriends.setBackgroundResource(R.drawable.tab_friends);
		// Each tab's content is an empty View, because the lists themselves are fragments that the
		// holder activity places in its own tab_content container.
		tabHost.addTab(tabHost.newTabSpec(TAB_FRIENDS).setIndicator(tabFriends).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(activity);
			}
		}));

		final View tabPassbook = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.holder_activity_tab, null);
		final View tabImagePassbook = tabPassbook.findViewById(R.id.tab_image);
		tabImagePassbook.setContentDescription(activity.getString(R.string.passes_tab));
		tabImagePassbook.setBackgroundResource(R.drawable.tab_passbook);
		tabHost.addTab(tabHost.newTabSpec(TAB_PASSBOOK).setIndicator(tabPassbook).setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return new View(activity);
			}
		}));
	}

	public void setOnTabChangedListener(final TabHost.OnTabChangeListener listener) {
		tabHost.setOnTabChangedListener(listener);
	}

	public TabHost getTabHost() {
		return tabHost;
	}
}
