/*
 * Stand-in for the host platform's CellClickListener: told of grid cell clicks.
 */
package kd.bos.form.control.events;

public interface CellClickListener {
    void cellClick(CellClickEvent evt);

    void cellDoubleClick(CellClickEvent evt);
}
