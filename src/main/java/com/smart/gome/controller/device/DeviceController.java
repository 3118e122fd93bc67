/*
 * Stores and reads per-user device records through DeviceInfoDAOImpl, keyed by user name and
 * device ID. Every method builds its own DAO from the weakly held Context, so no DAO or query
 * state is kept between calls. Lookups and deletes bind their values into the '?' placeholders of
 * a where clause, and saveDeviceInfo goes through isDeviceExist and getDeviceInfo to choose
 * between update and insert.
 */
package com.smart.gome.controller.device;

import android.content.Context;

import com.cyroza.dao.device.impl.DeviceInfoDAOImpl;
import com.cyroza.vo.device.DeviceInfoVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 设备信息的控制器
 */
public class DeviceController extends BaseController {
    /**
     * 弱引用的上下文
     */
    private WeakReference<Context> mContext;

    /**
     * 构造函数
     * @param context
     */
    public DeviceController(Context context){
        // Held weakly, so this controller alone does not keep the Context reachable; each method
        // reads it back with get() when it builds a DAO.
        this.mContext = new WeakReference<Context>(context);
    }

    /**
     * 获取当前登陆的用户拥有的设备列表
     * @param userName 用户名
     * @return 设备列表
     */
    public List<DeviceInfoVO> getDeviceList(String userName){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        String whereClause = " userName=?";
        String whereArgs[] = new String[]{userName};
        // Each '?' in the where clause takes the value at the same position in whereArgs, here
        // just the user name.
        List<DeviceInfoVO> mDeviceList = deviceInfoDAO.find(null,whereClause,whereArgs,null,null,null,null);
        return mDeviceList;
    }

    /**
     * 根据用户名和设备ID获取设备信息
     * @param userName 用户名
     * @param did 设备ID
     * @return 设备信息
     */
    public DeviceInfoVO getDeviceInfo(String userName,String did){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        String whereClause = " userName=? and did=?";
        String whereArgs[] = new String[]{userName,did};
        List<DeviceInfoVO> mDeviceInfoVOList = deviceInfoDAO.find(null,whereClause,whereArgs,null,null,null,null);
        DeviceInfoVO mDeviceInfoVO = null;
        // Guards both a null and an empty result; when several rows match, only the first is
        // returned.
        if(mDeviceInfoVOList != null && mDeviceInfoVOList.size() > 0 ){
            mDeviceInfoVO = mDeviceInfoVOList.get(0);
        }
        return mDeviceInfoVO;
    }

    /**
     * 判断设备是否存在
     * @param userName 用户名
     * @param did 设备ID
     * @return true 设备存在，false 设备不存在
     */
    public boolean isDeviceExist(String userName,String did){
        DeviceInfoVO mDeviceInfoVO = getDeviceInfo(userName, did);
        return (mDeviceInfoVO != null);
    }

    /**
     * 保存设备信息
     * @param mDeviceInfoVO 设备信息
     */
    public void saveDeviceInfo(DeviceInfoVO mDeviceInfoVO){
        // The existence check uses the VO's own userName and did, so the VO must not be null; an
        // existing pair goes to updateInfo, any other is inserted.
        if(isDeviceExist(mDeviceInfoVO.getUserName(),mDeviceInfoVO.getDid())){
            updateInfo(mDeviceInfoVO);
        }else{
            DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
            deviceInfoDAO.insert(mDeviceInfoVO, true);
        }
    }

    /**
     * 修改自定义的设备信息
     * @param mDeviceInfoVO 设备信息
     */
    public void updateInfo(DeviceInfoVO mDeviceInfoVO){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        deviceInfoDAO.update(mDeviceInfoVO);
    }

    /**
     * 删除一个账号上的设备信息
     * @param userName 用户名
     * @param did 设备ID
     */
    public void deleteAllInfo(String userName,String did){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        String whereClause = " userName=? and did=?";
        String whereArgs[] = new String[]{userName,did};
        // Removes only this user's rows with this device ID; the single-argument overload removes
        // every device of the user.
        deviceInfoDAO.delete(null, whereClause, whereArgs);
    }

    /**
     * 删除一个账号上的所有设备信息
     * @param userName 用户名
     */
    public void deleteAllInfo(String userName){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        String whereClause = " userName=?";
        String whereArgs[] = new String[]{userName};
        deviceInfoDAO.delete(null, whereClause, whereArgs);
    }

    /**
     * 删除所有设备数据信息
     */
    public void deleteAll(){
        DeviceInfoDAOImpl deviceInfoDAO = new DeviceInfoDAOImpl(mContext.get());
        // No where clause and no arguments are given, so unlike the overloads the delete is not
        // narrowed to a user or device.
        deviceInfoDAO.delete(null, null, null);
    }
}
