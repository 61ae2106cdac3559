// Stand-in for the Android-PickerView library: an option that supplies its own row text.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
