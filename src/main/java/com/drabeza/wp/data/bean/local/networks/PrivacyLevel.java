package com.drabeza.wp.data.bean.local.networks;

/**
 *
 * Privacy for your networks
 *
 */
public enum PrivacyLevel {
    /**
     * Who a network is shared with, from the narrowest value to the widest.
     */
    ONLY_ME, FRIENDS, COMMUNITY
}
