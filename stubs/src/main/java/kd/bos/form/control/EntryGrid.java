/*
 * Stand-in for the host platform's EntryGrid: the grid of an entry, with its selected rows and the
 * listeners registered on it.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEventListener;

/**
 * Adding a listener only records it. Nothing in this stub raises grid events, so a caller has to
 * invoke the listeners taken from the getters. The platform raises them from actions in the
 * client.
 */
public class EntryGrid {
    private final List<EntryGridBindDataListener> dataBindListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public void addDataBindListener(EntryGridBindDataListener listener) {
        dataBindListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public List<EntryGridBindDataListener> getDataBindListeners() {
        return dataBindListeners;
    }

    public List<RowClickEventListener> getRowClickListeners() {
        return rowClickListeners;
    }

    public List<CellClickListener> getCellClickListeners() {
        return cellClickListeners;
    }

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    public void selectRows(int... rows) {
        selectRows = rows.clone();
    }
}
