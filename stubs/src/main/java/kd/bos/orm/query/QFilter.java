/*
 * Stand-in for the host platform's QFilter: field/operator/value terms joined by "and", tested
 * on plain rows. A reference compares by its id, a boolean as "1"/"0", values by their text.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final List<Object[]> terms = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        terms.add(new Object[]{field, op.trim().toLowerCase(), value});
    }

    public QFilter and(QFilter other) {
        terms.addAll(other.terms);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public List<String> getFields() {
        List<String> fields = new ArrayList<>();
        terms.forEach(term -> fields.add((String) term[0]));
        return fields;
    }

    /** Whether a plain row (field path to value) passes every term. */
    public boolean test(Map<String, Object> row) {
        for (Object[] term : terms) {
            String actual = text(row.get(term[0]));
            Object value = term[2];
            boolean pass;
            switch ((String) term[1]) {
                case "=":
                    pass = Objects.equals(actual, text(value));
                    break;
                case "!=":
                    pass = !Objects.equals(actual, text(value));
                    break;
                case "in":
                    pass = false;
                    for (Object one : values(value)) {
                        pass |= actual != null && actual.equals(text(one));
                    }
                    break;
                default:
                    // This stub evaluates only =, != and in, and any other operator throws here.
                    // The platform's QFilter also accepts comparison and like operators.
                    throw new UnsupportedOperationException("QFilter operator " + term[1]);
            }
            if (!pass) {
                return false;
            }
        }
        return true;
    }

    private static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value instanceof Collection) {
            values.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        }
        return values;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value == null ? null : value.toString();
    }
}
