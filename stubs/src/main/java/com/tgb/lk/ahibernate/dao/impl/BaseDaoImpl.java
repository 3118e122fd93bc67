/*
 * Small replacement, written for this project, for the ahibernate ORM library (not available).
 * It maps annotated entity classes onto android.database.sqlite tables.
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.dao.BaseDao;
import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseDao over the helper's database. Every call opens the database, runs and closes it again;
 * calls from all DAOs are serialised on one lock, since each DAO has its own helper on the same
 * file. SQL values are always bound as parameters.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {

    private static final Object LOCK = new Object();

    private final MyDBHelper dbHelper;
    private final Class<T> clazz;
    private final TableInfo table;

    public BaseDaoImpl(MyDBHelper dbHelper, Class<T> clazz) {
        this.dbHelper = dbHelper;
        this.clazz = clazz;
        this.table = new TableInfo(clazz);
    }

    @Override
    public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                return read(db.query(table.tableName, columns, selection, selectionArgs, groupBy,
                        having, orderBy, limit), clazz);
            } finally {
                dbHelper.close();
            }
        }
    }

    @Override
    public T getByColumn(String[] columns, String[] values, Class<T> clazz) {
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                where.append(" AND ");
            }
            where.append(columns[i]).append("=?");
        }
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                List<T> list = read(db.query(table.tableName, null, where.toString(), values, null,
                        null, null, "1"), clazz);
                return list.isEmpty() ? null : list.get(0);
            } finally {
                dbHelper.close();
            }
        }
    }

    @Override
    public T get(Object id) {
        List<T> list = find(null, table.idColumn + "=?", new String[] { String.valueOf(id) },
                null, null, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public long insert(T entity) {
        return insert(entity, true);
    }

    @Override
    public long insert(T entity, boolean autoId) {
        synchronized (LOCK) {
            try {
                return insert(dbHelper.getWritableDatabase(), entity, autoId);
            } finally {
                dbHelper.close();
            }
        }
    }

    @Override
    public void insert(List<T> entities, boolean autoId, boolean inTransaction) {
        synchronized (LOCK) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                if (inTransaction) {
                    db.beginTransaction();
                }
                try {
                    for (T entity : entities) {
                        insert(db, entity, autoId);
                    }
                    if (inTransaction) {
                        db.setTransactionSuccessful();
                    }
                } finally {
                    if (inTransaction) {
                        db.endTransaction();
                    }
                }
            } finally {
                dbHelper.close();
            }
        }
    }

    @Override
    public int update(T entity) {
        return update(entity, null, null, null);
    }

    @Override
    public int update(T entity, Class<?> idType) {
        return update(entity, idType, null, null);
    }

    @Override
    public int update(T entity, Class<?> idType, String whereClause, String[] whereArgs) {
        ContentValues values = table.toValues(entity, false);
        if (whereClause == null) {
            whereClause = table.idColumn + "=?";
            whereArgs = new String[] { String.valueOf(table.getId(entity)) };
        }
        synchronized (LOCK) {
            try {
                return dbHelper.getWritableDatabase().update(table.tableName, values, whereClause,
                        whereArgs);
            } finally {
                dbHelper.close();
            }
        }
    }

    @Override
    public int delete(Object id, String whereClause, String[] whereArgs) {
        if (id != null) {
            whereClause = table.idColumn + "=?";
            whereArgs = new String[] { String.valueOf(id) };
        }
        synchronized (LOCK) {
            try {
                return dbHelper.getWritableDatabase().delete(table.tableName, whereClause, whereArgs);
            } finally {
                dbHelper.close();
            }
        }
    }

    private long insert(SQLiteDatabase db, T entity, boolean autoId) {
        long rowId = db.insert(table.tableName, null, table.toValues(entity, !autoId));
        if (autoId && rowId != -1 && table.isNumericId()) {
            table.setId(entity, rowId);
        }
        return rowId;
    }

    private List<T> read(Cursor cursor, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(table.fromCursor(cursor, type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
