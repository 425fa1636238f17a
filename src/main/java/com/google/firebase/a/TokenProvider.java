package com.google.firebase.a;

import com.google.android.gms.b.e_2;
import com.google.firebase.auth.o;

/**
 * Firebase token provider
 */
public interface TokenProvider {
    /**
     * Request for a token.
     */
    e_2 < o > getToken(boolean forceRefresh);
}
