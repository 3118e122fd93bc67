/*
 * Reads and updates scene records through ModelInfoDAOImpl, filtered by scene type and optionally
 * by the isDelete flag. Integers are turned into text before binding, e.g. type 3 becomes "3".
 * Each call builds its own DAO from the weakly held Context.
 */
package com.smart.gome.controller.model;

import android.content.Context;

import com.cyroza.dao.model.impl.ModelInfoDAOImpl;
import com.cyroza.vo.model.ModelInfoVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;
import java.util.List;

public class ModelControl extends BaseController {

    private WeakReference<Context> mContext;

    /**
     * 构造函数
     * @param context
     */
    public ModelControl(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    /**
     * Returns every scene of the given type whatever its isDelete value; the two-argument overload
     * also filters on that flag.
     */
    public List<ModelInfoVO> getModelTypeList(int type) {
        ModelInfoDAOImpl mModelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        String whereClause = " modelType=?";
        String whereArgs[] = new String[]{type + ""};
        List<ModelInfoVO> mModelInfoVOList = mModelInfoDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mModelInfoVOList;
    }

    /**
     * 根据场景类型和删除标记查询场景信息
     * @param type 场景类型
     * @param isDelete 删除标记（isDelete）
     * @return
     */
    public List<ModelInfoVO> getModelTypeList(int type,int isDelete) {
        ModelInfoDAOImpl mModelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        String whereClause = " modelType=? and isDelete=?";
        String whereArgs[] = new String[]{type+"", isDelete + ""};
        List<ModelInfoVO> mModelInfoVOList = mModelInfoDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mModelInfoVOList;
    }
    /**
     * 更新场景信息
     *
     * @param mModelInfoVO  封装着场景的信息
     */
    public void updateModel(ModelInfoVO mModelInfoVO) {
        ModelInfoDAOImpl modelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        // The row is found by the VO's current modelType, applianceName and operateName, so these
        // three fields act as the key and must already hold the stored values; changing one makes
        // the update hit other rows or none.
        String whereClause = "modelType=? and applianceName=? and operateName=?";
        String whereArgs[] = new String[]{mModelInfoVO.getModelType()+"", mModelInfoVO.getApplianceName(),mModelInfoVO.getOperateName()};
        modelInfoDAO.update(mModelInfoVO, null, whereClause, whereArgs);
    }
}
