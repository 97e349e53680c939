/*
 * Derives a corrective-action progress code from the bill status and the planned and actual close
 * dates. Dates are compared as calendar days in the system time zone.
 */
package kd.qmc.qcqi.common.utils;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 纠正预防措施工具
 */
public class CorrectAndPrevenUtil {
    /**
     * 计算进度：A 进行中，B 已逾期，C 逾期关闭，D 按期关闭；无计划关闭时间时为 A
     */
    public static String computeProgress(String billStatus, Date planClose, Date infactClose) {
        if (planClose == null) {
            return "A";
        }
        LocalDate planDay = toDay(planClose);
        // 已审核且有实际关闭时间：按天比较实际与计划关闭时间
        if ("C".equals(billStatus) && infactClose != null) {
            // Closing on the planned day itself counts as on time, because only a later day gives
            // C.
            return toDay(infactClose).isAfter(planDay) ? "C" : "D";
        }
        return LocalDate.now().isAfter(planDay) ? "B" : "A";
    }

    private static LocalDate toDay(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
