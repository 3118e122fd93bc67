/* Stand-in for the iFlytek speech SDK (not available): parameter names. */
package com.iflytek.cloud;

public class SpeechConstant {
	public static final String ACCENT = "accent";
}
