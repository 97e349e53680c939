/*
 * Stand-in for the host platform's EntryGridBindDataEvent: the entry rows a grid binds.
 */
package kd.bos.form.control.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGridBindDataEvent extends EventObject {
    private final DynamicObjectCollection rowData;

    public EntryGridBindDataEvent(Object source, DynamicObjectCollection rowData) {
        super(source);
        this.rowData = rowData;
    }

    public DynamicObjectCollection getRowData() {
        return rowData;
    }
}
