package com.drabeza.wp.data.bean.local.feed;

/**
 * this interface is just to ensure clients will correctly add their objects as
 * actions.
 *
 */
public interface Action {
}
