/*
 * Bundles a sync outcome: success and has-results flags, an optional error text, the passes
 * pending upload when sync began, and the visible passes afterwards.
 */
package com.drabeza.wp.bo;

import com.drabeza.wp.data.bean.common.Pass;

import java.util.List;

public class SyncResult {
	
	private boolean success;
	private String error;
	private boolean hasResults;
	private List<Pass> passesToUpload;
	private List<Pass> passesResult;
	
	public SyncResult(boolean success, String error,
			boolean hasResults, List<Pass> passesToUpload, List<Pass> passesResult) {
		super();
		this.success = success;
		this.error = error;
		this.hasResults = hasResults;
		this.passesToUpload = passesToUpload;
		this.passesResult = passesResult;
	}	

	/**
	 * Leaves error null; this is the form PassesController.sync uses.
	 */
	public SyncResult(boolean success, boolean hasResults, List<Pass> passesToUpload, List<Pass> passesResult) {
		this(success, null, hasResults, passesToUpload, passesResult);
	}

	public String getError() {
		return error;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isHasResults() {
		return hasResults;
	}

	public List<Pass> getPassesToUpload() {
		return passesToUpload;
	}

	public List<Pass> getPassesResult() {
		return passesResult;
	}

}
