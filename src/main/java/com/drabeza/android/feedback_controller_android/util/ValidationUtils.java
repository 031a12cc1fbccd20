package com.drabeza.android.feedback_controller_android.util;

import android.util.Patterns;

/**
 * Checks of the values typed in the feedback form.
 */
public class ValidationUtils {

	public boolean validateEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
