/*
 * Stand-in for the host platform: the list runtime. It shows the stored rows of the entity (billFormId) that pass
 * the list's filters, with the entity's list plug-ins (a tree list also calls initTreeToolbar). What a person does:
 * selectRows, clickHyperLink, doubleClickRow, lookUp (return the selection to the caller), invokeOperation.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private final List<Object> selected = new ArrayList<>();
    private Object focusRowPkId;

    public ListView(ListShowParameter showParameter, FormView parent) {
        super(showParameter, parent);
    }

    private ListShowParameter listParameter() {
        return (ListShowParameter) showParameter;
    }

    @Override
    protected String entityNumber() {
        return listParameter().getBillFormId();
    }

    @Override
    protected List<String> pluginClassNames() {
        return entityType.getListPlugins();
    }

    @Override
    protected void createData() {
        model.createNewData();
    }

    @Override
    protected void bindData(EventObject e) {
        if (entityType.isTreeList()) {
            for (AbstractFormPlugin plugin : plugins) {
                if (plugin instanceof AbstractTreeListPlugin) {
                    ((AbstractTreeListPlugin) plugin).initTreeToolbar(e);
                }
            }
        }
    }

    @Override
    protected Control createControl(String key) {
        if ("billlistap".equals(key)) {
            return new BillList();
        }
        return "toolbarap".equals(key) ? new Toolbar() : super.createControl(key);
    }

    /** The rows the list shows: stored objects of the entity that pass its filters. */
    public List<DynamicObject> getRows() {
        List<QFilter> filters = new ArrayList<>(listParameter().getListFilterParameter().getQFilters());
        filters.add(listParameter().getListFilterParameter().getFilter());
        return DataStore.query(entityType.getName(), filters.toArray(new QFilter[0]));
    }

    public void selectRows(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.asList(pks));
        focusRowPkId = pks.length == 0 ? null : pks[pks.length - 1];
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : selected) {
            DynamicObject data = DataStore.load(entityType.getName(), pk);
            rows.add(new ListSelectedRow(pk, data != null && data.containsProperty("number")
                    ? data.getString("number") : null));
        }
        return rows;
    }

    /** A click on a hyperlink cell of a row: the plug-ins hear it; unless cancelled the record opens. */
    public void clickHyperLink(String fieldName, Object pk) {
        selectRows(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(
                new HyperLinkClickEvent(getControl("billlistap"), fieldName, rowIndex(pk)));
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
        if (!args.isCancel()) {
            openRecord(pk);
        }
    }

    /** A double click on a row: the plug-ins hear it; unless cancelled the record opens. */
    public void doubleClickRow(Object pk) {
        selectRows(pk);
        ListRowClickEvent evt = new ListRowClickEvent(getControl("billlistap"), getSelectedRows().get(0));
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).listRowDoubleClick(evt);
            }
        }
        if (!evt.isCancel()) {
            openRecord(pk);
        }
    }

    /** In a lookup list: choose these rows and return them to the form that opened the list. */
    public void lookUp(Object... pks) {
        selectRows(pks);
        returnDataToParent(getSelectedRows());
        close();
    }

    private void openRecord(Object pk) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(entityType.getName());
        parameter.setPkId(pk);
        parameter.setStatus(OperationStatus.EDIT);
        showForm(parameter);
    }

    private int rowIndex(Object pk) {
        List<DynamicObject> rows = getRows();
        for (int i = 0; i < rows.size(); i++) {
            if (String.valueOf(rows.get(i).getPkValue()).equals(String.valueOf(pk))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return getSelectedRows();
    }

    @Override
    protected List<DynamicObject> operationTargets() {
        List<DynamicObject> targets = new ArrayList<>();
        for (Object pk : selected) {
            DynamicObject data = DataStore.load(entityType.getName(), pk);
            if (data != null) {
                targets.add(data);
            }
        }
        return targets;
    }
}
