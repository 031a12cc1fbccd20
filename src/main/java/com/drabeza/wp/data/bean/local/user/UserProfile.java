/*
 * Serializable profile keyed by a UserId; string fields default to empty and last_update to zero
 * instead of null.
 */
package com.drabeza.wp.data.bean.local.user;

import java.io.Serializable;

public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1562463308598911137L;

    public UserId id;
    public String full_name = "";
	public String first_name = "";
	public String last_name = "";
    public String email = "";
    public Long last_update = 0L;
	public String locale = "";
}
