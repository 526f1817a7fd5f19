/* Stand-in for the host platform: the grid of an entry; selecting a row makes it the entry's current row. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {

    private final List<CellClickListener> cellClickListeners = new ArrayList<>();
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private String focusField;

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public void selectRows(int rowIndex) {
        ((FormDataModel) view.getModel()).setEntryCurrentRowIndex(key, rowIndex);
    }

    public void focusCell(int rowIndex, String fieldKey) {
        selectRows(rowIndex);
        focusField = fieldKey;
    }

    public String getFocusField() {
        return focusField;
    }

    /** What a person's click on a cell does: the row becomes current, then the cell click listeners hear it. */
    public void cellClick(int rowIndex, String fieldKey) {
        selectRows(rowIndex);
        CellClickEvent evt = new CellClickEvent(this, fieldKey, rowIndex);
        for (CellClickListener listener : new ArrayList<>(cellClickListeners)) {
            listener.cellClick(evt);
        }
    }
}
