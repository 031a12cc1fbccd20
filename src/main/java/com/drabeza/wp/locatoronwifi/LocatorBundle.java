/*
 * Holds the Wi-Fi locator's state between scans: whether the latest scan matched a saved MAC,
 * whether the place is unexplored, how many matching scans have occurred, and the MAC set.
 * LocatorBasedOnWifi reads it from preferences and writes it back on each scan. Being Serializable
 * lets it travel as an extra in the broadcast Intent.
 */
package com.drabeza.wp.locatoronwifi;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class LocatorBundle implements Serializable{

	private boolean isSameLocal;
	private boolean unexplored;
	private int cicles;
	
	private Set<String> macs = new HashSet<String>(3);
	
/*
 * Public methods	
 */
	
	public LocatorBundle() {
		
	}
	
	public LocatorBundle(boolean isSameLocal, boolean unexplored, int cicles) {
		super();
		this.isSameLocal = isSameLocal;
		this.unexplored = unexplored;
		this.cicles = cicles;
	}
	
	public LocatorBundle(boolean isSameLocal, boolean unexplored, int cicles, Set<String> macs) {
		super();
		this.isSameLocal = isSameLocal;
		this.unexplored = unexplored;
		this.cicles = cicles;
		this.macs = macs;
	}

	
	public boolean isSameLocal() {
		return isSameLocal;
	};

	public void setSameLocal(boolean isSameLocal) {
		this.isSameLocal = isSameLocal;
	}
	
	public boolean isUnexplored() {
		return unexplored;
	}

	public void setUnexplored(boolean unexplored) {
		this.unexplored = unexplored;
	}

	public int getCicles() {
		return cicles;
	}

	public void setCicles(int cicles) {
		this.cicles = cicles;
	}

	public Set<String> getMacs() {
		return macs;
	}

	public void setMacs(Set<String> macs) {
		this.macs = macs;
	}
	
	/**
	 * The locator calls this on each scan that still matches, and saves the MACs to the database
	 * only when the count reaches 1.
	 */
	public void incrementCicles(){
		this.cicles++;
	}

	@Override
	public String toString() {
		return "LocatorBundle{" +
				"isSameLocal=" + isSameLocal +
				", unexplored=" + unexplored +
				", cicles=" + cicles +
				", macs=" + macs +
				'}';
	}
}
