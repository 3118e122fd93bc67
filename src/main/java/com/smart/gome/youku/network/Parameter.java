package com.smart.gome.youku.network;

/**
 * One request parameter: HttpTask sends value.toString() under field (an empty string for null).
 */
public class Parameter {
	public String field;
	public Object value;

	public Parameter(String field, Object value) {
		this.field = field;
		this.value = value;
	}
}
