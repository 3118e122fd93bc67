/*
 * Keeps the per-user records of smart body scales through ElectronBalanceInfoDAOImpl: list and
 * delete by user name, insert one record, or delete every record. Each method builds its own DAO
 * from the weakly held Context and binds the user name into the '?' of its where clause.
 */
package com.smart.gome.controller.device;

import android.content.Context;

import com.cyroza.dao.device.impl.ElectronBalanceInfoDAOImpl;
import com.cyroza.vo.device.ElectronBalanceInfoVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能说明：智能电子身材秤设备控制器
 */
public class ElectronBalanceController extends BaseController {
    private WeakReference<Context> mContext;

    /**
     * Only a weak reference to the Context is kept; methods read it back with get() each time they
     * build a DAO.
     */
    public ElectronBalanceController(Context context){
        this.mContext = new WeakReference<Context>(context);
    }

    /**
     * 根据用户名获取用户的智能电子身材秤设备的列表
     *
     * @param userName
     * @return
     */
    public List<ElectronBalanceInfoVO> getList(String userName) {
        ElectronBalanceInfoDAOImpl eBalanceDAO = new ElectronBalanceInfoDAOImpl(mContext.get());
        String whereClause = " userName=?";
        String whereArgs[] = new String[]{userName};
        List<ElectronBalanceInfoVO> balanceList = eBalanceDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return balanceList;
    }

    /**
     * 插入智能电子身材秤设备的详细信息
     *
     * @param mElectronBalanceInfoVO
     */
    public void insertInfo(ElectronBalanceInfoVO mElectronBalanceInfoVO) {
        ElectronBalanceInfoDAOImpl eDAO = new ElectronBalanceInfoDAOImpl(mContext.get());
        eDAO.insert(mElectronBalanceInfoVO, true);
    }

    /**
     * 删除指定用户身材秤设备的信息
     *
     * @param userName 用户名
     */
    public void deleteAllInfo(String userName) {
        ElectronBalanceInfoDAOImpl eBalanceDAO = new ElectronBalanceInfoDAOImpl(mContext.get());
        String whereClause = " userName=?";
        String whereArgs[] = new String[]{userName};
        eBalanceDAO.delete(null, whereClause, whereArgs);
    }

    /**
     * 删除所有智能电子身材秤设备的信息
     */
    public void deleteAll() {
        ElectronBalanceInfoDAOImpl eBalanceDAO = new ElectronBalanceInfoDAOImpl(mContext.get());
        // With no where clause or arguments the delete is not limited to one user, unlike
        // deleteAllInfo.
        eBalanceDAO.delete(null, null, null);
    }
}
