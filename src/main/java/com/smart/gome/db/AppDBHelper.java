/*
 * Supplies the application's database scripts and a lazily built, process-wide helper that uses
 * the application context.
 */
package com.smart.gome.db;

import android.content.Context;

import com.smart.gome.base.EAApplication;

public class AppDBHelper extends AbsDBHelper {
    public static final String TABLE_XXX = "XXsxx";
    /**
     * Its Configuration definition matches the one the base class already creates, so on a fresh
     * database it is a no-op.
     */
    private static final String CREATE_DB_SQLS[] = {
            "CREATE TABLE IF NOT EXISTS [Configuration] ("
                    + "  [key] TEXT(128) NOT NULL, "
                    + "  [value] TEXT(1024), " + "  CONSTRAINT [] PRIMARY KEY ([key])"
                    + ");",

    };

    private static final String DROP_DB_SQLS[] = {
            "DROP TABLE IF EXISTS Configuration;", };

    private static final String INSERT_DATA_SQLS[] = {
    };



    private AppDBHelper(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. The result is kept in the
     * shared instance the script proxy reads.
     */
    public static synchronized AbsDBHelper getInstance() {
        if (instance != null) {
            return instance;
        }

        instance = new AppDBHelper(EAApplication.getApplication());
        return instance;
    }

	@Override
	public String[] getCreateDBScript() {
		return CREATE_DB_SQLS;
	}

	@Override
	public String[] getInsertDataScript() {
		return INSERT_DATA_SQLS;
	}

	@Override
	public String[] getDropDBScript() {
		return DROP_DB_SQLS;
	}

}
