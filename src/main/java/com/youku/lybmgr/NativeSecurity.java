/*
 * Declares string-to-string native methods; SecurityManager loads their library before creating an
 * instance.
 */
package com.youku.lybmgr;

public class NativeSecurity {
	
   public native String AESEncrypt(String as);
   public native String AESDecrypt(String as);
   
   public native String DecryptKey(String as);
}
