/*
 * Helpers that look up parameter rows by parameter_name, hash strings to lowercase MD5 hex, and
 * re-flag a fixed set of existing rows as changed so they are sent again.
 */
package com.valdedex.emitter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valdedex.emitter.dbmobileconnect.R1PushDBHelper;
import com.valdedex.emitter.dbmobileconnect.R1PushDBParameter;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Support methods
 */
public class Utils {

	/**
	 * Get parameter without create new object
	 * @return найденные записи
	 */
	private static R1PushDBParameter getAvailableParameter(R1PushDBHelper helper, String parameterName) {
		// Returns null when no row exists, unlike getParameter, which builds a new object.
		String where = "parameter_name=?";
		String[] wheres = {parameterName};
		R1PushDBParameter param = R1PushDBParameter.getMobileConnectDBParameter(helper, where, wheres, 0);
		return param;
	}

	/**
	 * The optional map serves as a per-caller cache. A missing row becomes a new unsaved parameter
	 * already flagged changed, so the result is never null.
	 */
	public static R1PushDBParameter getParameter(R1PushDBHelper helper, Map<String, R1PushDBParameter> loadedParams, String parameterName, String defaultValue) {
		R1PushDBParameter param = null;
		if (loadedParams != null) {
			param = loadedParams.get(parameterName);
		}
		if (param == null) {
			String where = "parameter_name=?";
			String[] wheres = {parameterName};
			param = R1PushDBParameter.getMobileConnectDBParameter(helper, where, wheres, 0);
			if (param == null) {
				param = new R1PushDBParameter();
				param.setChanged(true);
				param.setParameterName(parameterName);
			}
			// The default fills an empty value on found rows too, not only on new ones.
			if (TextUtils.isEmpty(param.getParameterValue())) {
				param.setParameterValue(defaultValue);
			}
			if (loadedParams != null) {
				loadedParams.put(parameterName, param);
			}
		}
		return param;
	}

	/**
	 * Synchronized and static, so calls from any thread are serialized.
	 */
	public static synchronized String md5(final String s) {
		if (s == null) {
			return "";
		}
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			byte[] bytes;
			try {
				// UTF-8 is always supported on Java, so the platform-default fallback is only a
				// formality.
				bytes = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				bytes = s.getBytes();
			}
			if (bytes == null) {
				return "";
			}
			if (digest == null) {
				return "";
			}
			digest.reset();
			digest.update(bytes, 0, bytes.length);
			byte[] md5sum = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < md5sum.length; i++) {
				// Masking with 0xFF removes the sign: byte -1 gives "ff", and byte 10 gives "a",
				// padded to "0a". The 16 digest bytes therefore give 32 characters.
				String h = Integer.toHexString(0xFF & md5sum[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Помечаем все параметры как не сохраненные
	 */

	public static void setAllChanged(Context context) {
		// Names without a row are skipped, as getAvailableParameter returns null for them; a name
		// listed twice is simply flagged and saved twice.
		List<String> wheres = new ArrayList<String>();
		wheres.add("ptype");
		wheres.add("os");
		wheres.add("model");
		wheres.add("android_id");
		wheres.add("app_id");
		wheres.add("bunble_id");
		wheres.add("client_key");
		wheres.add("country");
		wheres.add("user_id");
		wheres.add("timezone");
		wheres.add("tags");
		wheres.add("sdk_ver");
		wheres.add("push_id");
		wheres.add("ptype");
		wheres.add("os_ver");
		wheres.add("model");
		wheres.add("location");
		wheres.add("language");
		R1PushDBHelper helper = R1PushDBHelper.getDBHelper(context);
		for (String param : wheres) {
			// Each existing row is flagged and saved at once, one database write per found name.
			R1PushDBParameter parameter = getAvailableParameter(helper, param);
			if (parameter != null) {
				parameter.setChanged(true);
				parameter.insertOrUpdate(helper);
			}
		}
	}

}
