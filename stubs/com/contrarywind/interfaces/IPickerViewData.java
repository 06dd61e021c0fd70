// Stand-in for IPickerViewData of Android-PickerView (com.contrarywind), which no registry serves: an item that gives the picker its display text.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
