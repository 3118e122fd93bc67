/*
 * Runnable that stores a b and a message string and, when run, passes both to b.access$5300.
 */
package com.galdarix.uhome.usdk.api;

class c implements Runnable
{

    final b b_3;

    final String a;

    // 构造方法
    c(b sdkApi, String message)
    {
        this.b_3 = sdkApi;
        this.a = message;
    }

    @Override
    public void run()
    {
        b.access$5300(b_3, a);
    }

}
