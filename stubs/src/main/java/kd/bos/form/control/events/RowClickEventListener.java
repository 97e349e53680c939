/*
 * Stand-in for the host platform's RowClickEventListener: told of grid row clicks.
 */
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void entryRowClick(RowClickEvent evt) {
    }
}
