package com.drabeza.wp.data.bean.local.feed;

/**
 *
 * available action types for a news feed entry
 *
 */
public enum ActionType {
    /**
     * Each value matches one Action implementation in this package.
     */
    SOMEONE_USED_MY_NETWORK, MY_FRIEND_UNLOCK_A_NETWORK
}
