package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 3.x Graph object (see com.facebook.Session): a view of a JSON
 * object.
 */
public interface GraphObject {

	Object getProperty(String propertyName);

	JSONObject getInnerJSONObject();

	final class Factory {

		private Factory() {
		}

		public static GraphObject create(final JSONObject json) {
			return new GraphObject() {
				@Override
				public Object getProperty(String propertyName) {
					return json.opt(propertyName);
				}

				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}
			};
		}
	}
}
