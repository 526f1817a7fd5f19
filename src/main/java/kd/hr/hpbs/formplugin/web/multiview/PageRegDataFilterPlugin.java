/*
 * Lets a modal form edit two kinds of filter for a registered page: a standard filter grid bound
 * to the page's entity, and a free-form entry of condition rows. On open, beforeBindData points
 * the grid at the entity key passed as "pageinfo". afterBindData then restores both parts from the
 * JSON passed as "hpbs_combipagefilter" and locks the controls in view status. On save, both parts
 * go into one map under "normalfilter" and "customparamfilter", which is returned to the parent as
 * JSON before the form closes. That map has the shape the load methods parse, so a returned value
 * can be passed back in on the next open.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 组合分录数据页面注册信息筛选表单插件
 *
 */
public class PageRegDataFilterPlugin extends AbstractFormPlugin {

	private static final String BTN_SAVE = "btnsave";

	private static final String TOOLBAR = "advcontoolbarap";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { BTN_SAVE });
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		IFormView view = this.getView();
		if (BTN_SAVE.equals(key)) {
			// An empty part is stored as an empty string rather than left out, so both keys are
			// present in every returned map.
			Map<String, Object> allFilter = new HashMap<>();
			FilterCondition filter = getFilter();
			String normalFilterJson = saveNormalFilter(filter);
			allFilter.put("normalfilter", normalFilterJson);
			// 自定义条件
			String customFilterJson = saveCustomFilter();
			allFilter.put("customparamfilter", customFilterJson);

			// The data is returned before close so that the parent's close callback receives this
			// JSON.
			view.returnDataToParent(SerializationUtils.toJsonString(allFilter));
			view.close();
		}
	}

	/**
	 * Copies each row of "entryentity" into a map of its four condition columns, keeping entry
	 * order, and serializes the list. An empty entry gives "" rather than "[]", which
	 * setCustomParamFilter treats as blank on the next open.
	 */
	private String saveCustomFilter() {
		IDataModel model = getModel();
		DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
		if (entryEntity.size() == 0) {
			return "";
		}
		List<Map<String, Object>> customList = new ArrayList<>();
		for (DynamicObject rowData : entryEntity) {
			Map<String, Object> rowMap = new HashMap<>();
			rowMap.put("conditionfield", rowData.getString("conditionfield"));
			rowMap.put("conditiontype", rowData.getString("conditiontype"));
			rowMap.put("conditionvalue", rowData.getString("conditionvalue"));
			rowMap.put("conditionlogic", rowData.getString("conditionlogic"));
			customList.add(rowMap);
		}
		return SerializationUtils.toJsonString(customList);
	}

	/**
	 * The entity number is set before binding so that the grid's fields come from the page passed
	 * as "pageinfo" when afterBindData applies the stored condition.
	 */
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		IFormView view = this.getView();
		FilterGrid filterGrid = this.getControl("filtergridap");
		// 根据页面所属模型设置
		String pageKey = (String) view.getFormShowParameter().getCustomParam("pageinfo");
		filterGrid.setEntityNumber(pageKey);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = this.getView();
		FilterGrid filterGrid = view.getControl("filtergridap");
		FilterCondition filterCondition = loadFilter();
		// loadFilter gives null when no JSON was passed or its normal part is blank, and the grid
		// then keeps its default state.
		if (filterCondition != null) {
			filterGrid.SetValue(filterCondition);
		}
		setCustomParamFilter();
		OperationStatus status = view.getFormShowParameter().getStatus();
		// In view status the grid and the entry are disabled and the toolbar is hidden, so the
		// restored values can only be read.
		if (OperationStatus.VIEW == status) {
			view.setEnable(false, new String[] { "filtergridap" });
			view.setVisible(false, new String[] { TOOLBAR });
			view.setEnable(false, "entryentity");
		}
	}

	/**
	 * Parses the same "hpbs_combipagefilter" JSON as loadFilter. A blank JSON or a blank
	 * "customparamfilter" leaves the entry untouched. Otherwise every row is added in one batch,
	 * and updateView then shows the new rows.
	 */
	private void setCustomParamFilter() {
		IFormView view = this.getView();
		String filterJson = (String) view.getFormShowParameter().getCustomParam("hpbs_combipagefilter");
		if (StringUtils.isBlank(filterJson)) {
			return;
		}
		Map<String, Object> allFilterMap = SerializationUtils.fromJsonString(filterJson, Map.class);
		String customParamFilter = (String) allFilterMap.get("customparamfilter");
		if (StringUtils.isBlank(customParamFilter)) {
			return;
		}
		List<Map<String, Object>> customParamList = SerializationUtils.fromJsonString(customParamFilter, List.class);
		if (customParamList != null && customParamList.size() > 0) {
			AbstractFormDataModel model = (AbstractFormDataModel) getModel();
			TableValueSetter vs = new TableValueSetter();
			vs.addField("conditionfield");
			vs.addField("conditiontype");
			vs.addField("conditionvalue");
			vs.addField("conditionlogic");
			// The values in each row are given in the same order as the addField calls above,
			// which is how TableValueSetter matches them to columns.
			for (Map<String, Object> rowData : customParamList) {
				vs.addRow(new Object[] { rowData.get("conditionfield"), rowData.get("conditiontype"),
						rowData.get("conditionvalue"), rowData.get("conditionlogic") });
			}
			model.batchCreateNewEntryRow("entryentity", vs);
			view.updateView("entryentity");
		}
	}

	private FilterCondition loadFilter() {
		IFormView view = this.getView();
		String filterJson = (String) view.getFormShowParameter().getCustomParam("hpbs_combipagefilter");
		if (StringUtils.isBlank(filterJson)) {
			return null;
		}
		Map<String, Object> allFilterMap = SerializationUtils.fromJsonString(filterJson, Map.class);
		String norMalFilter = (String) allFilterMap.get("normalfilter");
		if (!StringUtils.isBlank(norMalFilter)) {
			return SerializationUtils.fromJsonString(norMalFilter, FilterCondition.class);
		}
		return null;
	}

	/**
	 * Reads the condition from the grid control's current state rather than from the data model.
	 */
	private FilterCondition getFilter() {
		FilterGrid filterGrid = this.getView().getControl("filtergridap");
		FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
		return filterGridState.getFilterCondition();
	}

	private String saveNormalFilter(FilterCondition filterCondition) {
		// A condition with no rows counts as no filter and is saved as "", like a missing one.
		if (filterCondition != null && filterCondition.getFilterRow().size() > 0) {
			return SerializationUtils.toJsonString(filterCondition);
		}
		return "";
	}

}
