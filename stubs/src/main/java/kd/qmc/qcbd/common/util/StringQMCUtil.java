/*
 * Replacement for the quality base data app's StringQMCUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.util.Arrays;

public class StringQMCUtil {
    /** Whether the value is one of the values. */
    public static boolean inside(String value, String[] values) {
        return Arrays.asList(values).contains(value);
    }
}
