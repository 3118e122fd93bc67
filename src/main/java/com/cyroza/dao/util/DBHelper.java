/*
 * Configures the app's SQLite database for the ORM base helper MyDBHelper, supplying the file
 * name, the schema version and the entity class lists. The static initializer fills
 * initInsertSqlMap once when the class loads. insertInitData later replays those statements for
 * whichever classes it is given. Each DAO implementation shown builds a new DBHelper over this
 * same configuration.
 */
package com.cyroza.dao.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.cyroza.vo.device.DeviceInfoVO;
import com.cyroza.vo.device.ElectronBalanceInfoVO;
import com.cyroza.vo.info.EAWifiInfo;
import com.cyroza.vo.json.push.PushInfoVO;
import com.cyroza.vo.model.ModelInfoVO;
import com.cyroza.vo.user.UserVO;
import com.tgb.lk.ahibernate.util.MyDBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends MyDBHelper {

	private final static String DBNAME = "smartGome.db";

	private final static int DBVERSION = 19;

	/**
	 * All seven entity classes used by the DAO implementations appear here; AbstractVO, used by
	 * CommonDaoImpl's default constructor, does not.
	 */
	private final static Class<?>[] clazz = { UserVO.class,
			DeviceTypeInfoVO.class, PushInfoVO.class, EAWifiInfo.class,
			ModelInfoVO.class, ElectronBalanceInfoVO.class,
			DeviceInfoVO.class };

	/**
	 * These arrays are forwarded unchanged, and their meaning is set by MyDBHelper. insertInitData
	 * only acts on classes that are keys of initInsertSqlMap, and ModelInfoVO is the only key, so
	 * seed rows are written only when an array containing ModelInfoVO is passed.
	 */
	private final static Class<?>[] modifyClazz = { ModelInfoVO.class,
			ElectronBalanceInfoVO.class, DeviceTypeInfoVO.class,
			UserVO.class };

	private final static Class<?>[] updateClazz = { ModelInfoVO.class,
			ElectronBalanceInfoVO.class, UserVO.class };

	/**
	 * Empty, so no entity class is listed for dropping.
	 */
	private final static Class<?>[] dropClazz = {  };
	/**
	 * Maps each entity class to raw INSERT statements that run in list order; it is filled only by
	 * the static block below.
	 */
	private final static HashMap<Class, List<String>> initInsertSqlMap = new HashMap<Class, List<String>>();

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz, modifyClazz, updateClazz, dropClazz);
	}

	static {
		// Thirteen t_model rows with explicit ids 1 to 13, spread over modelType 0 to 3. value
		// tracks operateName: 1 for the on label and 0 for the off label. dvid and isDelete start
		// at 0.
		List<String> tempList = new ArrayList<String>();
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (1,0, '智能灯', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (2,0, '插排', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (3,0, '空调', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (4,0, '智能门磁设防模式', '关闭', 0, 0, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (5,1, '智能灯', '关闭', 0, 0, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (6,1, '空调', '关闭', 0, 0, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (7,1, '智能门磁设防模式', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (8,1, '插排', '关闭', 0, 0, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (9,2, '智能灯', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (10,2, '音响', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (11,3, '插排', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (12,3, '净化器', '开启', 0, 1, 0)");
		tempList.add("INSERT INTO t_model('id','modelType','applianceName','operateName','dvid','value','isDelete') VALUES (13,3, '空调', '开启', 0, 1, 0)");
		initInsertSqlMap.put(ModelInfoVO.class, tempList);
	}

	/**
	 * Classes with no seed entry are skipped. A failing statement makes execSQL throw SQLException
	 * out of the loop, so the statements after it do not run.
	 */
	@Override
	public void insertInitData(SQLiteDatabase db, Class<?>[] modifyClazz) {
		for (Class<?> clazz : modifyClazz) {
			if(initInsertSqlMap.containsKey(clazz)) {
				execute(db, initInsertSqlMap.get(clazz));
			}
		}
	}

	private void execute(SQLiteDatabase db, List<String> sqlList) {
		for (String sql : sqlList) {
			db.execSQL(sql);
		}
	}
}
