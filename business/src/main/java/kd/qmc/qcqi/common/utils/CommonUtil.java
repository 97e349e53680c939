package kd.qmc.qcqi.common.utils;

import java.time.LocalDate;

/**
 * 通用工具
 */
public class CommonUtil {
    /**
     * 比较两个 yyyy-MM-dd 日期：a 早于 b 为负数，同一天为 0，晚于 b 为正数
     */
    public static int timeCompare(String a, String b) {
        return LocalDate.parse(a).compareTo(LocalDate.parse(b));
    }
}
