/*
 * Holds the current interface version string as CURVERSION.
 */
package com.cyroza.vo.enums;

public final class EAWebServiceVersion {
  
  public static final String CURVERSION = "v1.0.0";// 当前接口版本

}
