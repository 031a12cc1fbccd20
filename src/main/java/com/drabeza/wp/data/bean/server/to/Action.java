/*
 * Two-valued marker for whether something was created or updated.
 */
package com.drabeza.wp.data.bean.server.to;

public enum Action {
    CREATED,
    @SuppressWarnings("UnusedDeclaration")
    UPDATED
}
