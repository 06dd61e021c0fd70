// Stand-in for CardDatePickerDialog of date-time-picker (com.loper7), which no registry serves: a dialog of year/month/day/hour/minute wheels that returns the chosen time.
package com.loper7.date_time_picker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardDatePickerDialog extends AlertDialog {
    // Display types 0 to 4 stand for these fields, in this order.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final Calendar time = Calendar.getInstance();
    private final long minTime;
    private final List<Integer> types;
    private final List<NumberPicker> wheels = new ArrayList<>();

    public interface OnChooseListener {
        void onChoose(long millisecond);
    }

    public interface OnCloseListener {
        void onClose();
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private CardDatePickerDialog(Builder builder) {
        super(builder.context);
        minTime = builder.minTime;
        types = builder.types;
        time.setTimeInMillis(builder.defaultTime > 0 ? builder.defaultTime : System.currentTimeMillis());
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        if (time.getTimeInMillis() < minTime) {
            time.setTimeInMillis(minTime);
        }
        setTitle(builder.title);
        LinearLayout row = new LinearLayout(builder.context);
        row.setGravity(Gravity.CENTER);
        int year = time.get(Calendar.YEAR);
        for (int type : types) {
            NumberPicker wheel = new NumberPicker(builder.context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Only display types 0 to 4 map to a field here; the library's seconds type, 5, would
            // index past the end of FIELDS.
            int field = FIELDS[type];
            if (field == Calendar.YEAR) {
                wheel.setMinValue(year - 50);
                wheel.setMaxValue(year + 50);
            } else {
                wheel.setMinValue(field == Calendar.MONTH || field == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(time.getActualMaximum(field) + (field == Calendar.MONTH ? 1 : 0));
            }
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> set(field, field == Calendar.MONTH ? newValue - 1 : newValue));
            row.addView(wheel);
            wheels.add(wheel);
            if (builder.showLabel && type < builder.labels.length) {
                TextView label = new TextView(builder.context);
                label.setText(builder.labels[type]);
                row.addView(label);
            }
        }
        update();
        setView(row);
        setButton(BUTTON_NEGATIVE, builder.cancelText, (dialog, which) -> builder.onCancel.onClose());
        setButton(BUTTON_POSITIVE, builder.chooseText, (dialog, which) -> builder.onChoose.onChoose(time.getTimeInMillis()));
        setOnShowListener(dialog -> getButton(BUTTON_POSITIVE).setTextColor(builder.themeColor));
    }

    private void set(int field, int value) {
        // The day is kept within the length of the month chosen.
        int day = field == Calendar.DAY_OF_MONTH ? value : time.get(Calendar.DAY_OF_MONTH);
        time.set(Calendar.DAY_OF_MONTH, 1);
        if (field != Calendar.DAY_OF_MONTH) {
            time.set(field, value);
        }
        time.set(Calendar.DAY_OF_MONTH, Math.min(day, time.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (time.getTimeInMillis() < minTime) {
            time.setTimeInMillis(minTime);
        }
        update();
    }

    private void update() {
        for (int i = 0; i < wheels.size(); i++) {
            int field = FIELDS[types.get(i)];
            if (field == Calendar.DAY_OF_MONTH) {
                wheels.get(i).setMaxValue(time.getActualMaximum(field));
            }
            wheels.get(i).setValue(time.get(field) + (field == Calendar.MONTH ? 1 : 0));
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String[] labels = {};
        private List<Integer> types = new ArrayList<>();
        private long defaultTime;
        private long minTime;
        private int themeColor;
        private boolean showLabel;
        private String chooseText;
        private String cancelText;
        private OnChooseListener onChoose;
        private OnCloseListener onCancel;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLabelText(String... labels) {
            this.labels = labels;
            return this;
        }

        public Builder setDisplayType(List<Integer> types) {
            this.types = types;
            return this;
        }

        public Builder setBackGroundModel(int model) {
            // The model is ignored here; the library uses it to pick the dialog's background
            // style.
            return this;
        }

        public Builder showBackNow(boolean show) {
            // Ignored here; the library uses it to show a button that returns the wheels to the
            // current time.
            return this;
        }

        public Builder setDefaultTime(long millisecond) {
            this.defaultTime = millisecond;
            return this;
        }

        public Builder setMinTime(long millisecond) {
            this.minTime = millisecond;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder showDateLabel(boolean show) {
            this.showLabel = show;
            return this;
        }

        public Builder showFocusDateInfo(boolean show) {
            // Ignored here; the library uses it to show the focused date as text above the wheels.
            return this;
        }

        public Builder setOnChoose(String text, OnChooseListener listener) {
            this.chooseText = text;
            this.onChoose = listener;
            return this;
        }

        public Builder setOnCancel(String text, OnCloseListener listener) {
            this.cancelText = text;
            this.onCancel = listener;
            return this;
        }

        public CardDatePickerDialog build() {
            return new CardDatePickerDialog(this);
        }
    }
}
