/*
 * Replacement for the quality base data app's DynamicObjUtil (called members only).
 */
package kd.qmc.qcbd.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DynamicObjUtil {
    /** The distinct ids of the rows, in order. */
    public static List<Long> getIDs(Collection<DynamicObject> rows) {
        Set<Long> ids = new LinkedHashSet<>();
        rows.forEach(row -> ids.add(row.getLong("id")));
        return new ArrayList<>(ids);
    }

    /** The values of the keys joined, a reference by its id. */
    public static String getOnlyObjStr(DynamicObject row, Collection<String> keys) {
        StringJoiner text = new StringJoiner("|");
        for (String key : keys) {
            Object value = row.get(key);
            text.add(String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        }
        return text.toString();
    }

    /** The rows grouped by the keys' joined values, in order. */
    public static Map<String, List<DynamicObject>> getOnlyObjMap(Collection<DynamicObject> rows, String[] keys) {
        Map<String, List<DynamicObject>> groups = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            groups.computeIfAbsent(getOnlyObjStr(row, List.of(keys)), key -> new ArrayList<>()).add(row);
        }
        return groups;
    }

    public static DynamicObject[] getLoadData(String entity, Collection<Long> ids) {
        return BusinessDataServiceHelper.load(ids.toArray(), MetadataServiceHelper.getDataEntityType(entity));
    }
}
