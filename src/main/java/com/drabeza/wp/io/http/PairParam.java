/*
 * Key and value string pair passed to HttpHelper as a request parameter; toString prints it as
 * (key=value).
 */
package com.drabeza.wp.io.http;

import android.util.Pair;

public class PairParam extends Pair<String, String> {

	@SuppressWarnings("boxing")
	public PairParam(final String first, final String second) {
		super(first, second);
	}

	@Override
	public String toString() {
		final String result = "(" + first + "=" + second + ")";
		return result;
	}
}
