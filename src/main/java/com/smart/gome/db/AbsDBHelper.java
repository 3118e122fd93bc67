/*
 * Provides a base for SQLite storage in which public fields of model classes map to table columns
 * by reflection, plus a key/value Configuration table. A subclass supplies its own create, insert
 * and drop scripts. The inner open helper runs them alongside the built-in Configuration scripts,
 * reaching the subclass through a proxy that reads the shared static instance. Queries build
 * objects from cursor rows by field order. Saves and deletes derive the table name from the class
 * name and run inside transactions opened with beginDBTransaction and closed with
 * endDBTransaction.
 */
package com.smart.gome.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsDBHelper {

	private static final String TAG = "AbsDBHelper";
	/**
	 * Gates the Begin/End debug logs written by logMethodBegin and logMethodEnd.
	 */
	private static boolean DEBUG = true;

	public static final String TABLE_CONFIGURATION = "Configuration";
	/**
	 * Shared singleton slot. The script proxy reads it whenever the open helper asks for scripts,
	 * so the subclass scripts come from whatever object is stored here at that moment.
	 */
	protected static volatile AbsDBHelper instance;

	protected DatabaseHelper mDBHelper;

	/**
	 * Forwards each script request to the static instance at call time rather than to this object,
	 * so the nested static helper can reach subclass scripts without holding the outer class.
	 */
	private IDBTableScript dbTableScriptProxy = new IDBTableScript() {

		@Override
		public String[] getInsertDataScript() {
			return instance.getInsertDataScript();
		}

		@Override
		public String[] getCreateDBScript() {
			return instance.getCreateDBScript();
		}

		@Override
		public String[] getDropDBScript() {
			return instance.getDropDBScript();
		}
	};

	protected AbsDBHelper(Context context) {

		try {
			mDBHelper = new DatabaseHelper(context, dbTableScriptProxy);
			// Writing a config value forces the database to open, which runs onCreate or
			// onUpgrade; any failure there is caught below and the helper is rebuilt.
			setConfigValue("CheckDB", "OK");
		} catch (Exception e) {
			// 数据库校验失败
			mDBHelper.close();
			mDBHelper = new DatabaseHelper(context, dbTableScriptProxy);
		}
	}

	private interface IDBTableScript {
		public abstract String[] getCreateDBScript();

		public abstract String[] getInsertDataScript();

		public abstract String[] getDropDBScript();
	}

	/**
	 * Fixed file name and version: raising DATABASE_VERSION makes the platform call onUpgrade on
	 * the next open, which rebuilds every table.
	 */
	protected static class DatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "AbsDBHelper.db";
		private static final int DATABASE_VERSION = 2;

		private static final String CREATE_DB_SQLS[] = {
				"CREATE TABLE IF NOT EXISTS [Configuration] ("
						+ "  [key] TEXT NOT NULL, "
						+ "  [value] TEXT, "
						+ "  CONSTRAINT [] PRIMARY KEY ([key])" + ");", };

		private static final String DROP_DB_SQLS[] = {
				"DROP TABLE IF EXISTS Configuration;", };

		private static final String INSERT_DATA_SQLS[] = {
				"insert into [Configuration] values('company', 'Examplesoft');", };

		private IDBTableScript dbTableScript;

		public DatabaseHelper(Context context, IDBTableScript dbTableScript) {

			/**
			 * create a sqlitedatabase
			 * 第一个参数：Context
			 * 第二个参数：数据库名字
			 * 第三个参数：允许我们在查询数据的时候返回一个自定义的Cursor，一般传入的都是NULL
			 * 第四个参数：表示目前库的版本号（用于对库进行升级）
			 */
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.dbTableScript = dbTableScript;
		}

		/**
		 * 实现创建数据表及插入初始化数据
		 * Called when the database is created for the first time. This is where
		 * the creation of tables and the initial population of the tables
		 * should happen.
		 * 
		 * @param db
		 *            The database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Order matters: base tables are created first, then subclass tables, then base rows,
			// then subclass rows, so inserts always find their tables. A subclass script that
			// repeats CREATE TABLE IF NOT EXISTS for Configuration does nothing here.
			logMethodBegin("onCreate");

			for (String sql : CREATE_DB_SQLS) {
				db.execSQL(sql);
			}

			String[] sqls = dbTableScript.getCreateDBScript();
			for (String sql : sqls) {
				db.execSQL(sql);
			}

			for (String sql : INSERT_DATA_SQLS) {
				db.execSQL(sql);
			}

			String[] sqls2 = dbTableScript.getInsertDataScript();
			for (String sql : sqls2) {
				db.execSQL(sql);
			}
			logMethodEnd("onCreate");
		}

		/**
		 * Called when the database needs to be upgraded. The implementation
		 * should use this method to drop tables, add tables, or do anything
		 * else it needs to upgrade to the new schema version.
		 * 
		 * <p>
		 * This method executes within a transaction. If an exception is thrown,
		 * all changes will automatically be rolled back.
		 * </p>
		 * 
		 * @param db
		 *            The database.
		 * @param oldVersion
		 *            The old database version.
		 * @param newVersion
		 *            The new database version.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			logMethodBegin("onUpgrade");

			int version = oldVersion;
			switch (version) {
			// Any old version other than the current one is handled destructively. For example,
			// moving from 1 to 2 drops Configuration and the subclass tables, then recreates them
			// through onCreate, losing stored rows.
			case DATABASE_VERSION:
				// 升级完毕
				break;
			default:
				for (String sql : DROP_DB_SQLS) {
					db.execSQL(sql);
				}

				String[] sqls = dbTableScript.getDropDBScript();
				for (String sql : sqls) {
					db.execSQL(sql);
				}

				onCreate(db);
				break;
			}
			logMethodEnd("onUpgrade");
		}

	}

	public abstract String[] getCreateDBScript();

	public abstract String[] getInsertDataScript();

	public abstract String[] getDropDBScript();

	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// newVersion > oldVersion时调用onUpgrade方法
		return db;
	}

	public void beginDBTransaction(SQLiteDatabase db) {
		// Makes at most two attempts. If the passed database is null or closed, a writable one is
		// fetched again. If both attempts throw, the method returns without an open transaction
		// and without reporting an error.
		int tryCount = 0;
		while (tryCount < 2) {
			try {
				if (db == null || !db.isOpen()) {
					db = mDBHelper.getWritableDatabase();
				}
				db.beginTransaction();
				break;
			} catch (Exception e) {
				e.printStackTrace();
				if (db != null && !db.isOpen()) {
					db.close();
				}
				db = null;
				tryCount++;
			}
		}
	}

	public void endDBTransaction(SQLiteDatabase db) {
		// Ends the transaction only on an open database and swallows any failure. The outcome is
		// commit or rollback depending on whether setTransactionSuccessful was called earlier.
		try {
			if (db != null && db.isOpen()) {
				db.endTransaction();
			} else {
				Log.w(TAG, "endDBTransaction db is null/not Open");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing the open helper closes any database it handed out. Later calls reopen it through
	 * getReadableDatabase or getWritableDatabase.
	 */
	public synchronized void closeDB() {
		logMethodBegin("closeDB");
		// 关闭DBhelper，自动关闭相关联的sqlitedatabase
		mDBHelper.close();
		logMethodEnd("closeDB");
	}

	/**
	 * 查询单条表数据
	 */
	public <T> T queryOneDBData(Class<T> localClass, String selection,
			String... selectionArgs) {
		// Returns the first row in the default query order, or null when nothing matches.
		T ret = null;
		List<T> dataList = null;
		// 获取到该表的所有数据
		dataList = queryDBDataOrder(localClass, null, selection, selectionArgs);
		// 如果数据存在，检查数据长度
		if (dataList != null) {
			if (dataList.size() > 0)
				ret = dataList.get(0);
		}
		return ret;
	}

	public <T> T queryOneDBDataOrder(Class<T> localClass, String orderCols,
			String selection, String... selectionArgs) {
		// Same as queryOneDBData but with an ORDER BY. Passing a column with DESC makes this the
		// row with the highest value.
		T ret = null;
		List<T> dataList = null;
		dataList = queryDBDataOrder(localClass, orderCols, selection,
				selectionArgs);
		if (dataList != null) {
			if (dataList.size() > 0) {
				ret = dataList.get(0);
			}
		}
		return ret;
	}

	public <T> List<T> queryDBData(Class<T> localClass, String selection,
			String... selectionArgs) {
		return queryDBDataOrder(localClass, null, selection, selectionArgs);
	}

	public <T> List<T> queryDBDataOrder(Class<T> localClass,
			String orderCols, String selection, String... selectionArgs) {

		return queryDBOrderByData(localClass, orderCols, selection, selectionArgs);

	}

	public <T> List<T> queryDBDataLimitOrder(Class<T> localClass,
			String orderCols, String limit, String selection,
			String... selectionArgs) {

		return queryDBLimitOrderByData(localClass, orderCols, limit, selection,
				selectionArgs);

	}

	public <T> List<T> queryDBOrderByData(Class<T> localClass, String orederBy,
			String selection, String... selectionArgs) {
		// An empty limit is passed here, meaning no row limit is requested.
		return queryDBLimitOrderByData(localClass, orederBy, "", selection,
				selectionArgs);
	}

	public <T> List<T> queryDBLimitOrderByData(Class<T> localClass,
			String orederBy, String limit, String selection,
			String... selectionArgs) {
		List<T> dataList = new ArrayList<T>();

		SQLiteDatabase db = mDBHelper.getReadableDatabase();

		// Only public fields, including inherited ones, are considered. getDBModleInfo keeps the
		// supported types in declaration order, so column i and fieldList entry i always refer to
		// the same field.
		Field[] fields = localClass.getFields();
		List<Field> fieldList = new ArrayList<Field>();
		List<String> fieldNameList = new ArrayList<String>();

		getDBModleInfo(fields, fieldList, fieldNameList);

		SelectionBuilder builder = new SelectionBuilder();

		String tableName = localClass.getSimpleName();

		// Table name is the simple class name with a leading "DB" removed, e.g. DBDevice maps to
		// table Device.
		if (tableName.startsWith("DB")) {
			tableName = tableName.substring(2);
		}
		final String[] columns = fieldNameList.toArray(new String[fieldNameList
				.size()]);
		Cursor cursor = null;

		builder.table(tableName).where(selection, selectionArgs);
		cursor = builder.query(db, columns, "", "", orederBy, limit);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				try {
					// Each result class needs an accessible no-argument constructor. If it or any
					// field assignment throws, reading stops and the rows built so far are
					// returned.
					T itemObject = localClass.newInstance();

					for (int i = 0; i < columns.length; i++) {
						Field fieldItem = fieldList.get(i);
						Class<?> fieldItemType = fieldItem.getType();
						if (fieldItemType.equals(String.class)) {
							fieldItem.set(itemObject, cursor.getString(i));
						} else if (fieldItemType.equals(int.class)) {
							fieldItem.setInt(itemObject, cursor.getInt(i));
						} else if (fieldItemType.equals(Integer.class)) {
							fieldItem.set(itemObject, cursor.getInt(i));
						} else if (fieldItemType.equals(long.class)) {
							fieldItem.setLong(itemObject, cursor.getLong(i));
						} else if (fieldItemType.equals(Long.class)) {
							fieldItem.set(itemObject, cursor.getLong(i));
						} else if (fieldItemType.equals(double.class)) {
							fieldItem.setDouble(itemObject, cursor.getDouble(i));
						} else if (fieldItemType.equals(Double.class)) {
							fieldItem.set(itemObject, cursor.getDouble(i));
						} else if (fieldItemType.equals(boolean.class)) {
							fieldItem.setBoolean(itemObject,
									cursor.getInt(i) != 0);
						} else if (fieldItemType.equals(Boolean.class)) {
							// The Boolean wrapper reads as true when the column holds a nonzero
							// integer or the text "true" in any case. This matches the toString
							// text that dbModleToContentValues stores for wrappers.
							fieldItem
									.set(itemObject, cursor.getInt(i) != 0
											|| "true".equalsIgnoreCase(cursor.getString(i)));
						}
					}

					dataList.add(itemObject);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}

			cursor.close();
		}

		return dataList;
	}

	public <T> long saveDBData(T data) {
		long count = 0;
		// A null item saves nothing and returns 0; otherwise it delegates as a one-element list.
		if (data != null) {
			ArrayList<T> list = new ArrayList<T>();
			list.add(data);
			count = saveDBData(list);
		}
		return count;
	}

	public <T> long saveDBData(List<T> data) {
		long count = 0;
		if (data != null && data.size() > 0) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			@SuppressWarnings("unchecked")
			Class<? extends Object> localClass = data.get(0).getClass();
			Field[] fields = localClass.getFields();
			List<Field> fieldList = new ArrayList<Field>();
			List<String> fieldNameList = new ArrayList<String>();
			getDBModleInfo(fields, fieldList, fieldNameList);

			String tableName = localClass.getSimpleName();
			if (tableName.startsWith("DB")) {
				tableName = tableName.substring(2);
			}

			try {
				beginDBTransaction(db);
				for (Object o : data) {
					ContentValues initialValues = dbModleToContentValues(o,
							fieldList);
					// replace performs INSERT OR REPLACE, so a row with an existing primary key is
					// overwritten. Only calls that did not return -1 are counted.
					long replaceCount = db.replace(tableName, null,
							initialValues);
					if (replaceCount != -1) {
						count++;
					}
				}
				db.setTransactionSuccessful();
			} finally {
				endDBTransaction(db);
			}
		}
		return count;
	}

	public <T> long deleteDBData(List<T> data) {
		long count = 0;
		if (data != null && data.size() > 0) {
			@SuppressWarnings("unchecked")
			Class<? extends Object> localClass = data.get(0).getClass();
			SQLiteDatabase db = mDBHelper.getWritableDatabase();

			String tableName = localClass.getSimpleName();
			if (tableName.startsWith("DB")) {
				tableName = tableName.substring(2);
			}

			// Reads the table schema to find its primary-key columns (pk greater than 0). Each one
			// becomes a "name = ?" term joined by AND and is matched to a public field of the same
			// name.
			Cursor c = db.rawQuery("pragma table_info ('" + tableName + "');",
					null);
			int nameIndex = c.getColumnIndex("name");
			int pkIndex = c.getColumnIndex("pk");

			final StringBuffer whereClauseBuffer = new StringBuffer();
			final List<String> whereArgs = new ArrayList<String>();
			final List<Field> pkFieldList = new ArrayList<Field>();

			while (c.moveToNext()) {
				if (c.getInt(pkIndex) > 0) {
					if (whereClauseBuffer.length() > 0) {
						whereClauseBuffer.append(" AND ");
					}
					whereClauseBuffer.append(c.getString(nameIndex)).append(
							" = ?");

					try {
						pkFieldList.add(localClass
								.getField(c.getString(nameIndex)));
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			}

			c.close();

			final String whereClause = whereClauseBuffer.toString();
			// A table without a primary key deletes nothing and returns 0.
			if (whereClause.length() == 0) {
				return count;
			}
			try {
				beginDBTransaction(db);
				for (Object itemObject : data) {
					// 每条数据使用各自的主键参数
					whereArgs.clear();
					for (Field fieldItem : pkFieldList) {
						Class<?> fieldItemType = fieldItem.getType();
						if (fieldItemType.equals(String.class)) {
							whereArgs.add(fieldItem.get(itemObject).toString());
						} else if (fieldItemType.equals(int.class)
								|| fieldItemType.equals(Integer.class)) {
							whereArgs.add(String.valueOf(fieldItem.get(itemObject)));
						} else if (fieldItemType.equals(long.class)
								|| fieldItemType.equals(Long.class)) {
							whereArgs.add(String.valueOf(fieldItem.get(itemObject)));
						} else if (fieldItemType.equals(double.class)
								|| fieldItemType.equals(Double.class)) {
							whereArgs.add(String.valueOf(fieldItem.get(itemObject)));
						} else if (fieldItemType.equals(boolean.class)
								|| fieldItemType.equals(Boolean.class)) {
							// Primitive booleans are bound as "1" or "0", matching how they are
							// saved. A Boolean wrapper is bound as its text "true" or "false".
							whereArgs.add(fieldItemType.equals(Boolean.class) ? fieldItem
									.get(itemObject).toString() : String.valueOf(fieldItem
									.getBoolean(itemObject) ? 1 : 0));
						}
					}
					int deleteCount = db
							.delete(tableName, whereClause,
									whereArgs.toArray(new String[whereArgs
											.size()]));
					count += deleteCount;
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the count resets to 0. setTransactionSuccessful is skipped, so
				// endDBTransaction rolls back the deletes already made.
				count = 0;
			} finally {
				endDBTransaction(db);
			}
		}
		return count;
	}

	public static class ConfigurationCols {
		public static final String KEY = "key";
		public static final String VALUE = "value";
	}

	public String getConfigValue(String key) {
		logMethodBegin("getConfigValue");

		String value = null;
		// A null or empty key, or a key with no row, yields null.
		if (key != null && !key.isEmpty()) {
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
			// 查询表中是否已经存在该数据
			Cursor cursor = db.rawQuery("SELECT value FROM "
					+ AbsDBHelper.TABLE_CONFIGURATION + " WHERE key = ?",
					new String[] { key });
			// 如果数据已经存在，则读取数据
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getString(0);
				}
				cursor.close();
			}

		}

		logMethodEnd("getConfigValue");
		return value;
	}

	public Integer getConfigIntegerValue(String key, Integer def) {
		Integer retValue = def;
		String value = getConfigValue(key);
		// Both a missing key and the empty string stored for a null value fall back to def.
		// Non-numeric text throws NumberFormatException.
		if (!TextUtils.isEmpty(value)) {
			retValue = Integer.valueOf(value);
		}
		return retValue;
	}

	public Long getConfigLongValue(String key, Long def) {
		Long retValue = def;
		String value = getConfigValue(key);
		if (!TextUtils.isEmpty(value)) {
			retValue = Long.valueOf(value);
		}
		return retValue;
	}

	/**
	 * Despite the name, this overload parses the stored text as a Double.
	 */
	public Double getConfigLongValue(String key, Double def) {
		Double retValue = def;
		String value = getConfigValue(key);
		if (!TextUtils.isEmpty(value)) {
			retValue = Double.valueOf(value);
		}
		return retValue;
	}

	public Boolean getConfigBooleanValue(String key, Boolean def) {
		Boolean retValue = def;
		String value = getConfigValue(key);
		if (!TextUtils.isEmpty(value)) {
			// Any text other than "true" in any case gives false; for example "1" returns false.
			retValue = Boolean.valueOf(value);
		}
		return retValue;
	}

	public synchronized void setConfigValue(String key, String value) {
		logMethodBegin("setConfigValue");
		if (key != null && !key.isEmpty()) {
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			try {
				beginDBTransaction(db);

				// 表中更新数据
				db.execSQL(
						"REPLACE INTO "
								+ AbsDBHelper.TABLE_CONFIGURATION
								+ " ("
								+ AbsDBHelper.ConfigurationCols.KEY
								+ ", "
								+ AbsDBHelper.ConfigurationCols.VALUE
								+ ") VALUES(?, ?);",
						new Object[] { key, value });

				db.setTransactionSuccessful();
			} finally {
				endDBTransaction(db);
			}

		}
		logMethodEnd("setConfigValue");
	}

	public void setConfigValue(String key, Integer value) {
		// Null is stored as the empty string, which the typed getters treat as absent and answer
		// with their default.
		setConfigValue(key, value == null ? "" : value.toString());
	}

	public void setConfigValue(String key, Long value) {
		setConfigValue(key, value == null ? "" : value.toString());
	}

	public void setConfigValue(String key, Double value) {
		setConfigValue(key, value == null ? "" : value.toString());
	}

	public void setConfigValue(String key, Boolean value) {
		setConfigValue(key, value == null ? "" : value.toString());
	}

	/**
	 * Fills two parallel lists: the supported fields and their bracket-quoted column names, e.g.
	 * field key becomes "[key]". Brackets let names that are SQL keywords be used as columns.
	 */
	private void getDBModleInfo(Field[] fields, List<Field> fieldList,
			List<String> fieldNameList) {
		for (Field field : fields) {
			Class<?> fieldType = field.getType();
			if (fieldType.equals(Integer.class) || fieldType.equals(int.class)
					|| fieldType.equals(Long.class)
					|| fieldType.equals(long.class)
					|| fieldType.equals(Double.class)
					|| fieldType.equals(double.class)
					|| fieldType.equals(Boolean.class)
					|| fieldType.equals(boolean.class)
					|| fieldType.equals(String.class)) {
				fieldList.add(field);
				fieldNameList.add("[" + field.getName() + "]");
			}
		}
	}

	private <T> ContentValues dbModleToContentValues(T modle,
			List<Field> fieldList) {
		ContentValues initialValues = new ContentValues();
		for (Field fieldItem : fieldList) {
			Class<?> fieldItemType = fieldItem.getType();

			try {
				// A field named updateTime is always overwritten with the current time in
				// milliseconds, whatever the model holds.
				if (fieldItem.getName().equals("updateTime")) {
					initialValues.put("[updateTime]",
							System.currentTimeMillis());
				} else {
					String dbFieldName = "[" + fieldItem.getName() + "]";
					// Wrapper and String values are stored as their toString text, and null
					// becomes SQL NULL. Primitives are stored as numbers, with boolean as 1 or 0.
					if (fieldItemType.equals(String.class)
							|| fieldItemType.equals(Integer.class)
							|| fieldItemType.equals(Long.class)
							|| fieldItemType.equals(Double.class)
							|| fieldItemType.equals(Boolean.class)) {
						if (fieldItem.get(modle) != null) {
							initialValues.put(dbFieldName, fieldItem.get(modle)
									.toString());
						} else {
							initialValues.putNull(dbFieldName);
						}
					} else if (fieldItemType.equals(int.class)) {
						initialValues.put(dbFieldName,
								fieldItem.getInt(modle));
					} else if (fieldItemType.equals(long.class)) {
						initialValues.put(dbFieldName,
								fieldItem.getLong(modle));
					} else if (fieldItemType.equals(double.class)) {
						initialValues.put(dbFieldName,
								fieldItem.getDouble(modle));
					} else if (fieldItemType.equals(boolean.class)) {
						initialValues.put(dbFieldName,
								fieldItem.getBoolean(modle) ? 1 : 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return initialValues;
	}

	private static void logMethodBegin(String methodName) {
		if (DEBUG) {
			Log.d(TAG, String.format("Begin %s.", methodName));
		}
	}

	private static void logMethodEnd(String methodName) {
		if (DEBUG) {
			Log.d(TAG, String.format("End %s.", methodName));
		}
	}

}
