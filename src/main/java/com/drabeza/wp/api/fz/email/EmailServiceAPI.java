/*
 * Retrofit interface for the welcome email. Both methods post the request object as the body, and
 * the form with a Callback returns at once and reports its result later.
 */
package com.drabeza.wp.api.fz.email;

import com.drabeza.wp.api.fz.email.bean.EmailWelcomeRequest;
import com.drabeza.wp.api.fz.email.bean.EmailWelcomeResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

interface EmailServiceAPI {
	@POST("/api/email/welcome")
	public EmailWelcomeResponse welcome(@Body EmailWelcomeRequest body);

	@POST("/api/email/welcome")
	public void welcome(@Body EmailWelcomeRequest body, Callback<EmailWelcomeResponse> callback);
}
