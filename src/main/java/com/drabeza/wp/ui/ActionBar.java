/*
 * Tracks ActionBarSherlock menu items by id so callers can toggle a loading wheel on one item or
 * hide and show all of them. Items must be registered with addMenuItem before the other calls act
 * on them, and unregistered ids are ignored. The two AtomicBoolean flags are only exposed for
 * callers to share.
 */
package com.drabeza.wp.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.drabeza.wp.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionBar {

	protected final AtomicBoolean gettingPasses = new AtomicBoolean(false);
	/**
	 * Keyed by menu item id; a later addMenuItem with the same id replaces the stored item.
	 */
	private final Map<Integer, MenuItem> menuItems =
			new HashMap<Integer, MenuItem>(30);
	
	protected final AtomicBoolean syncing = new AtomicBoolean(false);

	public AtomicBoolean getSyncing() {
		return syncing;
	}

	public AtomicBoolean getGettingPasses(){
		return gettingPasses;
	}

	public void addMenuItem(Menu menu,int id) {
		MenuItem menuItem = menu.findItem(id);
		if (menuItem != null) {
			this.menuItems.put(id, menuItem);
		}
	}
	
	public void hideLoadingWheel(SherlockFragmentActivity activity,
			final int id) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (menuItems.containsKey(id)) {
	    				MenuItem menuItem = menuItems.get(id);
	    				menuItem.setActionView(null);
					}
				}
			});
		}
	}
	
	public boolean showLoadingWheel(SherlockFragmentActivity activity,
			final int id) {
		final AtomicBoolean ready = new AtomicBoolean(false);
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (menuItems.containsKey(id)) {
						MenuItem menuItem = menuItems.get(id);
	    				menuItem.setActionView(R.layout.loading_wheel);
	    				ready.set(true);
			    	}
				}
			});
		}
		// runOnUiThread runs the Runnable at once only when called on the UI thread, so ready is
		// true here only in that case and only when the id is registered. Called from another
		// thread, the swap is posted and false comes back.
		return ready.get();
	}
	
	public void hide(){
		for(MenuItem menuItem : menuItems.values()){
			menuItem.setVisible(false);
			menuItem.setEnabled(false);
		}
	}
	
	public void show(){
		for(MenuItem menuItem : menuItems.values()){
			menuItem.setVisible(true);
			menuItem.setEnabled(true);
			
			// Items that had an action view get the loading wheel again after being shown.
			if(menuItem.getActionView() != null){
				menuItem.setActionView(R.layout.loading_wheel);
			}
		}
	}
	
}
