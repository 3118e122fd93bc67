/*
 * Packs a key-value map into a Handler Message, either at once or after a delay, so one piece of
 * code can hand results to a Handler. Both methods share the same conversion: a null map sends an
 * empty message carrying only the what code. Otherwise each entry is copied into a Bundle attached
 * with setData.
 */
package com.smart.gome.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 事件处理中心（Handler）
 */
public class EventManager implements ConstantInterface {

    /**
     * A null handler drops the message silently.
     */
    public static void sendMsgToHandle(Handler handler, int iType, Map<String, Object> info) {
        if (handler == null) {
        } else if (info == null) {
            handler.sendEmptyMessage(iType);
        } else {
            Message threadMsg = new Message();
            threadMsg.what = iType;
            Bundle threadbundle = new Bundle();
            threadbundle.clear();

            if (info != null) {
                // Values must be non-null: null fails every isInstance test below and reaches
                // obj.toString().
                Set<String> kset = info.keySet();
                for (Iterator<String> it = kset.iterator(); it.hasNext(); ) {
                    @SuppressWarnings("rawtypes")
                    Class c1 = String.class;
                    String key = it.next();
                    Object obj = info.get(key);
                    // Order matters: String and Integer are both Serializable, so they are tested
                    // before the Serializable branch. Integers are stored as strings, so a
                    // receiver reads them with getString and parses, e.g. 42 arrives as "42".
                    if (c1.isInstance(obj)) {
                        threadbundle.putString(key, obj.toString());
                    } else if (Boolean.class.isInstance(obj)) {
                        threadbundle.putBoolean(key, (Boolean) obj);
                    } else if (Integer.class.isInstance(obj)) {
                        threadbundle.putString(key, obj.toString());
                    } else if (java.io.Serializable.class.isInstance(obj)) {
                        threadbundle.putSerializable(key, (Serializable) obj);
                    } else {
                        threadbundle.putString(key, obj.toString());
                    }
                }
            }
            threadMsg.setData(threadbundle);
            handler.sendMessage(threadMsg);
        }
    }
    /**
     * Same conversion as sendMsgToHandle, delivered after time milliseconds; here handler must be
     * non-null, since there is no null check.
     */
    public static void sendMsgToHandleDelay(Handler handler, int iType, Map<String, Object> info,int time) {
        if (info == null) {
            handler.sendEmptyMessageDelayed(iType,time);
        } else {
            Message threadMsg = new Message();
            threadMsg.what = iType;
            Bundle threadbundle = new Bundle();
            threadbundle.clear();

            if (info != null) {
                Set<String> kset = info.keySet();
                for (Iterator<String> it = kset.iterator(); it.hasNext(); ) {
                    @SuppressWarnings("rawtypes")
                    Class c1 = String.class;
                    String key = it.next();
                    Object obj = info.get(key);
                    if (c1.isInstance(obj)) {
                        threadbundle.putString(key, obj.toString());
                    } else if (Boolean.class.isInstance(obj)) {
                        threadbundle.putBoolean(key, (Boolean) obj);
                    } else if (Integer.class.isInstance(obj)) {
                        threadbundle.putString(key, obj.toString());
                    } else if (java.io.Serializable.class.isInstance(obj)) {
                        threadbundle.putSerializable(key, (Serializable) obj);
                    } else {
                        threadbundle.putString(key, obj.toString());
                    }
                }
            }
            threadMsg.setData(threadbundle);
            handler.sendMessageDelayed(threadMsg,time);

        }
    }
}
