/*
 * Feed Action payload holding a user id and a network MAC.
 */
package com.drabeza.wp.data.bean.local.feed;

public class SomeoneUsedMyNetwork implements Action {

    private String who_used_id;
    private String which_network_mac;
}
