package com.google.firebase.a;

import com.google.android.gms.tasks.Task;
import com.google.firebase.a.TokenResult;

/**
 * Firebase token provider
 */
public interface TokenProvider {
    /**
     * Request for a token.
     */
    Task < TokenResult > getToken(boolean forceRefresh);
}
