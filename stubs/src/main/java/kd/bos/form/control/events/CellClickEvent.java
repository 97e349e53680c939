/*
 * Stand-in for the host platform's CellClickEvent: a click on a grid cell.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class CellClickEvent extends EventObject {
    private final String fieldKey;

    public CellClickEvent(Object source, String fieldKey) {
        super(source);
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }
}
