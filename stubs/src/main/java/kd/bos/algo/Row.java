/*
 * Stand-in for the host platform's Row: one plain row of a DataSet.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String key) {
        Object v = values.get(key);
        return v == null ? null : Long.valueOf(v.toString());
    }
}
