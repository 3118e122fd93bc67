package com.cyroza.vo.base;

import java.io.Serializable;

/**
 * 
 * VO抽象基类
 */
public abstract class AbstractVO implements Serializable {

}
