// Stand-in for the ActiveAndroid library, which no registry serves: only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query that deletes rows: new Delete().from(Type.class).where(...).execute() */
public final class Delete {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, true);
    }
}
