/*
 * Visibility levels for a pass; FRIEND is marked deprecated.
 */
package com.drabeza.wp.data.bean.server.from;

public enum SharedType {
	PUBLIC, @Deprecated FRIEND, PRIVATE;
}
