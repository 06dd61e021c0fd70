// Stand-in for StringUtils of date-time-picker (com.loper7), which no registry serves: formats a time in milliseconds.
package com.loper7.date_time_picker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static String conversionTime(long millisecond, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millisecond));
    }
}
