// Stand-in for the ActiveAndroid library, which no registry serves: only the members this app calls.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The table part of a Select or Delete, with an optional where clause (its values bound as
 * parameters) and order, in either order of calls.
 */
public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private Object[] whereArgs;
    private String orderBy;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        where = clause;
        whereArgs = args;
        return this;
    }

    public From<T> orderBy(String order) {
        orderBy = order;
        return this;
    }

    /** The matching rows (a Select), or deletes them and returns an empty list (a Delete). */
    public List<T> execute() {
        TableInfo table = TableInfo.of(type);
        List<T> rows = new ArrayList<T>();
        if (delete) {
            TableInfo.database().delete(TableInfo.quote(table.getName()), where, TableInfo.toArgs(whereArgs));
            return rows;
        }
        Cursor cursor = query(table, null);
        try {
            while (cursor.moveToNext()) {
                rows.add(type.cast(table.load(cursor)));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** The first matching row, or null. */
    public T executeSingle() {
        if (delete) {
            execute();
            return null;
        }
        TableInfo table = TableInfo.of(type);
        Cursor cursor = query(table, "1");
        try {
            return cursor.moveToFirst() ? type.cast(table.load(cursor)) : null;
        } finally {
            cursor.close();
        }
    }

    private Cursor query(TableInfo table, String limit) {
        return TableInfo.database().query(TableInfo.quote(table.getName()), null, where,
                TableInfo.toArgs(whereArgs), null, null, orderBy, limit);
    }
}
