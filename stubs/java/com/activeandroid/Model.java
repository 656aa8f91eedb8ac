// Stand-in for the ActiveAndroid library, which no registry serves: only the members this app calls.
package com.activeandroid;

import android.content.ContentValues;

/**
 * A row of the table named by the subclass's @Table; its @Column fields are the columns. The
 * row id is set once the model is saved or loaded.
 */
public abstract class Model {
    private Long id;

    public Model() {
    }

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /** Inserts the row, or updates it when the model has a row id that is still in the table. */
    public final void save() {
        TableInfo table = TableInfo.of(getClass());
        ContentValues values = table.values(this);
        if (id != null && TableInfo.database().update(TableInfo.quote(table.getName()), values,
                TableInfo.ID + " = ?", new String[] { id.toString() }) > 0) {
            return;
        }
        long rowId = TableInfo.database().insertOrThrow(TableInfo.quote(table.getName()), null, values);
        id = rowId;
    }

    /** Deletes the row; the model forgets its row id. */
    public final void delete() {
        if (id == null) {
            return;
        }
        TableInfo table = TableInfo.of(getClass());
        TableInfo.database().delete(TableInfo.quote(table.getName()), TableInfo.ID + " = ?",
                new String[] { id.toString() });
        id = null;
    }
}
