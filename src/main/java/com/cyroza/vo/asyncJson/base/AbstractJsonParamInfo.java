/*
 * Common parent of the request parameter classes; it adds nothing to the ts field inherited from
 * BaseJsonInfo.
 */
package com.cyroza.vo.asyncJson.base;

import java.io.Serializable;

/**
 * Json param类基类
 *
 */
public class AbstractJsonParamInfo extends BaseJsonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}
