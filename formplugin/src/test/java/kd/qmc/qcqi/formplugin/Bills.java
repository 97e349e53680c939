/*
 * Builds test bills from flat key/value pairs, where a List value fills an entry collection with
 * one new row per inner pair array. store also saves the bill. date gives midnight of a day in the
 * system time zone.
 */
package kd.qmc.qcqi.formplugin;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data: key/value pairs; an entry's value is a list of rows, each its own pairs. */
public final class Bills {
    public static DynamicObject bill(String entity, Object... pairs) {
        return fill(new DynamicObject(MetadataServiceHelper.getDataEntityType(entity)), pairs);
    }

    public static DynamicObject store(String entity, Object... pairs) {
        DynamicObject bill = bill(entity, pairs);
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    public static List<Object[]> rows(Object[]... rows) {
        return Arrays.asList(rows);
    }

    public static Object[] row(Object... pairs) {
        return pairs;
    }

    public static Date date(int year, int month, int day) {
        return Date.from(LocalDate.of(year, month, day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static DynamicObject fill(DynamicObject obj, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // Only List values are treated as entries. Each element must be an Object[] of pairs,
            // and fill recurses on each new row, so rows(row(...)) can nest as deep as needed.
            if (pairs[i + 1] instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection((String) pairs[i]);
                ((List<?>) pairs[i + 1]).forEach(row -> fill(rows.addNew(), (Object[]) row));
            } else {
                obj.set((String) pairs[i], pairs[i + 1]);
            }
        }
        return obj;
    }
}
