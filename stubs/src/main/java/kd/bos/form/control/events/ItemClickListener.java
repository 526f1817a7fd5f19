/* Stand-in for the host platform: hears item clicks of a toolbar. */
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
