/*
 * Replacement for the quality base data app's DateUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /** 00:00:00.000 of the date's day; null gives null. */
    public static Date getStartOfDay(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
