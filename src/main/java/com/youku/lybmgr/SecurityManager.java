/*
 * Singleton front for the native routines: it loads the NativeSecurity library when the class
 * initializes, then passes strings through. Encryption output is URL-encoded as UTF-8, and a
 * decrypted key is kept only if it has 16 characters and starts with "lyb".
 */
package com.youku.lybmgr;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SecurityManager {
	
    static {
        System.loadLibrary("NativeSecurity");
    }
   
   private static SecurityManager instance = null;
   private NativeSecurity security = null;
   private SecurityManager() {
	   security = new NativeSecurity();
   }
   
   public static SecurityManager getInstance() {
	   if (instance == null)
		   instance = new SecurityManager();
	   return instance;
   }
   
   public  String AESEncrypt(String aString){
	   String result  = security.AESEncrypt(aString);
	   
	   try {
			result = URLEncoder.encode(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	   return result;
   }
   public  String AESDecrypt(String aString) {
	   return security.AESDecrypt(aString);
   }
   
   /**
    * Returns null for an empty result, any length other than 16, or a result not beginning with
    * "lyb". Example: "lyb" plus 13 more characters passes.
    */
   public String  DecryptKey(String as) {
	   
	   as = security.DecryptKey(as);
	   if(TextUtils.isEmpty(as) || as.length() !=16 || as.indexOf("lyb") !=0)
	   {
		   as =null;
	   }
	   return as;
   }
}
