/*
 * Stores and reads push messages per user through PushInfoDAOImpl: insert one message, list a
 * user's messages, or delete them. Each call builds its own DAO from the weakly held Context, and
 * the user name is bound into the '?' of a username where clause.
 */
package com.smart.gome.controller.push;

import android.content.Context;

import com.cyroza.dao.push.impl.PushInfoDAOImpl;
import com.cyroza.vo.json.push.PushInfoVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 功能说明： 推送信息的控制器
 */
public class PushInfoController extends BaseController {
    private WeakReference<Context> mContext;

    /**
     * 构造函数
     * @param context
     */
    public PushInfoController(Context context){
        this.mContext = new WeakReference<>(context);
    }

    /**
     * 保存推送信息
     * @param mPushInfoVO
     */
    public void insert(PushInfoVO mPushInfoVO){
        PushInfoDAOImpl mPushInfoDAOImpl = new PushInfoDAOImpl(mContext.get());
        // Uses the single-argument insert, unlike the other controllers here, which pass an extra
        // flag.
        mPushInfoDAOImpl.insert(mPushInfoVO);
    }
    /**
     * 根据用户名获取该用户的推送信息
     * @param mUserName 用户名
     * @return
     */
    public List<PushInfoVO> getInfoList(String mUserName) {
        PushInfoDAOImpl mPushInfoDAOImpl = new PushInfoDAOImpl(mContext.get());
        String whereClause = " username=?";
        String whereArgs[] = new String[]{mUserName};
        List<PushInfoVO> mPushInfoVOList= mPushInfoDAOImpl.find(null, whereClause, whereArgs, null, null, null, null);
        return mPushInfoVOList;
    }

    /**
     * 删除推送信息
     * @param mUserName 用户名
     */
    public void deleteAll(String mUserName){
        PushInfoDAOImpl mPushInfoDAOImpl = new PushInfoDAOImpl(mContext.get());
        String whereClause = " username=?";
        String whereArgs[] = new String[]{mUserName};
        // Only the given user's messages are removed; rows of other users stay.
        mPushInfoDAOImpl.delete(null, whereClause, whereArgs);
    }
}
