// Stand-in for the ActiveAndroid library, which no registry serves: only the members this app calls.
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a query that reads rows: new Select().from(Type.class)... */
public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<T>(type, false);
    }
}
