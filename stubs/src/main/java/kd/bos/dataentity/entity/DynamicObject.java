/*
 * Stand-in for the host platform's DynamicObject: a schemaless bag of values built on a
 * DynamicObjectType, holding its declared entries (empty) from the start. Typed getters convert
 * what is stored.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        type.getEntryTypes().forEach((key, entryType) -> values.put(key, new DynamicObjectCollection(entryType)));
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return get("id");
    }

    public String getString(String key) {
        Object v = get(key);
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null || "".equals(v)) {
            return 0L;
        }
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public BigDecimal getBigDecimal(String key) {
        Object v = get(key);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        Object v = get(key);
        if (!(v instanceof DynamicObjectCollection)) {
            v = new DynamicObjectCollection(type.getEntryType(key));
            set(key, v);
        }
        return (DynamicObjectCollection) v;
    }

    /** The keys held, in the order they were first set. */
    public Map<String, Object> getValues() {
        return values;
    }

    /** A deep copy: rows and referenced objects are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getRowType());
                ((DynamicObjectCollection) v).forEach(row -> rows.add(row.copy()));
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy();
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            copy.values.put(e.getKey(), v);
        }
        return copy;
    }
}
