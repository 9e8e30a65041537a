/*
 * Room data-access implementation for the analytics_events table, storing PersistedEvent rows
 * whose Event is written as text through EventTypeConverter. Each operation is handed to
 * CoroutinesRoom.execute as a Callable, so callers suspend while the database work runs. Writes
 * use the true flag and wrap the statement in an explicit transaction. Reads acquire a pooled
 * RoomSQLiteQuery, bind its arguments up front, and release it once the cursor is closed. Ids read
 * back through getFirst can be passed to removeIds to delete those rows.
 */
package com.dorvador.sdk.mediation.analytics.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvador.sdk.mediation.analytics.Event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PersistedEventDao_Impl implements PersistedEventDao {
    /**
     * Shared by the insertion adapter and getFirst, so Event values are written and read back with
     * the same conversion.
     */
    private final EventTypeConverter __eventTypeConverter = new EventTypeConverter();
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<PersistedEvent> __insertionAdapterOfPersistedEvent;

    public PersistedEventDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPersistedEvent = new EntityInsertionAdapter<PersistedEvent>(__db) {
            public String createQuery() {
                // nullif(?, 0) writes an id of 0 as NULL rather than 0. OR ABORT makes a
                // conflicting row fail the statement.
                return "INSERT OR ABORT INTO `analytics_events` (`id`,`event`,`timestamp`) VALUES (nullif(?, 0),?,?)";
            }

            // Placeholder indices are 1-based and follow the column order id, event, timestamp in
            // the query above.
            public void bind(SupportSQLiteStatement statement, PersistedEvent value) {
                statement.bindLong(1, value.getId());
                String tmp = __eventTypeConverter.fromEvent(value.getLog());
                // A null from the converter is bound as SQL NULL, because bindString does not
                // accept null.
                if (tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, tmp);
                }

                statement.bindLong(3, value.getTimestamp());
            }
        };
    }

    /**
     * The true flag marks this as write work. If the insert throws, for example on an OR ABORT
     * conflict, the transaction is not marked successful and nothing is committed.
     */
    public Object insert(final PersistedEvent event, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfPersistedEvent.insert(event);
                    // Without this call, endTransaction in the finally block rolls the insert
                    // back.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    public Object getFirst(int count, Continuation<? super List<PersistedEvent>> continuation) {
        // count is bound before the Callable runs, so the statement is fully prepared when handed
        // off. With no ORDER BY, SQLite decides which rows are returned; a count of 50 on a
        // 120-row table yields 50 rows.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM analytics_events limit ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, (long) count);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<PersistedEvent>>() {
            public List<PersistedEvent> call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, (CancellationSignal) null);

                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    // Pre-sized to the cursor's row count; an empty table gives an empty list,
                    // never null.
                    List<PersistedEvent> _result = new ArrayList(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        long _tmpId = _cursor.getLong(_cursorIndexOfId);
                        String _tmp;
                        if (_cursor.isNull(_cursorIndexOfEvent)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfEvent);
                        }

                        // The converter receives null for a NULL event column and decides which
                        // Event results.
                        Event _tmpLog = __eventTypeConverter.toEvent(_tmp);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        PersistedEvent _item = new PersistedEvent(_tmpId, _tmpLog, _tmpTimestamp);
                        _result.add(_item);
                    }

                    List<PersistedEvent> _tmpList = _result;
                    return _tmpList;
                } finally {
                    // The cursor is closed and the statement returned to Room's pool even when a
                    // column lookup throws.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    public Object getCount(Continuation<? super Integer> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT() FROM analytics_events", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<Integer>() {
            public Integer call() throws Exception {
                Cursor _cursor = DBUtil.query(__db, _statement, false, (CancellationSignal) null);

                Integer _result;
                try {
                    // The null branches cover a missing row or a NULL value; otherwise the result
                    // is column 0 as an int.
                    if (_cursor.moveToFirst()) {
                        if (_cursor.isNull(0)) {
                            _result = null;
                        } else {
                            _result = _cursor.getInt(0);
                        }
                    } else {
                        _result = null;
                    }

                    Integer _tmp = _result;
                    return _tmp;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    public Object removeIds(final Set<Long> ids, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            public Unit call() throws Exception {
                // The SQL is built inside the Callable because the number of placeholders depends
                // on ids.size(); three ids produce IN (?,?,?).
                StringBuilder _sqlBuilder = StringUtil.newStringBuilder();
                _sqlBuilder.append("DELETE FROM analytics_events where id IN (");
                StringUtil.appendPlaceholders(_sqlBuilder, ids.size());
                String _sql = _sqlBuilder.append(")").toString();
                SupportSQLiteStatement _stmt = __db.compileStatement(_sql);

                int _argIndex = 1;
                // Arguments are bound in the set's iteration order to placeholders 1 through n. A
                // null element binds NULL, which matches no id under IN.
                for (Long _id : ids) {
                    if (_id == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _id);
                    }

                    _argIndex++;
                }

                // The statement is compiled and bound before the transaction begins; only the
                // delete itself runs inside it.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Empty because EventTypeConverter is constructed directly in a field initializer rather than
     * supplied from outside.
     */
    @SuppressWarnings("all")
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
