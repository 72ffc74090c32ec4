package app.db;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import sqlite.SqlProgram;
import sqlite.SqlQuery;

/**
 * A pooled query that records typed bindings and replays them onto a real program in bindTo.
 */
public class RoomSQLiteQuery implements SqlQuery, SqlProgram {

    // Pool size above which the pool gets trimmed.
    static final int MAX_QUERY_POOL_SIZE = 15;

    // Number of queries kept after trimming.
    static final int MIN_QUERY_POOL_SIZE = 10;

    // Binding types stored per index.
    private static final int ENULL = 1;
    private static final int EINT = 2;
    private static final int EFLOAT = 3;
    private static final int ESTRING = 4;
    private static final int EBLOB = 5;

    /**
     * This {@link TreeMap} is used as a pool of available queries, trimmed when it grows beyond
     * {@link #MAX_QUERY_POOL_SIZE}. They are sorted by their capacity so that a matching query
     * can be returned without any allocation.
     * Operations on it are synchronized on the map itself.
     */
    static final java.util.TreeMap<Integer, RoomSQLiteQuery> QUERY_POOL = new TreeMap<>();

    /**
     * The SQL query.
     */
    private volatile String sql;

    /**
     * The maximum number of arguments.
     */
    final int capacity;

    int argCount;
    /*
     * Bound values, one array per type, indexed by binding index.
     */
    private final int[] bindingTypes;
    final long[] longArgs;
    final double[] doubleArgs;
    final String[] stringArgs;
    final byte[][] blobArgs;

    private RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        // binding indices start at 1.
        int length = capacity + 1;
        bindingTypes = new int[length];
        longArgs = new long[length];
        doubleArgs = new double[length];
        stringArgs = new String[length];
        blobArgs = new byte[length][];
    }

    /**
     * Attaches the query and prepares room for arguments.
     *
     * @param query    The query text, can include bindings as ?s
     * @param argCount The number of query arguments.
     * @return The acquired query.
     */
    public static RoomSQLiteQuery acquire(String query, int argCount) {
        final TreeMap<Integer, RoomSQLiteQuery> pool = QUERY_POOL;
        synchronized (pool) {
            // Takes the smallest pooled query whose capacity is at least argCount. For example,
            // with pooled capacities 2 and 5 and argCount 3, the one with capacity 5 is chosen.
            final Map.Entry<Integer, RoomSQLiteQuery> entry = pool.ceilingEntry(argCount);
            if (entry != null) {
                // The query is removed so that no two callers hold it at once. The pool keeps only
                // one query per capacity.
                pool.remove(entry.getKey());
                final RoomSQLiteQuery sqliteQuery = entry.getValue();
                sqliteQuery.init(query, argCount);
                return sqliteQuery;
            }
        }
        // Nothing fits, so a query sized exactly to argCount is made outside the lock.
        final RoomSQLiteQuery sqLiteQuery = new RoomSQLiteQuery(argCount);
        sqLiteQuery.init(query, argCount);
        return sqLiteQuery;
    }

    /**
     * The caller must hold the QUERY_POOL lock. release is the only caller.
     */
    private static void trimPool() {
        final TreeMap<Integer, RoomSQLiteQuery> pool = QUERY_POOL;
        if (pool.size() > MAX_QUERY_POOL_SIZE) {
            // For example, a size of 16 removes 6 queries and leaves 10, taking the largest
            // capacities first.
            int toBeRemoved = pool.size() - MIN_QUERY_POOL_SIZE;
            final Iterator<Integer> iterator = pool.descendingKeySet().iterator();
            while (toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    void init(String query, int argCount) {
        // Binding arrays are not cleared. A reused query keeps types and values from its earlier
        // use for any index that is not bound again.
        this.sql = query;
        this.argCount = argCount;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SqlProgram statement) {
        // Only indices 1..argCount are sent. An index whose type is still 0 matches no case and is
        // left unbound.
        for (int index = 1; index <= argCount; index++) {
            final int argType = bindingTypes[index];
            switch (argType) {
                case ENULL:
                    statement.bindNull(index);
                    break;
                case EINT:
                    statement.bindLong(index, longArgs[index]);
                    break;
                case EFLOAT:
                    statement.bindDouble(index, doubleArgs[index]);
                    break;
                case ESTRING:
                    statement.bindString(index, stringArgs[index]);
                    break;
                case EBLOB:
                    statement.bindBlob(index, blobArgs[index]);
                    break;
            }
        }
    }

    @Override
    public void bindNull(int index) {
        // Indices must be in 1..capacity. Any other index throws ArrayIndexOutOfBoundsException.
        bindingTypes[index] = ENULL;
    }

    @Override
    public void bindLong(int index, long value) {
        bindingTypes[index] = EINT;
        longArgs[index] = value;
    }

    @Override
    public void bindDouble(int index, double value) {
        bindingTypes[index] = EFLOAT;
        doubleArgs[index] = value;
    }

    @Override
    public void bindString(int index, String value) {
        bindingTypes[index] = ESTRING;
        stringArgs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        bindingTypes[index] = EBLOB;
        blobArgs[index] = value;
    }

    @Override
    public void close() {
        // no-op
    }

    /**
     * Releases the query back to the pool.
     */
    public void release() {
        final TreeMap<Integer, RoomSQLiteQuery> pool = QUERY_POOL;
        synchronized (pool) {
            // A query with the same capacity already in the pool is replaced. After release the
            // caller must not use this instance.
            pool.put(capacity, this);
            trimPool();
        }
    }
}
