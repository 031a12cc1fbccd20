/*
 * Base result bean carrying success, error details and elapsed time. Either setSuccess or setError
 * closes it, once, recording the outcome and the milliseconds since the bean was constructed.
 */
package com.drabeza.wp.data.bean.common;

public class CommonBean {
	protected Boolean success;
	protected String error;
	protected String error_description;
	
	protected double ms = 0; //Elapsed time in milliseconds
	/**
	 * Holds the construction time from System.nanoTime(); set to null once a result is recorded,
	 * which is how a second setSuccess or setError call is detected and rejected.
	 */
	private volatile Long internal_error_you_must_call_set_success = System.nanoTime();
	protected long serverClock = 0; //Set the timestamp of the server
	
	public CommonBean() {
		super();
	}
	
	public CommonBean setError(Error error) {
		return this.setError(error, null);
	}

	public CommonBean setError(Error error, String error_description) {
		this.setMillis();
		
		this.error = error.name();
		this.error_description = error_description;
		this.success = false;
		
		this.internal_error_you_must_call_set_success = null;
		return this;
	}
	
	private void setMillis() {
		if (this.internal_error_you_must_call_set_success == null) {
			throw new RuntimeException("INTERNAL ERROR: setSuccess or setError called twice!");
		}
		// Nanoseconds to milliseconds: built at 2,000,000 ns and closed at 4,500,000 ns gives ms =
		// 2.5.
		this.ms = (System.nanoTime() - this.internal_error_you_must_call_set_success) /  1000000.0; //MILI
	}

	
	@SuppressWarnings("unchecked")
	public <T extends CommonBean> T setSuccess() {
		this.setMillis();
		this.success = true;
		this.internal_error_you_must_call_set_success = null;
		return (T) this;
	}

	public double getMs() {
		return ms;
	}

	public long getServerClock() {
		return serverClock;
	}
	
	public String getError() {
		return error;
	}

	public String getError_description() {
		return error_description;
	}
	
	public boolean isSuccess() {
		// False while neither setSuccess nor setError has been called, since success is still
		// null.
		return this.success == null ? false : this.success.booleanValue();
	}

	@Override
	public String toString() {
		return "CommonBean{" +
				"success=" + success +
				", error='" + error + '\'' +
				", error_description='" + error_description + '\'' +
				", ms=" + ms +
				", internal_error_you_must_call_set_success=" + internal_error_you_must_call_set_success +
				", serverClock=" + serverClock +
				'}';
	}
}
