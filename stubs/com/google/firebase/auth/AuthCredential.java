// Stand-in for Firebase Auth's AuthCredential: an email and password to check against an account.
package com.google.firebase.auth;

public class AuthCredential {
    final String email, password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
