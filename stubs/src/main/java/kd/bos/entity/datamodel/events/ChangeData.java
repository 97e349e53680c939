/*
 * Stand-in for the host platform's ChangeData: one changed value, with its row and parent row.
 */
package kd.bos.entity.datamodel.events;

public class ChangeData {
    private final int rowIndex;
    private final int parentRowIndex;
    private final Object oldValue;
    private final Object newValue;

    public ChangeData(int rowIndex, int parentRowIndex, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.parentRowIndex = parentRowIndex;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public int getParentRowIndex() {
        return parentRowIndex;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }
}
