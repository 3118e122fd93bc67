/*
 * Small replacement, written for this project, for the ahibernate ORM library (not available).
 * It maps annotated entity classes onto android.database.sqlite tables.
 */
package com.tgb.lk.ahibernate.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The mapping of one entity class, read from its annotations: table name, id field and the
 * @Column fields of the class and its superclasses (superclass fields first).
 */
public class TableInfo {

    public final String tableName;
    /** The @Id field, or null when the class has none. */
    public final Field idField;
    public final String idColumn;
    public final List<Field> fields = new ArrayList<Field>();
    public final List<String> columns = new ArrayList<String>();

    public TableInfo(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        tableName = table != null ? table.name() : clazz.getSimpleName();
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        Field id = null;
        String idCol = null;
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                boolean isId = f.isAnnotationPresent(Id.class);
                if (column == null && !isId) {
                    continue;
                }
                f.setAccessible(true);
                String name = column != null ? column.name() : f.getName();
                fields.add(f);
                columns.add(name);
                if (isId) {
                    id = f;
                    idCol = name;
                }
            }
        }
        idField = id;
        idColumn = idCol;
    }

    /** CREATE TABLE IF NOT EXISTS statement for this mapping. */
    public String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        for (int i = 0; i < fields.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i)).append(' ').append(columnType(fields.get(i)));
        }
        return sql.append(')').toString();
    }

    /** SQL type of a column, with the primary key clause for the id. */
    public String columnType(Field f) {
        Class<?> t = f.getType();
        String type;
        if (t == String.class) {
            int length = f.isAnnotationPresent(Column.class) ? f.getAnnotation(Column.class).length() : 0;
            type = length > 0 ? "VARCHAR(" + length + ")" : "TEXT";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            type = "REAL";
        } else {
            type = "INTEGER";
        }
        if (f == idField) {
            type += isNumericId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
        }
        return type;
    }

    public boolean isNumericId() {
        return idField != null && idField.getType() != String.class;
    }

    /** The entity's id value, or null when there is no id field. */
    public Object getId(Object entity) {
        try {
            return idField == null ? null : idField.get(entity);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes a database-generated row id back into a numeric id field. */
    public void setId(Object entity, long rowId) {
        try {
            Class<?> t = idField.getType();
            if (t == int.class || t == Integer.class) {
                idField.set(entity, (int) rowId);
            } else if (t == long.class || t == Long.class) {
                idField.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Column values of an entity; the id column only when withId is true. */
    public ContentValues toValues(Object entity, boolean withId) {
        ContentValues values = new ContentValues();
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                if (f == idField && !withId) {
                    continue;
                }
                String name = columns.get(i);
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, ((Boolean) v) ? 1 : 0);
                } else if (v instanceof Integer) {
                    values.put(name, (Integer) v);
                } else if (v instanceof Long) {
                    values.put(name, (Long) v);
                } else if (v instanceof Float) {
                    values.put(name, (Float) v);
                } else if (v instanceof Double) {
                    values.put(name, (Double) v);
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Builds an entity of clazz from the current cursor row; columns not in the cursor stay unset. */
    public <T> T fromCursor(Cursor cursor, Class<T> clazz) {
        try {
            T entity = clazz.newInstance();
            for (int i = 0; i < fields.size(); i++) {
                int index = cursor.getColumnIndex(columns.get(i));
                if (index < 0) {
                    continue;
                }
                Field f = fields.get(i);
                Class<?> t = f.getType();
                boolean isNull = cursor.isNull(index);
                if (t == String.class) {
                    f.set(entity, cursor.getString(index));
                } else if (t == int.class) {
                    f.setInt(entity, cursor.getInt(index));
                } else if (t == long.class) {
                    f.setLong(entity, cursor.getLong(index));
                } else if (t == boolean.class) {
                    f.setBoolean(entity, cursor.getInt(index) != 0);
                } else if (t == float.class) {
                    f.setFloat(entity, cursor.getFloat(index));
                } else if (t == double.class) {
                    f.setDouble(entity, cursor.getDouble(index));
                } else if (isNull) {
                    f.set(entity, null);
                } else if (t == Integer.class) {
                    f.set(entity, cursor.getInt(index));
                } else if (t == Long.class) {
                    f.set(entity, cursor.getLong(index));
                } else if (t == Boolean.class) {
                    f.set(entity, cursor.getInt(index) != 0);
                } else if (t == Float.class) {
                    f.set(entity, cursor.getFloat(index));
                } else if (t == Double.class) {
                    f.set(entity, cursor.getDouble(index));
                }
            }
            return entity;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
