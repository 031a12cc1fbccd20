/*
 * Static facade over the welcome email endpoint, backed by a singleton whose Retrofit proxy is
 * created at class load. The blocking welcome logs any exception and returns null, so callers must
 * check for null. The callback form hands the result or the error to the caller's Callback.
 */
package com.drabeza.wp.api.fz.email;

import com.drabeza.wp.util.Callback;
import com.drabeza.wp.api.fz.DefaultCallback;
import com.drabeza.wp.api.fz.FreeZoneAPI;
import com.drabeza.wp.api.fz.email.bean.EmailWelcomeRequest;
import com.drabeza.wp.api.fz.email.bean.EmailWelcomeResponse;
import com.drabeza.wp.util.LogUtils;

public class EmailAPI extends FreeZoneAPI<EmailServiceAPI> {

	private static final EmailAPI INSTANCE = new EmailAPI();

	protected EmailAPI() {
		super(EmailServiceAPI.class);
	}

	public static EmailWelcomeResponse welcome(EmailWelcomeRequest req) {
		EmailWelcomeResponse ret = null;
		try {
			ret = INSTANCE.service.welcome(req);
		} catch (Exception e) {
			LogUtils.error(EmailAPI.class, e);
		}
		return ret;
	}

	public static void welcome(EmailWelcomeRequest req, Callback<EmailWelcomeResponse> callback) {
		INSTANCE.service.welcome(req, new DefaultCallback<EmailWelcomeResponse>(callback));
	}
}
