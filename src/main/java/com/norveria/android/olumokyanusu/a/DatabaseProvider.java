package com.norveria.android.olumokyanusu.a;

import com.google.firebase.database.f;

public class DatabaseProvider {

    private static f mDatabase;

    /**
     * Created and configured once, on the first call; later calls return the same instance.
     */
    public static f getDatabase() {
        if (mDatabase == null) {
            mDatabase = f.a();
            mDatabase.a(true);
        }
        return mDatabase;
    }

}
