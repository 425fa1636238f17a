// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a badly formed email or a wrong password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
