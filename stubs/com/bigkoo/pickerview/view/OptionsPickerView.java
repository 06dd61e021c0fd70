// Stand-in for OptionsPickerView of Android-PickerView (com.bigkoo), which no registry serves: a dialog with three linked wheels (e.g. province, city, area).
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * This is a centred AlertDialog with OK and Cancel buttons, whereas the library shows its own
 * panel that slides up from the bottom with its own buttons.
 */
public class OptionsPickerView<T> extends AlertDialog {
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int dividerColor, int textColor, int textSize) {
        super(context);
        setTitle(title);
        Paint paint = new Paint();
        paint.setColor(dividerColor);
        LinearLayout row = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Lines above and below the middle one of the three rows a wheel shows.
                float third = getHeight() / 3f;
                canvas.drawRect(0, third - 1, getWidth(), third + 1, paint);
                canvas.drawRect(0, 2 * third - 1, getWidth(), 2 * third + 1, paint);
            }
        };
        for (int i = 0; i < wheels.length; i++) {
            // A NumberPicker wraps from its last value back to its first once it holds enough
            // values, whereas the library's wheels do not cycle unless set to.
            wheels[i] = new NumberPicker(context);
            wheels[i].setSelectionDividerHeight(0);
            wheels[i].setTextColor(textColor);
            wheels[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener((wheel, oldValue, newValue) -> fillSecond());
        wheels[1].setOnValueChangedListener((wheel, oldValue, newValue) -> fillThird());
        setView(row);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), (dialog, which) ->
                listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), getButton(which)));
    }

    public void setPicker(List<T> options1Items, List<? extends List<? extends T>> options2Items,
                          List<? extends List<? extends List<? extends T>>> options3Items) {
        options2 = options2Items;
        options3 = options3Items;
        fill(wheels[0], options1Items);
        fillSecond();
    }

    private void fillSecond() {
        int first = wheels[0].getValue();
        fill(wheels[1], first < options2.size() ? options2.get(first) : Collections.emptyList());
        fillThird();
    }

    private void fillThird() {
        int first = wheels[0].getValue();
        int second = wheels[1].getValue();
        List<? extends List<?>> areas = first < options3.size() ? options3.get(first) : Collections.emptyList();
        fill(wheels[2], second < areas.size() ? areas.get(second) : Collections.emptyList());
    }

    private static void fill(NumberPicker wheel, List<?> items) {
        // A wheel needs at least one value, so an empty level shows one blank row.
        String[] names = new String[Math.max(items.size(), 1)];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(0);
    }
}
