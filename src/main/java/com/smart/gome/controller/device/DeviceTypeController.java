/*
 * Maintains the table of device types, a hierarchy addressed by level, parent and code, through
 * DeviceTypeInfoDAOImpl. cleanAndInsert replaces the whole table, while the other methods are
 * read-only queries that bind level, turned into text, and other values into '?' placeholders, or
 * ask getByColumn for a single VO matched on column-value pairs. Each call builds a new DAO from
 * the weakly held Context.
 */
package com.smart.gome.controller.device;

import android.content.Context;

import com.cyroza.dao.device.impl.DeviceTypeInfoDAOImpl;
import com.cyroza.vo.base.DeviceTypeInfoVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 设备类型信息的控制器
 */
public class DeviceTypeController extends BaseController {

    private WeakReference<Context> mContext;
    /**
     * 构造函数
     * @param context
     */
    public DeviceTypeController(Context context) {
        this.mContext = new WeakReference<Context>(context);
    }

    /**
     * 更新设备表的数据，先删除数据再更新
     * @param mDeviceTypeInfoList 新的设备数据列表
     */
    public void cleanAndInsert(List<DeviceTypeInfoVO> mDeviceTypeInfoList){
        DeviceTypeInfoDAOImpl deviceDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        // Deleting first is what makes this a replacement: reversing the two steps would wipe the
        // rows just inserted.
        deviceDAO.delete(null,null,null);
        //将列表插入数据库
        deviceDAO.insert(mDeviceTypeInfoList,true, true);
    }

    /**
     * 获取某一层的设备类型列表
     * @param level
     * @return 设备列表
     */
    public List<DeviceTypeInfoVO> getDeviceTypeListByLevel(int level){
        DeviceTypeInfoDAOImpl deviceDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        String whereClause = " level=?";
        // The int becomes its decimal text for binding, e.g. level 2 gives the argument "2".
        String whereArgs [] = {level+""};
        List<DeviceTypeInfoVO> mDeviceTypeInfoList = deviceDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mDeviceTypeInfoList;
    }

    /**
     * 访问不同父节点下所属设备的列表
     * @param parentId 父节点ID
     * @return 子节点的设备数据列表
     */
    public List<DeviceTypeInfoVO> getDeviceTypeList(int level,String parentId){
        DeviceTypeInfoDAOImpl deviceDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        String whereClause = " level=? and parent=?";
        String whereArgs [] = {level+"",parentId};
        List<DeviceTypeInfoVO> mDeviceTypeInfoList = deviceDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mDeviceTypeInfoList;
    }

    /**
     * 模糊查询
     * @param code 查询条件，按原样作为 like 的参数
     * @return
     */
    public List<DeviceTypeInfoVO> getSearchDeviceList(int level,String code){
        DeviceTypeInfoDAOImpl deviceDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        String whereClause = " level=? and name like ?";
        // The code is bound unchanged, so no wildcards are added for the caller; a substring match
        // needs a value such as "%lamp%".
        String whereArgs [] = {level+"",code};
        List<DeviceTypeInfoVO> mDeviceTypeInfoList = deviceDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mDeviceTypeInfoList;
    }

    /**
     * Fetches a single device type by code alone, with columns and args paired by position as
     * getByColumn expects; the two-argument overload narrows the match by level as well.
     */
    public DeviceTypeInfoVO getDeviceType(String code){
        DeviceTypeInfoDAOImpl deviceTypeInfoDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        String columns [] = {"code"};
        String args [] = {code};
        DeviceTypeInfoVO vo = deviceTypeInfoDAO.getByColumn(columns, args, DeviceTypeInfoVO.class);
        return vo;
    }

    public DeviceTypeInfoVO getDeviceType(String code,int level){
        DeviceTypeInfoDAOImpl deviceTypeInfoDAO = new DeviceTypeInfoDAOImpl(mContext.get());
        // Columns and args pair up by position, so level stays first in both arrays and code stays
        // second.
        String columns [] = {"level","code"};
        String args [] = {level+"",code};
        DeviceTypeInfoVO vo = deviceTypeInfoDAO.getByColumn(columns, args, DeviceTypeInfoVO.class);
        return vo;
    }
}
