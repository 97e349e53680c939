/*
 * Replacement for the quality base data app's DataImportUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class DataImportUtil {
    /** Whether the date lies from 1900-01-01 to 2100-12-31. */
    public static boolean dateCheck(Date date) {
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return !day.isBefore(LocalDate.of(1900, 1, 1)) && !day.isAfter(LocalDate.of(2100, 12, 31));
    }
}
