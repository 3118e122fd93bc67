package com.smart.gome.common;

/**
 * 常量接口
 */
public interface ConstantInterface {
}
