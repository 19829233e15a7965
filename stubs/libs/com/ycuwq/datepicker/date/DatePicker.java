// Replaces DatePicker of the ycuwq date picker library (com.ycuwq.datepicker.date): year, month and day
// wheels (platform NumberPickers) side by side, each followed by its unit label (the indicator text),
// with the day range kept valid for the chosen year and month.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePicker extends LinearLayout {

    private static final int FIRST_YEAR = 1900;

    private final List<TextView> indicators = new ArrayList<>();
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearPicker = addWheel(FIRST_YEAR, today.get(Calendar.YEAR), "年");
        monthPicker = addWheel(1, 12, "月");
        dayPicker = addWheel(1, 31, "日");
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(changeListener);
        monthPicker.setOnValueChangedListener(changeListener);
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), false);
    }

    private NumberPicker addWheel(int min, int max, String unit) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker);
        TextView indicator = new TextView(getContext());
        indicator.setText(unit);
        indicators.add(indicator);
        addView(indicator);
        return picker;
    }

    // The last day of the chosen month; NumberPicker lowers the day itself when it is past it.
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setIndicatorTextColor(int color) {
        for (TextView indicator : indicators) {
            indicator.setTextColor(color);
        }
    }

    // month is 1 to 12. NumberPicker sets a value without animation, so smoothScroll changes nothing.
    public void setDate(int year, int month, int day, boolean smoothScroll) {
        yearPicker.setValue(year);
        monthPicker.setValue(month);
        updateDayRange();
        dayPicker.setValue(day);
    }

    public String getDate(DateFormat dateFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue());
        return dateFormat.format(calendar.getTime());
    }
}
