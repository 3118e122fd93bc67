package com.smart.gome.controller.base;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * 功能说明：所有控制器都需要继承的一个父类，提供了公共属性的定义
 */
public abstract class BaseController {

    /**
     * 弱引用的上下文
     */
    protected WeakReference<Context> mContext;
}
