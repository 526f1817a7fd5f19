/*
 * Stand-in for the host platform: the edit control of a basedata field. click() opens its F7: the listeners hear
 * beforeF7Select, then, unless cancelled or already shown by a listener, the view opens the lookup list.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {

    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String displayProp;
    private boolean f7MultipleSelect;

    /** A listener added again (as a plug-in does on every request) is heard once. */
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        if (!f7Listeners.contains(listener)) {
            f7Listeners.add(listener);
        }
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public void setQFilter(QFilter filter) {
        this.qFilters = filter == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(filter));
    }

    public void setQFilters(List<QFilter> filters) {
        this.qFilters = filters == null ? new ArrayList<>() : filters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setF7MultipleSelect(boolean multiple) {
        this.f7MultipleSelect = multiple;
    }

    public void click() {
        FormView formView = (FormView) view;
        DynamicProperty property = ((FormDataModel) formView.getModel()).getDataEntityType().findProperty(key);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(property instanceof MulBasedataProp ? ((MulBasedataProp) property).getBaseEntityId()
                : ((BasedataProp) property).getBaseEntityId());
        parameter.setLookUp(true);
        parameter.setMultiSelect(f7MultipleSelect || property instanceof MulBasedataProp);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().getQFilters().addAll(qFilters);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, property, parameter);
        for (BeforeF7SelectListener listener : new ArrayList<>(f7Listeners)) {
            listener.beforeF7Select(evt);
        }
        if (!evt.isCancel() && !formView.hasShown(parameter)) {
            formView.showF7(key, parameter);
        }
    }
}
