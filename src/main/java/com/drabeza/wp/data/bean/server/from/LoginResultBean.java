/*
 * Server result that exposes a user UUID read-only; the class has no setter for it.
 */
package com.drabeza.wp.data.bean.server.from;

import com.drabeza.wp.data.bean.common.CommonBean;

import java.util.UUID;

public class LoginResultBean extends CommonBean {

    private UUID userUUID;

    public LoginResultBean() {
    }

    public UUID getUserUUID() {
        return userUUID;
    }
}
