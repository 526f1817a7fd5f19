/*
 * Edit form for a page registration record that also holds filter and sort settings edited in two
 * child forms. The settings live in the page cache entry "pageregcache", a map keyed by the child
 * form ids. The map is seeded from the "specialinfo" field after binding, updated by the child
 * forms' close callbacks, and removed when page type, page info or view location changes. Before
 * save it is written back to "specialinfo". Save is also cancelled when another record has the
 * same number in all-lower or all-upper case.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 页面注册编辑插件
 *
 */
public class PageRegEditPlugin extends HRDataBaseEdit {

	private static final String BTN_CONDITION = "btncondition";

	private static final String BTN_SORT = "btnsort";

	private static final String PANEL_CONDITION = "conditionpanel";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { BTN_CONDITION, BTN_SORT });
	}

	@Override
	public void afterBindData(EventObject e) {
		// The panel is set from the current field values, then the cache is seeded so that
		// showPage can pass the saved JSON to the child forms.
		super.afterBindData(e);
		controlPanel();
		// 填充缓存默认值
		setInitCache();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (BTN_CONDITION.equals(key)) {
			showPage(key);
		} else if (BTN_SORT.equals(key)) {
			showPage(key);
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		if (StringUtils.equals(operate.getOperateKey(), "save")) {
			// The number is looked up in both cases on any record other than this one. For
			// example, "Page1" is checked against "page1" and "PAGE1".
			HRBaseServiceHelper helper = new HRBaseServiceHelper("hpbs_combipagereg");
			IDataModel model = getModel();
			IFormView view = getView();
			String number = (String) model.getValue("number");
			if (number != null) {
				List<String> numberList = new ArrayList<>(2);
				numberList.add(number.toLowerCase());
				numberList.add(number.toUpperCase());
				QFilter numberFilter = new QFilter("number", "in", numberList);
				QFilter idFilter = new QFilter("id", "!=", model.getValue("id"));
				boolean numIsExists = helper.isExists(new QFilter[] { numberFilter, idFilter });
				if (numIsExists) {
					view.showErrorNotification(
							ResManager.loadKDString("编码不能重复（包含大小写）", "PageRegEditPlugin_1", "hr-hpbs-formplugin"));
					args.setCancel(true);
				}
			}
			// This runs after the check whether or not the save was cancelled.
			saveSpecialToField();
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Each action id equals the child form id, and that same string is used as the cache key,
		// so showPage finds the result on the next open.
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if ("hpbs_combipagefilter".equals(actionId)) {
			setConditionCache(closedCallBackEvent, actionId);
		} else if ("hpbs_combipagesort".equals(actionId)) {
			setConditionCache(closedCallBackEvent, actionId);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Each of the three fields drops the cached settings, because both child forms build their
		// fields from the selected page's entity. Only page type and view location affect the
		// panel.
		switch (e.getProperty().getName()) {
		case "pagetype":
			controlPanel();
			clearCache();
			break;

		case "pageinfo":
			clearCache();
			break;
		case "viewlocation":
			controlPanel();
			clearCache();
			break;

		default:
			break;
		}
	}

	/**
	 * A null return, as when the child closes without saving, leaves the cache untouched.
	 * Otherwise the map is created if missing, and the map is put back so that the change is
	 * stored.
	 */
	private void setConditionCache(ClosedCallBackEvent closedCallBackEvent, String skipPage) {
		String returnData = null;
		if (closedCallBackEvent != null) {
			returnData = (String) closedCallBackEvent.getReturnData();
		}
		if (returnData == null) {
			return;
		}
		IFormView view = this.getView();
		// 获取缓存
		HRPageCache pageCache = new HRPageCache(view);
		Map<String, Object> condition = pageCache.get("pageregcache", Map.class);
		if (condition != null) {
			condition.put(skipPage, returnData);
		} else {
			condition = new HashMap<>();
			condition.put(skipPage, returnData);
		}
		pageCache.put("pageregcache", condition);
	}

	private void clearCache() {
		IFormView view = this.getView();
		HRPageCache pageCache = new HRPageCache(view);
		pageCache.remove("pageregcache");
	}

	/**
	 * An empty "specialinfo" leaves the cache as it is.
	 */
	private void setInitCache() {
		IDataModel model = getModel();
		IFormView view = this.getView();
		String speciaInfo = (String) model.getValue("specialinfo");
		if (StringUtils.isEmpty(speciaInfo)) {
			return;
		}
		Map<String, Object> speciaMap = SerializationUtils.fromJsonString(speciaInfo, Map.class);
		HRPageCache pageCache = new HRPageCache(view);
		pageCache.put("pageregcache", speciaMap);
	}

	/**
	 * Only the two child form keys are copied. For example, a cache holding only the sort JSON
	 * gives {"hpbs_combipagesort": ...}. A cache with neither key sets the field to null, and no
	 * cache at all leaves the field unchanged.
	 */
	private void saveSpecialToField() {
		IDataModel model = getModel();
		IFormView view = this.getView();
		HRPageCache pageCache = new HRPageCache(view);
		Map<String, Object> cache = pageCache.get("pageregcache", Map.class);
		if (cache == null) {
			return;
		}
		Map<String, String> speciaInfo = new HashMap<>();
		String sortJson = (String) cache.get("hpbs_combipagesort");
		if (sortJson != null) {
			speciaInfo.put("hpbs_combipagesort", sortJson);
		}
		String filterJson = (String) cache.get("hpbs_combipagefilter");
		if (filterJson != null) {
			speciaInfo.put("hpbs_combipagefilter", filterJson);
		}
		if (speciaInfo.size() == 0) {
			model.setValue("specialinfo", null);
		} else {
			model.setValue("specialinfo", SerializationUtils.toJsonString(speciaInfo));
		}
	}

	/**
	 * Opens the filter or sort form modally for the entity whose key is the selected page's id,
	 * passing the cached JSON for that form when present.
	 */
	private void showPage(String key) {
		IDataModel model = getModel();
		IFormView view = this.getView();
		OperationStatus status = view.getFormShowParameter().getStatus();
		DynamicObject pageInfo = (DynamicObject) model.getValue("pageinfo");
		if (pageInfo == null) {
			view.showErrorNotification(
					ResManager.loadKDString("请先选择页面信息", "PageRegEditPlugin_0", "hr-hpbs-formplugin"));
			return;
		}
		String pageKey = pageInfo.getString("id");
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		Long id = (Long) model.getValue("id");
		String dataStatus = (String) model.getValue("status");
		// The child form opens in view status when this form is in add status but the record
		// already has an id, or when the status field is not "A". Otherwise it inherits this
		// form's status.
		if (OperationStatus.ADDNEW == status && id != 0) {
			formShowParameter.setStatus(OperationStatus.VIEW);
		} else if (!"A".equals(dataStatus)) {
			formShowParameter.setStatus(OperationStatus.VIEW);
		} else {
			formShowParameter.setStatus(status);
		}
		formShowParameter.setCustomParam("pageinfo", pageKey);
		// 获取缓存
		HRPageCache pageCache = new HRPageCache(view);
		Map<String, Object> speciInfo = pageCache.get("pageregcache", Map.class);
		if (BTN_CONDITION.equals(key)) {
			formShowParameter.setFormId("hpbs_combipagefilter");
			if (speciInfo != null && speciInfo.get("hpbs_combipagefilter") != null) {
				String filterJson = (String) speciInfo.get("hpbs_combipagefilter");
				formShowParameter.setCustomParam("hpbs_combipagefilter", filterJson);
			}
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "hpbs_combipagefilter"));
		} else if (BTN_SORT.equals(key)) {
			formShowParameter.setFormId("hpbs_combipagesort");
			if (speciInfo != null && speciInfo.get("hpbs_combipagesort") != null) {
				String sortJson = (String) speciInfo.get("hpbs_combipagesort");
				formShowParameter.setCustomParam("hpbs_combipagesort", sortJson);
			}
			formShowParameter.setCloseCallBack(new CloseCallBack(this, "hpbs_combipagesort"));
		}
		view.showForm(formShowParameter);
	}

	/**
	 * The condition panel is shown only for page type "1" with view location "2" or "4".
	 */
	private void controlPanel() {
		IDataModel model = getModel();
		IFormView view = this.getView();
		String pageType = (String) model.getValue("pagetype");
		String viewLocation = (String) model.getValue("viewlocation");
		if ("1".equals(pageType) && ("2".equals(viewLocation) || "4".equals(viewLocation))) {
			view.setVisible(true, new String[] { PANEL_CONDITION });
		} else {
			view.setVisible(false, new String[] { PANEL_CONDITION });
		}
	}
}
