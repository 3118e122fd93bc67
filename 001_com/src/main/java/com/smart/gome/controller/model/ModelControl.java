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
        // This private field hides BaseController.mContext, and the weak reference may yield null.
        this.mContext = new WeakReference<>(context);
    }

    /**
     * Returns rows of this modelType whatever their isDelete value. The two-argument overload also
     * filters on isDelete.
     */
    public List<ModelInfoVO> getModelTypeList(int type) {
        ModelInfoDAOImpl mModelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        String whereClause = " modelType=?";
        String whereArgs[] = new String[]{type + ""};
        List<ModelInfoVO> mUserInfoVOList = mModelInfoDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mUserInfoVOList;
    }

    /**
     * 根据场景类型和删除标记查询场景信息
     * @param type 场景类型
     * @param id 删除标记（isDelete）
     * @return
     */
    public List<ModelInfoVO> getModelTypeList(int type,int id) {
        ModelInfoDAOImpl mModelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        String whereClause = " modelType=? and isDelete=?";
        // Both ints are bound as strings; for example, type 1 and flag 0 become "1" and "0".
        String whereArgs[] = new String[]{type+"", id + ""};
        List<ModelInfoVO> mUserInfoVOList = mModelInfoDAO.find(null, whereClause, whereArgs, null, null, null, null);
        return mUserInfoVOList;
    }
    /**
     * 更新场景信息
     *
     * @param mModelInfoDAO  封装着场景的信息
     */
    public void updateUser(ModelInfoVO mModelInfoDAO) {
        ModelInfoDAOImpl modelInfoDAO = new ModelInfoDAOImpl(mContext.get());
        // Rows are matched on modelType, applianceName and operateName together, and every row
        // sharing all three is updated.
        String whereClause = "modelType=? and applianceName=? and operateName=?";
        String whereArgs[] = new String[]{mModelInfoDAO.getModelType()+"", mModelInfoDAO.getApplianceName(),mModelInfoDAO.getOperateName()};
        modelInfoDAO.update(mModelInfoDAO, null, whereClause, whereArgs);
    }
}
