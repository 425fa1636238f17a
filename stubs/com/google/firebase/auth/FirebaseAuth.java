// Stand-in for Firebase Auth's FirebaseAuth: email/password accounts kept in memory for this process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String IN_USE = "The email address is already in use by another account.";
    static final String WEAK = "The given password is invalid. [ Password should be at least 6 characters ]";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    // Accounts by lower-case email.
    static final Map<String, FirebaseUser> accounts = new HashMap<>();
    static FirebaseUser current;
    private static final List<AuthStateListener> listeners = new ArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException(BAD_EMAIL));
        if (accounts.containsKey(key(email))) return Tasks.forException(new FirebaseAuthUserCollisionException(IN_USE));
        if (password.length() < 6) return Tasks.forException(new FirebaseAuthWeakPasswordException(WEAK));
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, password);
        accounts.put(key(email), user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException(BAD_EMAIL));
        FirebaseUser user = accounts.get(key(email));
        // An unknown email fails here with FirebaseAuthInvalidCredentialsException, while Firebase
        // Auth reports FirebaseAuthInvalidUserException for a missing account.
        if (user == null) return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                "There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!user.password.equals(password)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException(WRONG_PASSWORD));
        return signIn(user);
    }

    public void signOut() {
        setCurrent(null);
    }

    /** The listener hears the current state now, then every sign-in and sign-out, on the main thread. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private static Task<AuthResult> signIn(FirebaseUser user) {
        setCurrent(user);
        return Tasks.forResult(new AuthResult(user));
    }

    static void setCurrent(FirebaseUser user) {
        current = user;
        for (AuthStateListener listener : listeners) post(listener);
    }

    private static void post(AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(INSTANCE));
    }

    static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }
}
