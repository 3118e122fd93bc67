/*
 * Holds, as string constants, the relative request paths the client sends to the server, plus one
 * numeric download size. Each path is a group segment (user, device, sys or event) followed by an
 * action, with no leading slash or host, except time, which is a single segment.
 * USERHEADUPLOAD_METHOD and UPDATEUSERPHOTO_METHOD carry the same value, so both name one path.
 */
package com.smart.gome.common;

/**
 * Only static final constants live here; nothing is computed and no instance state is kept.
 */
public class WebServiceDescription {
    /**
     * 用户注册
     */
    public static final String  REGISTER_METHOD           = "user/reg";
    /**
     * 用户登录
     */
    public static final String  LOGIN_METHOD              = "user/login";

    /**
     * 第三方登录
     */
    public static final String  OTHER_LOGIN_METHOD              = "user/snsLogin";

    /**
     * 用户信息
     */
    public static final String  GET_USER_NAME_METHOD      = "user/info";
    /**
     * 修改密码
     */
    public static final String  EDITPASSWORD_METHOD       = "user/pass/edit";

    /**
     * 上传头像
     */
    public static final String  USERHEADUPLOAD_METHOD     = "user/head/upload";
    
    /**
     * 设备MD5
     */
    public static final String  GET_MD5_METHOD    = "device/md5";
    
    /**
	 * 获取验证码
	 */
	 public static final String  VALCODE_METHOD        = "user/valCode";
	 
	 /**
	  * 意见反馈
	  */
	 public static final String  FEEDBACK_METHOD        = "sys/feedback";
    
    /**
     * Like every path here it lacks a leading slash, so joining it to a base address that ends
     * with a slash gives a single separator.
     */
    public static final String  IS_RECOMMEND_METHOD       = "user/isRecommend";

    /**
     * Shares the user segment with REGISTER_METHOD, LOGIN_METHOD and the other user paths; only
     * the action segment differs.
     */
    public static final String USER_MODIFY_METHOD       = "user/modify";
    
    /**
     * Differs from IS_RECOMMEND_METHOD only in its action segment, recommend versus isRecommend.
     */
    public static final String RECOMMEND_METHOD       = "user/recommend";
    
    /**
     * 版本更新接口
     */
    public static final String LOADFILE_METHOD       = "sys/app/update";
    
    //触发场景
    public static final String MODEL_RUN = "device/scene/run";
    
    
    /**
	 * 下载用户头像
	 */
	public static final String USER_HEAD_METHOD         = "user/head";
	
	/**
	 * 时间
	 */
	public static final String TIME = "time";
    
    /**
     * 设备列表
     */
    public static final String  DEVICE_LIST_METHOD        = "device/list";
    
    /**
     * 用户检查更新
     */
    public static final String  CHECK_UPDATE = "sys/app/checkUpdate";

    /*
     * 日志上传
     */
    public static final String DEVICELOG_METHOD="device/log";

    /*
     * 用户信息
     */
    public static final String USERLIST_METHOD="device/user/list";
    
    /**
     * 用户删除或者是退出
     */
    public static final String  DEVICE_LIST_DELETE_METHOD        = "device/user/roleDelete";
    /**
	 * 获取设备分类
	 */
    public static final String  GET_DEVICE_CATEGORY_METHOD = "device/download";
    /**
     * Equals 256 × 1024 (2 to the power 18); unlike its neighbours it is an int, not a path.
     */
    public static final int DOWNLOADUNIT = 262144; // 下载的单位
    
    /**
     * 删除设备
     * 
     */
    public static final String  ROLE_REMOVE_METHOD        = "device/user/roleRemove";

    /**
     * 绑定设备
     */
    public static final String  DEVICE_BIND_METHOD = "device/bind";

    /**
     * 修改设备信息
     */
    public static final String  DEVICE_MODIFY_METHOD = "device/info/edit";
    /**
     * 修改用户头像
     */
    public static final String  UPDATEUSERPHOTO_METHOD       = "user/head/upload";
    /**
     * 申请授权用户
     */
    public static final String  USER_ADD_METHOD       = "device/user/add";
    /*
     * 申请用户
     */
    public static final String  DEVICE_APPLY_USER_METHOD  = "device/user/apply";
    
    /**
     * 修改设备角色
     */
    public static final String  ROLE_TO_METHOD  = "device/user/roleTo";
    
    /** 下发cmd至设备 */
    public static final String DEVICE_CFG_TEXT = "device/cfgText";
    
    /** 子设备列表 */
    public static final String DEVICE_GATEWAY_SUBLIST = "device/gateway/sublist";
    
    /** 获取事件 */
    public static final String  GET_EVENT_INFO_METHOD = "event/info";
    
    /** 检查H5更新 */
    public static final String  CHECK_H5_UPDATE= "sys/html/update";
}
