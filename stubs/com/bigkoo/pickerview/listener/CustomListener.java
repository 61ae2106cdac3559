// Stand-in for the Android-PickerView library: binds the caller's own header layout of a picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {

    void customLayout(View v);
}
