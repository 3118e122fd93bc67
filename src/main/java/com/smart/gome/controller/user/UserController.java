/*
 * Reads and writes user records through UserInfoDAOImpl. getUserInfo picks the mobile or email
 * column from the form of the login name, insertOrUpdateUserInfo looks up email, mobile and
 * username together before choosing update or insert, and updateUser matches the row by mobile
 * alone. Each call builds its own DAO from the weakly held Context.
 */
package com.smart.gome.controller.user;

import android.content.Context;

import com.common.library.util.RegularValidUtil;
import com.cyroza.dao.user.impl.UserInfoDAOImpl;
import com.cyroza.vo.user.UserVO;
import com.smart.gome.controller.base.BaseController;

import java.lang.ref.WeakReference;

/**
 * 功能说明： 对用户的数据库的相关操作，获取用户信息、保存用户信息、更新用户信息
 *
 * 注意： 其中isPhone用来判断输入的是电话号码还是邮箱，所以需要用来进一步确定用户信息
 */
public class UserController extends BaseController {

    /**
     * 弱引用的上下文对象
     */
    private WeakReference<Context> mContext;

    /**
     * Column chosen by the latest getUserInfo call; it is overwritten on every call and read
     * nowhere else.
     */
    private String select;

    /**
     * 构造函数
     * @param context 弱引用的上下文对象
     */
    public UserController(Context context){
        this.mContext = new WeakReference<>(context);
    }

    /**
     * 根据用户名获取用户的登陆信息
     *
     * @param username
     * @return
     */
    public UserVO getUserInfo(String username) {
        // A value that RegularValidUtil.isMobileNO accepts is looked up in mobile. Anything
        // else is looked up in email.
        boolean isPhone = RegularValidUtil.isMobileNO(username);
        if(isPhone){
            select = "mobile";
        }else{
            select = "email";
        }
        UserInfoDAOImpl mUserInfoDAO = new UserInfoDAOImpl(mContext.get());
        UserVO mUserVO = mUserInfoDAO.getByColumn(new String[]{select}, new String[]{username}, UserVO.class);
        return mUserVO;
    }

    /**
     * 插入用户信息
     *
     * @param mUserVO 封装着用户的信息
     */
    public void insertUserInfo(UserVO mUserVO) {
        UserInfoDAOImpl mUserInfoDAO = new UserInfoDAOImpl(mContext.get());
        mUserInfoDAO.insert(mUserVO,true);
    }

    /**
     * 更新用户信息
     *
     * @param mUserVO 封装着用户的信息
     */
    public void updateUser(UserVO mUserVO) {
        UserInfoDAOImpl userInfoDAO = new UserInfoDAOImpl(mContext.get());
        String whereClause = "mobile=?";
        // Rows are matched by the VO's mobile, so the old record is not found here once the mobile
        // in the VO has changed, and all rows sharing that mobile are updated.
        String whereArgs[] = new String[]{mUserVO.getMobile()};
        userInfoDAO.update(mUserVO, null, whereClause, whereArgs);
    }

    /**
     * 保存或者修改用户的信息
     * @param mUserInfoVO
     * @return
     */
    public boolean insertOrUpdateUserInfo(UserVO mUserInfoVO){

        UserInfoDAOImpl userInfoDAOImpl = new UserInfoDAOImpl(mContext.get());
        String selectionStr [] = new String[]{ "email","mobile", "username"};
        String valueStr [] = new String[]{mUserInfoVO.getEmail(),mUserInfoVO.getMobile(),mUserInfoVO.getUsername()};
        UserVO tempInfo = userInfoDAOImpl.getByColumn(selectionStr, valueStr, UserVO.class);
        if(tempInfo!=null){
            String whereClause="email=? and mobile=? and username=?";
            // valueStr is reused as the where arguments, so the column order in this clause must
            // stay email, mobile, username to match it.
            userInfoDAOImpl.update(mUserInfoVO,String.class,whereClause,valueStr);
        }else{
            userInfoDAOImpl.insert(mUserInfoVO,true);
        }
        // Returns true on both paths, so the result does not tell an insert from an update.
        return true;
    }
}
