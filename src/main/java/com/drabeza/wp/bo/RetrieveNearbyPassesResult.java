/*
 * Holds two flags from retrieveNearbyPasses: whether the server call succeeded and whether it
 * returned any passes.
 */
package com.drabeza.wp.bo;

public class RetrieveNearbyPassesResult {
	
	public RetrieveNearbyPassesResult(boolean isSuccess, boolean hasResults) {
		this.isSuccess = isSuccess;		
		this.hasResults = hasResults;
	}
	
	private boolean isSuccess;
	private boolean hasResults;

	public boolean isSuccess() {
		return isSuccess;
	}

	public boolean hasResults() {
		return hasResults;
	}
	
}
