package com.drabeza.wp.data.bean.local.user;

/**
 * A user named in a notification, such as a friend who joined or shared a pass.
 */
public class User extends UserProfile {
    private static final long serialVersionUID = -2271360574066473468L;

    public User(UserId id, String fullName, String firstName, String lastName) {
        this.id = id;
        this.full_name = fullName;
        this.first_name = firstName;
        this.last_name = lastName;
    }
}
