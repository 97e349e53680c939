/*
 * Stand-in for the host platform's DynamicObjectCollection: the rows of an entry.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObjectType rowType;

    public DynamicObjectCollection(DynamicObjectType rowType) {
        this.rowType = rowType;
    }

    public DynamicObjectType getRowType() {
        return rowType;
    }

    /** Adds an empty row numbered by its place (seq starts at 1). */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        row.set("seq", size());
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
