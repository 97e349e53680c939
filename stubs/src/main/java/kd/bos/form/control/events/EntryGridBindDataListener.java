/*
 * Stand-in for the host platform's EntryGridBindDataListener: told when a grid binds its rows.
 */
package kd.bos.form.control.events;

public interface EntryGridBindDataListener {
    void entryGridBindData(EntryGridBindDataEvent e);
}
