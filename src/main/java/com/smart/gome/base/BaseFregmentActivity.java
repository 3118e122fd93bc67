/*
 * Adds nothing beyond BaseActivity; onCreate only runs the inherited setup.
 */
package com.smart.gome.base;

import android.os.Bundle;

/**
 * FragmentActivity父类
 */
public abstract class BaseFregmentActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
