/*
 * Inserts entities through the reusable compiled statement from SharedSQLiteStatement. insert
 * acquires the statement, lets the subclass bind the entity, runs executeInsert, and releases the
 * statement in finally.
 */
package app.db;

import androidx.room.RoomDatabase;

import sqlite.SqlStatement;

public abstract class EntityInsertionAdapter<T> extends SharedSQLiteStatement {
    public EntityInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    protected abstract void bind(SqlStatement statement, T entity);

    public final void insert(T entity) {
        final SqlStatement stmt = this.acquire();
        try {
            this.bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            this.release(stmt);
        }
    }
}
