package com.brareno.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PPDateUtil {

    /**
     * Now, in milliseconds: the date that a consent is stored with.
     */
    public static long getTodayDay() {
        return System.currentTimeMillis();
    }

    /**
     * Today as Korean text, e.g. "2026년 12월 17일".
     */
    public static String getTodayKor() {
        return new SimpleDateFormat("yyyy년 M월 d일", Locale.KOREA).format(new Date());
    }
}
