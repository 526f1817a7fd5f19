/*
 * Lets a modal form edit the sort fields of a registered page, kept as rows of
 * "querysortfieldentry" with an alias, a display name and a direction. After binding, the toolbar
 * is shown or hidden by status, and rows are rebuilt from the JSON passed as "hpbs_combipagesort"
 * in the order of their "seq". The toolbar's import item builds a field tree for the entity named
 * by "pageinfo" and opens a multi-select picker. The picker's close callback, keyed by the same
 * action id, appends one ascending row per returned field. The save button returns the rows, with
 * their seq, to the parent as a JSON list and closes the form.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.query.QueryEntityTreeBuildParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hpbs.business.multiview.EntityTreeNodeHelper;

/**
 * 更新排序
 *
 */
public class PageRegDataSortPlugin extends AbstractFormPlugin {

	private static final String BTN_SAVE = "btnsave";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(new String[] { BTN_SAVE });
		// The toolbar's item clicks are routed to itemClick, where "btnsortfieldimport" starts the
		// field import.
		this.addItemClickListeners("advcontoolbarap");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("btnsortfieldimport".equals(itemKey)) {
			importField();
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		// The toolbar visibility is set first, then the saved rows are loaded.
		super.afterBindData(e);
		hidePanel();
		setInitData();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		if (BTN_SAVE.equals(key)) {
			saveDataToParent();
		}
	}

	private void saveDataToParent() {
		IFormView view = this.getView();
		List<Map<String, Object>> entryEntityInfo = getEntryEntityInfo();
		view.returnDataToParent(SerializationUtils.toJsonString(entryEntityInfo));
		view.close();
	}

	/**
	 * Each row's seq is included so that setInitData can restore the order on the next open.
	 * Unlike the filter form, an empty entry gives an empty list, so the parent receives "[]"
	 * rather than an empty string.
	 */
	private List<Map<String, Object>> getEntryEntityInfo() {
		IDataModel model = getModel();
		DynamicObjectCollection entryEntity = model.getEntryEntity("querysortfieldentry");
		if (entryEntity.size() == 0) {
			return new ArrayList<>();
		}
		List<Map<String, Object>> entryList = new ArrayList<>();
		for (DynamicObject entryDy : entryEntity) {
			Map<String, Object> rowData = new HashMap<>();
			rowData.put("sortfieldalias", entryDy.getString("sortfieldalias"));
			rowData.put("sortfieldname", entryDy.getString("sortfieldname"));
			rowData.put("sorttype", entryDy.getString("sorttype"));
			rowData.put("seq", entryDy.getInt("seq"));
			entryList.add(rowData);
		}
		return entryList;
	}

	/**
	 * An empty or missing "hpbs_combipagesort" parameter leaves the entry empty.
	 */
	private void setInitData() {
		IFormView view = this.getView();
		String sortJson = (String) view.getFormShowParameter().getCustomParam("hpbs_combipagesort");
		if (StringUtils.isEmpty(sortJson)) {
			return;
		}
		// 排序
		List<Map<String, Object>> sortList = SerializationUtils.fromJsonString(sortJson, List.class);
		// seq goes through String.valueOf and parseInt, so it sorts numerically whether it comes
		// back as an integer or as digit text. For example, rows with seq 2 and 1 are added as 1
		// then 2. Only the three columns are set, and the insertion order carries the sorted
		// order.
		List<Map<String, Object>> sortRowList = sortList.stream()
				.sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq")))))
				.collect(Collectors.toList());
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		TableValueSetter vs = new TableValueSetter();
		vs.addField("sortfieldalias");
		vs.addField("sortfieldname");
		vs.addField("sorttype");
		for (Map<String, Object> rowData : sortRowList) {
			vs.addRow(new Object[] { rowData.get("sortfieldalias"), rowData.get("sortfieldname"),
					rowData.get("sorttype") });
		}
		model.batchCreateNewEntryRow("querysortfieldentry", vs);
		view.updateView("querysortfieldentry");
	}

	/**
	 * Hiding the toolbar in view status also hides the import item, so no fields can be added
	 * while viewing.
	 */
	private void hidePanel() {
		IFormView view = this.getView();
		OperationStatus status = view.getFormShowParameter().getStatus();
		if (status.equals(OperationStatus.VIEW)) {
			view.setVisible(false, new String[] { "advcontoolbarap" });
		} else {
			view.setVisible(true, new String[] { "advcontoolbarap" });
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		// The action id matches the one set in showQuerySelectFieldForm. Empty or missing return
		// data leaves the entry unchanged.
		if (closedCallBackEvent.getActionId().equalsIgnoreCase("btnsortfieldimport")) {
			String returnFieldNames = (String) closedCallBackEvent.getReturnData();
			if (StringUtils.isEmpty(returnFieldNames)) {
				return;
			}
			setSortField(returnFieldNames);
		}
	}

	/**
	 * Builds a tree of the page entity's fields, including its primary key field, and opens the
	 * picker with it.
	 */
	private void importField() {
		IFormView view = this.getView();
		String pageKey = (String) view.getFormShowParameter().getCustomParam("pageinfo");
		MainEntityType dt = EntityMetadataCache.getDataEntityType(pageKey);
		QueryEntityTreeBuildParameter parameter = new QueryEntityTreeBuildParameter(dt);
		parameter.setIncludePKField(true);
		TreeNode entityFieldTreeNode = EntityTreeNodeHelper.getInstance().buildBillTreeNodes(parameter);
		showQuerySelectFieldForm(entityFieldTreeNode);
	}

	/**
	 * The picker returns full field names separated by commas. Each name is split on "." and the
	 * last segment is kept, so "entry.name" becomes "name". A display name is looked up for that
	 * segment, and every new row is appended with direction "asc".
	 */
	private void setSortField(String fields) {
		IFormView view = this.getView();
		String[] fieldNames = fields.split(",");
		TableValueSetter vs = new TableValueSetter();
		vs.addField("sortfieldalias");
		vs.addField("sortfieldname");
		vs.addField("sorttype");
		for (String fullFieldName : fieldNames) {
			String[] fieldName = fullFieldName.split("\\.");
			String pageKey = (String) view.getFormShowParameter().getCustomParam("pageinfo");
			String sortFieldName = "";
			String fieldValue;
			// A name made only of dots splits into an empty array, and the whole name is then used
			// as the field value.
			if (fieldName.length == 0) {
				fieldValue = fullFieldName;
			} else {
				fieldValue = fieldName[fieldName.length - 1];
			}
			IDataEntityType dataEntityType = EntityMetadataCache.getDataEntityType(pageKey);
			DataEntityPropertyCollection properties = dataEntityType.getProperties();
			// Only the entity's own property collection is scanned. The display name is used when
			// set, otherwise the alias. If no property matches, the name column stays "".
			for (IDataEntityProperty dtProp : properties) {
				if (!dtProp.getName().equals(fieldValue)) {
					continue;
				}
				if (dtProp.getDisplayName() != null) {
					sortFieldName = dtProp.getDisplayName().toString();
				} else {
					sortFieldName = dtProp.getAlias();
				}
				break;
			}
			vs.addRow(new Object[] { fieldValue, sortFieldName, "asc" });
		}
		AbstractFormDataModel model = (AbstractFormDataModel) getModel();
		model.batchCreateNewEntryRow("querysortfieldentry", vs);
	}

	/**
	 * The tree goes to the picker as JSON in "treenodes", with "ismulti" allowing several fields.
	 * The close callback's action id sends the result to closedCallBack.
	 */
	private void showQuerySelectFieldForm(TreeNode entityFieldTreeNode) {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("cts_queryfieldf7");
		String nodesJson = SerializationUtils.toJsonString(entityFieldTreeNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.getCustomParams().put("ismulti", "true");
		showParameter.setCloseCallBack(new CloseCallBack(this, "btnsortfieldimport"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		getView().showForm(showParameter);
	}

}
