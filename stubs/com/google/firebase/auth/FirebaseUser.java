// Stand-in for Firebase Auth's FirebaseUser: one account of the in-memory sign-in service.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;
    private String email;
    String password;

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (email.equalsIgnoreCase(credential.email) && password.equals(credential.password)) return Tasks.forResult(null);
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException(FirebaseAuth.WRONG_PASSWORD));
    }

    /**
     * Firebase Auth can refuse this with FirebaseAuthRecentLoginRequiredException when the last
     * sign-in is old; this stub never asks for a recent sign-in, nor do updatePassword and delete.
     */
    public Task<Void> updateEmail(String newEmail) {
        if (!FirebaseAuth.isEmail(newEmail)) return Tasks.forException(new FirebaseAuthInvalidCredentialsException(FirebaseAuth.BAD_EMAIL));
        FirebaseUser other = FirebaseAuth.accounts.get(FirebaseAuth.key(newEmail));
        if (other != null && other != this) return Tasks.forException(new FirebaseAuthUserCollisionException(FirebaseAuth.IN_USE));
        FirebaseAuth.accounts.remove(FirebaseAuth.key(email));
        email = newEmail;
        FirebaseAuth.accounts.put(FirebaseAuth.key(email), this);
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword.length() < 6) return Tasks.forException(new FirebaseAuthWeakPasswordException(FirebaseAuth.WEAK));
        password = newPassword;
        return Tasks.forResult(null);
    }

    /** Removes the account; deleting the signed-in account signs it out. */
    public Task<Void> delete() {
        FirebaseAuth.accounts.remove(FirebaseAuth.key(email));
        if (FirebaseAuth.current == this) FirebaseAuth.setCurrent(null);
        return Tasks.forResult(null);
    }
}
