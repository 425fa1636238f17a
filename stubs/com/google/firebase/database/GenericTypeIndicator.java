// Stand-in for Firebase Realtime Database's GenericTypeIndicator: an anonymous subclass names the generic type for getValue.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
