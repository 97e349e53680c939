/*
 * Stand-in for the host platform's ItemClickListener: told of toolbar item clicks.
 */
package kd.bos.form.control.events;

public interface ItemClickListener {
    void beforeItemClick(BeforeItemClickEvent evt);

    void itemClick(ItemClickEvent evt);
}
