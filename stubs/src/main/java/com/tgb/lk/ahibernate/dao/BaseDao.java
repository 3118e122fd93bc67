/*
 * Small replacement, written for this project, for the ahibernate ORM library (not available).
 * It maps annotated entity classes onto android.database.sqlite tables.
 */
package com.tgb.lk.ahibernate.dao;

import java.util.List;

/**
 * Operations on the table of one entity class T.
 */
public interface BaseDao<T> {

    /**
     * Like SQLiteDatabase.query on the entity table; null columns means all. Never returns null.
     */
    List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit);

    /**
     * First row where every column equals the value at the same position, or null.
     */
    T getByColumn(String[] columns, String[] values, Class<T> clazz);

    /**
     * The row with this primary key, or null.
     */
    T get(Object id);

    /**
     * Same as insert(entity, true).
     */
    long insert(T entity);

    /**
     * Returns the new row id, or -1 on failure. With autoId the id column is left to the database
     * and the generated id is written back to the entity; otherwise the entity's id is stored.
     */
    long insert(T entity, boolean autoId);

    /**
     * Inserts each entity as insert(entity, autoId); inTransaction runs them in one transaction.
     */
    void insert(List<T> entities, boolean autoId, boolean inTransaction);

    /**
     * Writes every mapped column except the id to the row with the entity's id.
     */
    int update(T entity);

    /**
     * As update(entity); idType names the type of the id (String.class for a text key).
     */
    int update(T entity, Class<?> idType);

    /**
     * Writes every mapped column except the id to the rows matching whereClause, or to the row
     * with the entity's id when whereClause is null. Returns the number of rows changed.
     */
    int update(T entity, Class<?> idType, String whereClause, String[] whereArgs);

    /**
     * Deletes the row with this id, or, when id is null, the rows matching whereClause (all rows
     * when it is null too). Returns the number of rows deleted.
     */
    int delete(Object id, String whereClause, String[] whereArgs);
}
