/*
 * Sets up the action bar's drop-down list navigation for HolderActivity. The constructor hides the
 * title and switches to list mode, createListsDropDown builds adapters from two string arrays, and
 * update installs the passes adapter with the stored listener when the passbook tab is current.
 * Callers must set the listener and build the lists before update, because update reads both
 * fields as they stand at that moment. setActiveActionBar toggles between list mode and a plain
 * titled bar.
 */
package com.drabeza.wp.ui.holder;

import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.drabeza.wp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownListManager { 
	
	
	/*
	 * Variables
	 **/
	
	public static final int ITEM_ALL = 0;
	public static final int ITEM_FAVORITES = 1;
	public static final int ITEM_BLACKLIST = 2;
	/**
	 * Positions in the scan list; they reuse the values 0 and 1 of the passes list because each
	 * list counts from its own start.
	 */
	public static final int ITEM_WIFILIST = 0;
	public static final int ITEM_MAP = 1;
	
	/**
	 * Neither field is written in this class; setLastItem reads lastPassesPosition, so it restores
	 * the first item until a caller updates it.
	 */
	public int lastPassesPosition = 0;
	public int lastScanPosition = 0;
	
	private HolderActivity instance;
	private ArrayAdapter<CharSequence> listAdapterPasses;
	private ArrayAdapter<CharSequence> listAdapterScan;	 
	private  ActionBar.OnNavigationListener onNavigationListener; 

	/*
	 * Constructor 
	 **/
	public DropDownListManager(HolderActivity instance) {
		 
		this.instance = instance;
		
		instance.getSupportActionBar().setDisplayShowTitleEnabled(false);
		instance.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}
 	
	
	/*
	 * Public methods
	 **/
	
	// method to create both lists at the same time
	public void createListsDropDown(){
		
		String[] listNavigation = instance.getResources().getStringArray(R.array.list_navigation_passes);
		// Copied into an ArrayList so the adapter holds a growable list; the fixed-size list from
		// Arrays.asList would make the adapter's add or remove throw.
		List<CharSequence> list = new ArrayList<CharSequence>(Arrays.asList(listNavigation));
		
		listAdapterPasses = new ArrayAdapter<CharSequence>(instance, R.layout.sherlock_spinner_dropdown_item, list);
		
		listNavigation = instance.getResources().getStringArray(R.array.list_navigation_scan);
		list = new ArrayList<CharSequence>(Arrays.asList(listNavigation));
		
		listAdapterScan = new ArrayAdapter<CharSequence>(instance, R.layout.sherlock_spinner_dropdown_item, list);
		
		 
	}
	//restores the last selected item of the passbook tab's list
	public void setLastItem(TabManager tabManager){
		
		// Only the passbook tab restores a position; on other tabs the bar's current selection is
		// left unchanged.
		if(tabManager.getTabHost().getCurrentTabTag().equals("tab_passbook"))
		 instance.getSupportActionBar().setSelectedNavigationItem(lastPassesPosition);
	}
	
	
	//method used to load the new list
	public void update(String currentTabTag) { 
 	
		// Tags other than tab_passbook leave the current navigation list and callbacks in place.
		if(currentTabTag.equals("tab_passbook")){
			
			ArrayAdapter<CharSequence> list = listAdapterPasses;
			instance.getSupportActionBar().setListNavigationCallbacks(list, onNavigationListener);			
		}
	}
	
	//setOnNavigationListener
	public void setOnNavigationListener (ActionBar.OnNavigationListener onNavigationListener){
		
		this.onNavigationListener = onNavigationListener ;
	}
	
	public void setActiveActionBar(boolean isListActive, String title){
	
		if(isListActive)
			instance.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		else{
			// The title is applied only in standard mode; when list mode is chosen, the title
			// argument is ignored.
			instance.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
			instance.getSupportActionBar().setTitle(title);
			
		}
	}
}
