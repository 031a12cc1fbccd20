/*
 * Base result object that records whether a call succeeded or failed and how long it took. The
 * clock starts when the object is built, and setSuccess or setError stamps the elapsed time.
 * Calling either of them a second time throws.
 */
package com.drabeza.wp.api.fz;

public class CommonBean {
	protected double ms;
	protected Boolean success;
	protected Error error;
	protected String error_description;
	// Start time in nanoseconds; cleared once setSuccess or setError has been called
	private volatile Long internal_error_you_must_call_set_success = System.nanoTime();
	private Long clock = System.currentTimeMillis();

	public CommonBean setError(Error err, String desc) {
		setMillis();
		error = err;
		error_description = desc; success = false;
		internal_error_you_must_call_set_success = null;
		return this;
	}

	public CommonBean setError(Error err) {
		return setError(err, null);
	}

	private void setMillis() {
		if (internal_error_you_must_call_set_success == null)
			throw new RuntimeException("INTERNAL ERROR: setSuccess or setError called twice!");
		// Elapsed nanoseconds divided by a million gives milliseconds; for example, 2,500,000 ns
		// gives 2.5.
		this.ms = (double) (System.nanoTime() - internal_error_you_must_call_set_success) / 1000000;
	}

	public <T extends CommonBean> T setSuccess() {
		setMillis();
		success = true;
		internal_error_you_must_call_set_success = null;
		return (T)this;
	}

	public double getMs() {
		return ms;
	}

	/**
	 * Returns "?" when no error was set, so a successful result still yields a non-null string.
	 */
	public String getError() {
		return error == null ? "?" : error.name();
	}

	public Error getRawError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}

	/**
	 * A success value that was never set reads as false.
	 */
	public boolean isSuccess() {
		return success == null ? false : success;
	}

}
