/*
 * Stand-in for the host platform's CellClickEvent: a click on a grid cell.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

public class CellClickEvent extends EventObject {
    private final String fieldKey;
    private final int row;

    public CellClickEvent(Object source, String fieldKey, int row) {
        super(source);
        this.fieldKey = fieldKey;
        this.row = row;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public int getRow() {
        return row;
    }
}
