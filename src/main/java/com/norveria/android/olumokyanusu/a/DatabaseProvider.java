/*
 * Lazily creates the shared FirebaseDatabase and enables disk persistence once, before any caller
 * gets it, since Firebase rejects that setting after first use.
 */
package com.norveria.android.olumokyanusu.a;

import com.google.firebase.database.FirebaseDatabase;

public class DatabaseProvider {

    private static FirebaseDatabase mDatabase;

    public static FirebaseDatabase getDatabase() {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance();
            mDatabase.setPersistenceEnabled(true);
        }
        return mDatabase;
    }

}
