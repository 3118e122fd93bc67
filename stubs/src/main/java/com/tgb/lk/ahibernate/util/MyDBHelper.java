/*
 * Small replacement, written for this project, for the ahibernate ORM library (not available).
 * It maps annotated entity classes onto android.database.sqlite tables.
 */
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates and upgrades the tables of the given entity classes.
 * <ul>
 * <li>onCreate: creates the table of every class in clazz, then calls insertInitData.</li>
 * <li>onUpgrade: drops the tables of dropClazz; drops and recreates the tables of modifyClazz (their
 * rows are lost, so seed rows can be inserted again); adds the missing columns to the tables of
 * updateClazz; creates any missing table of clazz; then calls insertInitData.</li>
 * </ul>
 */
public class MyDBHelper extends SQLiteOpenHelper {

    private final Class<?>[] clazz;
    private final Class<?>[] modifyClazz;
    private final Class<?>[] updateClazz;
    private final Class<?>[] dropClazz;

    public MyDBHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion, Class<?>[] clazz, Class<?>[] modifyClazz, Class<?>[] updateClazz,
            Class<?>[] dropClazz) {
        super(context, databaseName, factory, databaseVersion);
        this.clazz = clazz;
        this.modifyClazz = modifyClazz;
        this.updateClazz = updateClazz;
        this.dropClazz = dropClazz;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (Class<?> c : clazz) {
            db.execSQL(new TableInfo(c).createSql());
        }
        insertInitData(db, modifyClazz);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (Class<?> c : dropClazz) {
            db.execSQL("DROP TABLE IF EXISTS " + new TableInfo(c).tableName);
        }
        for (Class<?> c : modifyClazz) {
            TableInfo info = new TableInfo(c);
            db.execSQL("DROP TABLE IF EXISTS " + info.tableName);
            db.execSQL(info.createSql());
        }
        List<Class<?>> modified = Arrays.asList(modifyClazz);
        for (Class<?> c : updateClazz) {
            if (!modified.contains(c)) {
                addMissingColumns(db, new TableInfo(c));
            }
        }
        for (Class<?> c : clazz) {
            db.execSQL(new TableInfo(c).createSql());
        }
        insertInitData(db, modifyClazz);
    }

    /**
     * Inserts the initial rows of the given classes; empty here, subclasses override it.
     */
    public void insertInitData(SQLiteDatabase db, Class<?>[] modifyClazz) {
    }

    private void addMissingColumns(SQLiteDatabase db, TableInfo info) {
        Set<String> present = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + info.tableName + ")", null);
        try {
            while (cursor.moveToNext()) {
                present.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        if (present.isEmpty()) {
            return; // no table yet: onUpgrade creates it whole
        }
        for (int i = 0; i < info.fields.size(); i++) {
            String column = info.columns.get(i);
            if (!present.contains(column) && info.fields.get(i) != info.idField) {
                db.execSQL("ALTER TABLE " + info.tableName + " ADD COLUMN " + column + " "
                        + info.columnType(info.fields.get(i)));
            }
        }
    }
}
