/* Stand-in for the host platform: the grid of a list view. */
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {

    public Object getFocusRowPkId() {
        return ((IListView) view).getFocusRowPkId();
    }
}
