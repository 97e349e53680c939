/*
 * Stand-in for the host platform's query service, over the in-memory store. A stored bill reads
 * as plain rows: a path "e.f" reads field f of entry e, giving one row per entry row; a reference
 * reads as its id; a row's key is the field's alias, else its path.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Map<String, Object> values : select(entity, fields, filters)) {
            DynamicObject row = new DynamicObject(rowType);
            values.forEach(row::set);
            result.add(row);
        }
        return result;
    }

    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entity, Object pk) {
        return pk != null && DB.getBills(entity).containsKey(Long.valueOf(pk.toString()));
    }

    /**
     * Here algoKey is ignored, and orderBy must be one bare field key whose values parse as longs.
     * A value with a direction, such as "id desc", matches no row key, so the rows are left in
     * store order. The platform accepts directions and several fields.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<Map<String, Object>> rows = select(entity, fields, filters);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String key = orderBy.trim();
            rows.sort(Comparator.comparing(row -> row.get(key) == null ? null : Long.valueOf(row.get(key).toString()),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return new DataSet(rows.stream().map(Row::new).collect(Collectors.toList()));
    }

    /** Whether any plain row of a stored bill passes all the filters. */
    public static boolean matches(DynamicObject bill, QFilter[] filters) {
        List<String> paths = fieldsOf(filters);
        return rows(bill, paths).stream().anyMatch(row -> test(row, filters));
    }

    private static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters) {
        Map<String, String> aliases = new LinkedHashMap<>();
        for (String field : fields.split(",")) {
            String[] parts = field.trim().split("\\s+");
            aliases.put(parts.length > 1 ? parts[1] : parts[0], parts[0]);
        }
        Set<String> paths = new LinkedHashSet<>(aliases.values());
        paths.addAll(fieldsOf(filters));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject bill : DB.getBills(entity).values()) {
            for (Map<String, Object> row : rows(bill, paths)) {
                if (test(row, filters)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    aliases.forEach((alias, path) -> values.put(alias, row.get(path)));
                    result.add(values);
                }
            }
        }
        return result;
    }

    private static boolean test(Map<String, Object> row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private static List<String> fieldsOf(QFilter[] filters) {
        List<String> fields = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> fields.addAll(f.getFields()));
        }
        return fields;
    }

    /** The plain rows of a bill for the given paths: one per row of the entry they name. */
    private static List<Map<String, Object>> rows(DynamicObject bill, Collection<String> paths) {
        String entry = null;
        for (String path : paths) {
            String first = path.split("\\.")[0];
            if (path.contains(".") && bill.get(first) instanceof DynamicObjectCollection) {
                entry = first;
            }
        }
        List<DynamicObject> entryRows = new ArrayList<>();
        if (entry != null) {
            entryRows.addAll(bill.getDynamicObjectCollection(entry));
        }
        if (entryRows.isEmpty()) {
            entryRows.add(null);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject entryRow : entryRows) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String path : paths) {
                if (entry != null && path.startsWith(entry + ".")) {
                    row.put(path, read(entryRow, path.substring(entry.length() + 1)));
                } else {
                    row.put(path, read(bill, path));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object read(DynamicObject obj, String path) {
        Object value = obj;
        for (String key : path.split("\\.")) {
            if (!(value instanceof DynamicObject)) {
                return null;
            }
            value = ((DynamicObject) value).get(key);
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }
}
