package com.norveria.android.olumokyanusu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.a.TokenResult;

import org.junit.Test;

/** Job 15: a TokenResult is equal, and hashes the same, by its token alone, and its text names it. */
public class TokenResultTest extends AppTest {

    @Test
    public void tokenResultsAreEqualByTokenAndNameIt() {
        TokenResult token = new TokenResult("abc");
        assertEquals(token, new TokenResult("abc"));
        assertEquals(token.hashCode(), new TokenResult("abc").hashCode());
        assertNotEquals(token, new TokenResult("xyz"));
        assertNotEquals(token.hashCode(), new TokenResult("xyz").hashCode());
        assertTrue(token.toString().contains("token=abc"));
    }
}
