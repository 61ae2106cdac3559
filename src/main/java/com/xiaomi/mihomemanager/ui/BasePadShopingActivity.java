/*
 * After the shared base setup, sets the back button's left and top margins to 42dp and tints its
 * icon and text with the pad-shopping main color.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;

public abstract class BasePadShopingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackLayoutTopParams(42, 42);
        setBackViewColor(R.color.pad_shopping_main_color);
        setBackTextColor(getResources().getColor(R.color.pad_shopping_main_color));
    }
}
