/*
 * Carries one token string, the result type of the Task that TokenProvider.getToken returns;
 * equals, hashCode and toString all derive from that field, which has no setter and keeps the
 * constructor's value.
 */
package com.google.firebase.a;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class TokenResult {
    private String token;

    public TokenResult(String token) {
        this.token = token;
    }

    public final String getToken() {
        return token;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof TokenResult)) {
            return false;
        } else {
            TokenResult that = (TokenResult) object;
            return Objects.equal(token, that.token);
        }
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, so a null token hashes to 31.
        return Arrays.hashCode(new Object[] {
                token
        });
    }

    @Override
    public final String toString() {
        return Objects.toStringHelper(this).add("token", token).toString();
    }
}
