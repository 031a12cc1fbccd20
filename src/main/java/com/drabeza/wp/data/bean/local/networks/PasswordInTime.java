/*
 * Holds a network password only in encoded form from PassEncoder, together with the String
 * hashCode of the plain text and the time it was stored. Equality and hashing rest only on that
 * plain-text hash, so two instances built from the same password are equal whatever their
 * insertion times.
 */
package com.drabeza.wp.data.bean.local.networks;

import com.drabeza.wp.util.PassEncoder;

public class PasswordInTime {

    private String passwordEncoded;
    private Long insertedTime = System.currentTimeMillis();
    private final int hashOfOriginalPassword;

    /**
     * Encodes the given password - the Password in time will only store the
     * encoded datas. You can later decode it using PassEncoder.
     */
    public PasswordInTime(final String password) {
        this.passwordEncoded = PassEncoder.encode(password);
        // password must be non-null, since its hashCode is taken here.
        this.hashOfOriginalPassword = password.hashCode();
    }

    public String getEncodedPassword() {
        return this.passwordEncoded;
    }

    /**
     * Decodes on every call; the decoded text is not kept.
     */
    public String getDecodedPassword() {
        return PassEncoder.decode(this.passwordEncoded);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final PasswordInTime that = (PasswordInTime) o;

        if (hashOfOriginalPassword != that.hashOfOriginalPassword) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return hashOfOriginalPassword;
    }
}
