package app.db;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

import sqlite.SqlStatement;

/**
 * A helper class that can acquire and release a {@link SqlStatement} while taking care of
 * re-using it if needed.
 */
public abstract class SharedSQLiteStatement {
    private final RoomDatabase database;
    /**
     * True while the cached statement is handed out.
     */
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile SqlStatement cachedStatement;

    public SharedSQLiteStatement(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Creates a new statement with the SQL from {@link #createQuery()}.
     *
     * @return the compiled statement
     */
    private SqlStatement createStatement() {
        return database.compileStatement(createQuery());
    }

    private SqlStatement getStatement(boolean canUseCached) {
        SqlStatement stmt;
        if (canUseCached) {
            // Only the caller that won the compareAndSet reaches this branch, so the cached
            // statement is compiled at most once.
            if (cachedStatement == null) {
                cachedStatement = createStatement();
            }
            stmt = cachedStatement;
        } else {
            // it is in use, create a one off statement
            stmt = createStatement();
        }
        return stmt;
    }

    /**
     * Acquires a statement for this query.
     * <p>
     * The statement must be released via {@link #release(SqlStatement)}.
     *
     * @return A statement for the underlying query.
     */
    public SqlStatement acquire() {
        assertNotMainThread();
        // Only one caller at a time gets the cached statement. A concurrent caller gets a newly
        // compiled one-off statement.
        return getStatement(inUse.compareAndSet(false, true));
    }

    /**
     * Runs the database's check before a statement is acquired.
     */
    protected void assertNotMainThread() {
        database.a();
    }

    /**
     * Must call this method when statement is acquired and is no longer needed.
     *
     * @param statement The acquired statement.
     */
    public void release(SqlStatement statement) {
        // Releasing a one-off statement leaves the flag alone, and the statement is not closed
        // here.
        if (statement == cachedStatement) {
            inUse.set(false);
        }
    }

    protected abstract String createQuery();
}
