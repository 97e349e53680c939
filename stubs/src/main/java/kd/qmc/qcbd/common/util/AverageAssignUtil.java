/*
 * Replacement for the quality base data app's AverageAssignUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.List;

public class AverageAssignUtil {
    /** Consecutive chunks of at most maxSize elements. */
    public static <T> List<List<T>> getAssignListByMaxSize(List<T> list, int maxSize) {
        List<List<T>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += maxSize) {
            chunks.add(new ArrayList<>(list.subList(i, Math.min(i + maxSize, list.size()))));
        }
        return chunks;
    }
}
