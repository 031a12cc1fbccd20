package com.drabeza.wp.data.bean.local.networks;

/**
 *
 * Pass types available
 *
 */
public enum PassType {
    /**
     * Selects which kind of credential a network requires.
     */
    PASSWORD, PASSPORT
}
