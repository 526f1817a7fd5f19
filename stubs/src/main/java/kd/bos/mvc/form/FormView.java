/*
 * Stand-in for the host platform: the form runtime. show(parameter) opens a form the way the host does: it reads
 * the form's metadata, creates the data model (a new object, or the stored one for a pk), creates the bound
 * plug-ins and calls registerListener, loadCustomControlMetas, beforeBindData and afterBindData. What a person
 * does has plain entry points (model.setValue, a control's click, invokeOperation, answerConfirm, close), and what
 * the form shows (messages, visibility, enabled state, shown forms, control metadata) is kept to be read.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDataModelChangeListener;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.PictureEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

public class FormView implements IFormView, IDataModelChangeListener {

    private static final AtomicLong PAGE_IDS = new AtomicLong();
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.list."};
    /**
     * Operations that store the form's whole object, after which the model is read again from the store. The status
     * operations change only the status (or enable) of the stored record and of the open form's object.
     */
    private static final List<String> STORING_OPERATIONS = Arrays.asList("save", "submit");

    protected final FormShowParameter showParameter;
    protected final FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected MainEntityType entityType;
    protected FormDataModel model;
    private final String pageId = "page" + PAGE_IDS.incrementAndGet();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enable = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<Map<String, Object>> customControlMetas = new ArrayList<>();
    private final List<FormView> shownForms = new ArrayList<>();
    private final Map<FormShowParameter, String> f7Fields = new IdentityHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> updatedViews = new ArrayList<>();
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private boolean loading;
    private LocaleString loadingText;
    private Object returnData;
    private boolean closed;
    private OperationStatus status;

    protected FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
    }

    /** Opens a form (or, for a ListShowParameter, a list) as the host does. */
    public static FormView show(FormShowParameter parameter) {
        return open(parameter, null);
    }

    private static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter
                ? new ListView((ListShowParameter) parameter, parent) : new FormView(parameter, parent);
        view.initialize();
        return view;
    }

    protected String entityNumber() {
        return showParameter.getFormId();
    }

    protected List<String> pluginClassNames() {
        return entityType.getPlugins();
    }

    protected void createData() {
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        if (pk == null) {
            model.createNewData();
        } else {
            model.load(pk);
        }
    }

    /** Between beforeBindData and afterBindData (a tree list sets up its tree toolbar here). */
    protected void bindData(EventObject e) {
    }

    private void initialize() {
        entityType = EntityMetadataCache.getDataEntityType(entityNumber());
        model = new FormDataModel(entityType);
        status = showParameter.getStatus();
        createData();
        for (String className : pluginClassNames()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className)
                        .getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException ex) {
                throw new KDException("cannot create plug-in " + className, ex);
            }
        }
        model.setChangeListener(this);
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(showParameter);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.loadCustomControlMetas(metas);
        }
        customControlMetas.addAll(metas.getItems());
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
        bindData(e);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (AbstractFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl() != null ? args.getControl() : createControl(key);
            if (control != null) {
                control.setKey(control.getKey() == null ? key : control.getKey());
                control.setView(this);
                if (control instanceof FieldEdit && entityType.findProperty(key) != null) {
                    ((FieldEdit) control).setMustInput(entityType.findProperty(key).isMustInput());
                }
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    /** The control of a key from the metadata: a field's edit, an entry's grid, a listed control or a runtime panel. */
    protected Control createControl(String key) {
        for (Map<String, Object> meta : entityType.getControls()) {
            if (key.equals(meta.get("key"))) {
                Control control = newControl((String) meta.get("type"));
                if (control instanceof Label) {
                    ((Label) control).setText((String) meta.get("text"));
                }
                return control;
            }
        }
        DynamicProperty property = entityType.findProperty(key);
        if (property instanceof EntryProp) {
            return new EntryGrid();
        } else if (property instanceof MulBasedataProp) {
            return new MulBasedataEdit();
        } else if (property instanceof BasedataProp) {
            return new BasedataEdit();
        } else if (property instanceof ComboProp || property instanceof BillStatusProp) {
            return new ComboEdit();
        } else if (property instanceof PictureProp) {
            return new PictureEdit();
        } else if (property != null) {
            return new FieldEdit();
        }
        Map<String, Object> custom = findCustomMeta(customControlMetas, key);
        if (custom != null) {
            return "label".equals(custom.get("type")) ? new Label() : new Container();
        }
        return null;
    }

    private static Control newControl(String type) {
        for (String controlPackage : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(controlPackage + type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ex) {
                // not in this package
            }
        }
        throw new KDException("unknown control type " + type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> findCustomMeta(List<?> metas, String key) {
        for (Object item : metas) {
            if (item instanceof Map) {
                Map<String, Object> meta = (Map<String, Object>) item;
                if (key.equals(meta.get("id"))) {
                    return meta;
                }
                Object children = meta.get("items");
                Map<String, Object> found = children instanceof List ? findCustomMeta((List<?>) children, key) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> serviceClass) {
        // Only IPageCache is served here, as a new PageCache for this page on each call, and any
        // other service class gives null, unlike the host, which also serves its other view
        // services through this call.
        return serviceClass == IPageCache.class ? (T) new PageCache(pageId) : null;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** Shown unless setVisible hid it or its metadata says "visible": false. */
    public boolean isVisible(String key) {
        Boolean value = visible.get(key);
        return value != null ? value : !Boolean.FALSE.equals(controlMeta(key).get("visible"));
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enable.put(key, enable);
        }
    }

    public boolean isEnable(String key) {
        Boolean value = enable.get(key);
        return value != null ? value : !Boolean.FALSE.equals(controlMeta(key).get("enable"));
    }

    private Map<String, Object> controlMeta(String key) {
        for (Map<String, Object> meta : entityType.getControls()) {
            if (key.equals(meta.get("key"))) {
                return meta;
            }
        }
        return Collections.emptyMap();
    }

    public OperationStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(open(parameter, this));
    }

    /** Opens the lookup list of a basedata field; what it returns without a close callback becomes the value. */
    public void showF7(String fieldKey, ListShowParameter parameter) {
        f7Fields.put(parameter, fieldKey);
        showForm(parameter);
    }

    public boolean hasShown(FormShowParameter parameter) {
        for (FormView shown : shownForms) {
            if (shown.showParameter == parameter) {
                return true;
            }
        }
        return false;
    }

    /** The forms this one showed, in order (closed ones stay, see isClosed). */
    public List<FormView> getShownForms() {
        return shownForms;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    @Override
    public void showTipNotification(String message, int duration) {
        // The duration argument is ignored in this stub and the message is only recorded for
        // getTipNotifications, unlike the host, which uses it for how long the tip stays on
        // screen.
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack) {
        confirmMessage = message;
        confirmListener = callBack;
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    /** What a person's answer to the open confirm does: "Yes" for OK, "No" for cancel. */
    public void answerConfirm(String resultValue) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        confirmMessage = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), resultValue));
    }

    @Override
    public void showLoading(LocaleString text) {
        loading = true;
        loadingText = text;
    }

    @Override
    public void hideLoading() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /** The text of the last loading mask shown (kept after it is hidden). */
    public LocaleString getLoadingText() {
        return loadingText;
    }

    /**
     * Runs an operation: beforeDoOperation may cancel it (then nothing else happens); then its plain effect on the
     * form's object (or a list's selected rows); then afterDoOperation with the result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey, selectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result = new OperationResult();
        if (before.isCancel()) {
            return result;
        }
        String emptyField = this instanceof ListView || !STORING_OPERATIONS.contains(operateKey) ? null
                : emptyMustInputField();
        if (emptyField != null) {
            showErrorNotification("请填写“" + emptyField + "”。");
        }
        result.setSuccess(emptyField == null);
        List<DynamicObject> targets = emptyField == null ? operationTargets() : Collections.emptyList();
        for (DynamicObject target : targets) {
            if (execute(operateKey, target)) {
                result.getSuccessPkIds().add(target.getPkValue());
            } else {
                result.setSuccess(false);
            }
        }
        if (!(this instanceof ListView) && result.isSuccess() && STORING_OPERATIONS.contains(operateKey)
                && DataStore.load(entityType.getName(), model.getDataEntity().getPkValue()) != null) {
            model.setDataEntity(DataStore.load(entityType.getName(), model.getDataEntity().getPkValue()));
            status = status == OperationStatus.ADDNEW ? OperationStatus.EDIT : status;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    protected List<DynamicObject> operationTargets() {
        return Collections.singletonList(model.getDataEntity());
    }

    /** The plain effect of an operation on one object; false when its status does not allow it. */
    private boolean execute(String operateKey, DynamicObject target) {
        boolean hasStatus = target.containsProperty("status");
        String current = hasStatus ? target.getString("status") : null;
        switch (operateKey) {
            case "save":
                break;
            case "submit":
                return changeStatus(target, hasStatus && !"A".equals(current) && current != null, "B");
            case "unsubmit":
                return (!hasStatus || "B".equals(current)) && setStored(target, "status", "A");
            case "audit":
                return (!hasStatus || "B".equals(current)) && setStored(target, "status", "C");
            case "unaudit":
                return (!hasStatus || "C".equals(current)) && setStored(target, "status", "A");
            case "disable":
                return setStored(target, "enable", "0");
            case "enable":
                return setStored(target, "enable", "1");
            case "delete":
                return DataStore.delete(entityType.getName(), target.getPkValue());
            default:
                return true;
        }
        DataStore.save(target);
        return true;
    }

    /** Sets one field on the object and on its stored record, leaving the rest of the stored record as it is. */
    private boolean setStored(DynamicObject target, String field, String value) {
        DynamicObject stored = DataStore.load(entityType.getName(), target.getPkValue());
        if (stored == null) {
            return false;
        }
        if (target.containsProperty(field)) {
            target.set(field, value);
            stored.set(field, value);
        }
        DataStore.save(stored);
        return true;
    }

    /**
     * The name of the first header field that is mandatory (by its metadata, or by setMustInput on its edit) and
     * empty; null when there is none.
     */
    private String emptyMustInputField() {
        for (IDataEntityProperty property : entityType.getProperties()) {
            Control control = controls.get(property.getName());
            boolean mustInput = control instanceof FieldEdit ? ((FieldEdit) control).isMustInput()
                    : property instanceof DynamicProperty && ((DynamicProperty) property).isMustInput();
            Object value = mustInput ? model.getValue(property.getName()) : null;
            if (mustInput && (value == null || value.toString().isEmpty())) {
                return property.getDisplayName() == null ? property.getName()
                        : property.getDisplayName().getLocaleValue();
            }
        }
        return null;
    }

    private static boolean changeStatus(DynamicObject target, boolean refused, String newStatus) {
        if (refused) {
            return false;
        }
        if (target.containsProperty("status")) {
            target.set("status", newStatus);
        }
        DataStore.save(target);
        return true;
    }

    /** Shows the form's current model again: the plug-ins' beforeBindData and afterBindData run again. */
    @Override
    public void updateView() {
        updatedViews.add("");
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    @Override
    public void updateView(String key) {
        // Only records the key for getUpdatedViews, unlike the host, which sends that control's
        // current value and state to the client again; plug-in events are not raised for it here.
        updatedViews.add(key);
    }

    /** The keys updateView was called with, "" for the whole view. */
    public List<String> getUpdatedViews() {
        return updatedViews;
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void close() {
        closed = true;
        if (parent != null) {
            parent.childClosed(this);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void childClosed(FormView child) {
        CloseCallBack callBack = child.showParameter.getCloseCallBack();
        String f7Field = f7Fields.get(child.showParameter);
        if (callBack != null) {
            callBack.getPlugin().closedCallBack(
                    new ClosedCallBackEvent(this, callBack.getActionId(), child.returnData));
        } else if (f7Field != null && child.returnData instanceof ListSelectedRowCollection
                && !((ListSelectedRowCollection) child.returnData).isEmpty()) {
            Object[] pks = ((ListSelectedRowCollection) child.returnData).getPrimaryKeyValues();
            model.setValue(f7Field, entityType.findProperty(f7Field) instanceof MulBasedataProp ? pks : pks[0]);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    /** Indexes runtime controls by key; a control that a plug-in supplies in onGetControl for the key wins. */
    @Override
    public void createControlIndex(List<Control> controls) {
        for (Control control : controls) {
            OnGetControlArgs args = new OnGetControlArgs(this, control.getKey());
            for (AbstractFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            Control indexed = args.getControl() != null ? args.getControl() : control;
            indexed.setView(this);
            this.controls.put(control.getKey(), indexed);
            if (control instanceof Container) {
                createControlIndex(((Container) control).getItems());
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** The runtime control metadata the plug-ins added in loadCustomControlMetas. */
    public List<Map<String, Object>> getCustomControlMetas() {
        return customControlMetas;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        for (AbstractFormPlugin plugin : plugins) {
            plugin.propertyChanged(e);
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDeleteRow(e);
        }
    }
}
