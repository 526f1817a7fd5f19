/*
 * Drives a form page where the user pairs source and target entities in the entry grid and then
 * links single fields of each pair, storing each link as a row of the nested field entry. A tree
 * lists every complete entity pair with its link count. Clicking a node draws three panels of
 * field tiles: unlinked source fields, unlinked target fields and linked pairs. The tiles are
 * built at runtime and wired for clicks through onGetControl. Per-node tile info lives in the page
 * cache as a map keyed by tile key, stored under the node id "source|target", next to the cached
 * root node, one selected unlinked tile per side and the list of selected linked tiles. Link and
 * unlink update both the entry rows and that map, then redraw the panels and rebuild the tree.
 */
package kd.hr.hpbs.formplugin.web.fieldmap;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 分录实体和分录字段关联编辑页面插件类
 *
 **/
public class FileMapManagerEdit extends HRDataBaseEdit implements TreeNodeClickListener, CellClickListener, SearchEnterListener, BeforeF7SelectListener, RowClickEventListener {
    /**
     * 树形控件根节点ID常量
     */
    private static final String TREE_ID_ROOT = "root";

    /**
     * 字段选中状态常量
     */
    private static final String STATUS_SELECTED = "selected";

    /**
     * 字段未选中状态常量
     */
    private static final String STATUS_UNSELECTED = "unselected";

    /**
     * 字段已映射状态常量
     */
    private static final String ISMAPPED_TRUE = String.valueOf(true);

    /**
     * 字段未映射状态常量
     */
    private static final String ISMAPPED_FALSE = String.valueOf(false);

    /**
     * 页面控件key：源字段容器
     **/
    private static final String CONTROL_KEY_FLEX_SOURCEFIELDS = "flex_sourcefields";

    /**
     * 页面控件key：目标字段容器
     **/
    private static final String CONTROL_KEY_FLEX_TARGETFIELDS = "flex_targetfields";

    /**
     * 页面控件key：树视图
     **/
    private static final String CONTROL_KEY_PAIRTREE = "pairtree";

    /**
     * 页面控件key：映射按钮
     **/
    private static final String CONTROL_KEY_BTN_MAP = "btn_map";

    /**
     * 页面控件key：解除映射按钮
     **/
    private static final String CONTROL_KEY_BTN_UNMAP = "btn_unmap";

    /**
     * 页面控件key：已映射字段容器
     **/
    private static final String CONTROL_KEY_FLEX_MAPPEDFIELDS = "flex_mappedfields";

    /**
     * 页面控件key：源字段搜索框
     **/
    private static final String CONTROL_KEY_SEARCH_SOURCE = "search_source";

    /**
     * 页面控件key：目标字段搜索框
     **/
    private static final String CONTROL_KEY_SEARCH_TARGET = "search_target";

    /**
     * 页面控件key：已映射字段搜索框
     **/
    private static final String CONTROL_KEY_SEARCH_MAPPED = "search_mapped";

    /**
     * 页面控件key：源字段列表抬头标签
     **/
    private static final String CONTROL_KEY_LBL_SOUCEHEAD = "lbl_soucehead";

    /**
     * 页面控件key：目标字段列表抬头标签
     **/
    private static final String CONTROL_KEY_LBL_TARGETHEAD = "lbl_targethead";

    /**
     * 页面控件key：分录实体配置单据
     **/
    private static final String CONTROL_KEY_ENEITYCONF = "entityconf";

    /**
     * 分录配置表单页面缓存
     **/
    private HRPageCache hrPageCache;

    /**
     * 当前选中的未映射源字段缓存对象
     **/
    private static final String CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE = "current_field_unmapped_source";

    /**
     * 当前选中的未映射目标字段缓存对象
     **/
    private static final String CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET = "current_field_unmapped_target";

    /**
     * 当前选中的已映射字段清单缓存对象，为List格式
     **/
    private static final String CACHE_KEY_SELECTED_MAPPED_FIELDS = "selected_mapped_fields";

    /**
     * 当前下拉字段缓存，防止重复初始化
     **/
    private static final String CACHE_KEY_LAST_INITED_COMBO = "last_inited_combo";

    /**
     * 字段映射关联信息键，实体标识
     **/
    private static final String MAP_KEY_ENTITY_NUMBER = "entity_number";

    /**
     * 字段映射关联信息键，字段标识
     **/
    private static final String MAP_KEY_FIELD_NUMBER = "field_number";

    /**
     * 字段映射关联信息键，字段名称
     **/
    private static final String MAP_KEY_FIELD_NAME = "field_name";

    /**
     * 字段映射关联信息键，字段类型
     **/
    private static final String MAP_KEY_FIELD_TYPE = "field_type";

    /**
     * 字段映射关联信息键，字段位置，源或目标
     **/
    private static final String MAP_KEY_POSITION = "position";

    /**
     * 字段映射关联信息键，字段是否已映射
     **/
    private static final String MAP_KEY_ISMAPPED = "ismapped";

    /**
     * 字段映射关联信息键，源字段
     **/
    private static final String MAP_KEY_SOURCE_PROP = "source_prop";

    /**
     * 字段映射关联信息键，源实体标识
     **/
    private static final String MAP_KEY_SOURCE_ENTITY = "source_entity";

    /**
     * 字段映射关联信息键，目标字段
     **/
    private static final String MAP_KEY_TARGET_PROP = "target_prop";

    /**
     * 字段映射关联信息键，目标实体标识
     **/
    private static final String MAP_KEY_TARGET_ENTITY = "target_entity";

    /**
     * 解除字段关联确认框CallBackKey
     **/
    private static final String UNMAP = "unmap";

    /**
     * 初始化页面信息在上下文中进行缓存
     * 在页面数据初始化时执行
     *
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        // The superclass call runs first, then the linked-tile selection is reset, so every data
        // bind starts with no linked tiles selected.
        super.beforeBindData(e);
        initHRPageCache();
    }

    private void initHRPageCache() {
        HRPageCache pageCache = getHRPageCache();

        // 注册已选中的字段清单
        List<String> selectedFields = new LinkedList<>();
        // An empty list is stored up front so getSelectedMappedFields finds a list under this key;
        // once clearFieldsCache removes the key, that method falls back to a fresh empty list.
        pageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 为关联树指定树节点点击事件监听器
        TreeView treeView = getView().getControl(CONTROL_KEY_PAIRTREE);
        // Node clicks drive the field panels through treeNodeClick; this plugin is the listener
        // for every control wired here, so each handler routes on the control key.
        treeView.addTreeNodeClickListener(this);

        // 为映射按钮绑定点击事件监听
        Button btnMap = getView().getControl(CONTROL_KEY_BTN_MAP);
        // Both buttons report to click, which tells them apart by key from the runtime field tiles
        // that also report there.
        btnMap.addClickListener(this);

        // 为解除映射按钮绑定点击事件监听
        Button btnUnmap = getView().getControl(CONTROL_KEY_BTN_UNMAP);
        btnUnmap.addClickListener(this);

        // 为单据体表格绑定单元格点击事件监听
        EntryGrid entryGrid = getView().getControl("entryentity");
        // Clicks on the two primary-key columns fill their dropdowns on demand in
        // setMapKeyComboProp.
        entryGrid.addCellClickListener(this);

        // 为单据体表格绑定行点击事件监听
        entryGrid.addRowClickListener(this);

        // 为三个搜索框绑定回车事件，进行字段搜索
        Search searchSource = getView().getControl(CONTROL_KEY_SEARCH_SOURCE);
        // All three search boxes share the search handler, which picks the panel to redraw from
        // the box's key.
        searchSource.addEnterListener(this);

        Search searchTarget = getView().getControl(CONTROL_KEY_SEARCH_TARGET);
        searchTarget.addEnterListener(this);

        Search searchMapped = getView().getControl(CONTROL_KEY_SEARCH_MAPPED);
        searchMapped.addEnterListener(this);

        // 过滤可选实体
        BasedataEdit sourceEntityF7 = getView().getControl("sourceentity");
        // Both entity pickers are narrowed in beforeF7Select according to the chosen entity
        // configuration.
        sourceEntityF7.addBeforeF7SelectListener(this);
        BasedataEdit targetEntityF7 = getView().getControl("targetentity");
        targetEntityF7.addBeforeF7SelectListener(this);

    }

    /**
     * 单元格点击事件，用于设置配置主键字段的下拉列表
     *
     * @param evt 单元格点击事件对象，在本类中实体主键字段设置配置时使用
     */
    @Override
    public void cellClick(CellClickEvent evt) {
        // Only the two primary-key columns are handled; the row index is passed on so that the
        // entity chosen in the same row decides the dropdown items.
        String fieldKey = evt.getFieldKey();
        switch (fieldKey) {
            case "sourceprikey":
                setMapKeyComboProp("sourceentity", "sourceprikey", evt.getRow());
                break;
            case "targetprikey":
                setMapKeyComboProp("targetentity", "targetprikey", evt.getRow());
                break;
            default:
                break;
        }
    }

    /**
     * 触发控件点击事件，在本页面中主要用于字段点击时切换选中状态
     *
     * @param evt 触发控件点击事件对象
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);

        // The source may be a button or a runtime field tile; tiles are recognised by a key
        // fragment, so the two checks and the switch below run independently and a key matching
        // none of them does nothing.
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        // 单击对象为未映射字段容器
        if (isUnmappedFieldFlex(key)) {
            // Selecting an unlinked tile replaces the earlier choice on the same side.
            changeUnmappedFieldSelectStatus(key);
        }

        // 单击对象为已映射字段容器
        if (isMappedMainFieldFlex(key)) {
            // Linked tiles instead toggle in and out of a multi-selection list.
            changeMappedFieldSelectStatus(key);
        }

        switch (key) {
            case CONTROL_KEY_BTN_MAP:
                // The panels for the current node are redrawn first, then the tree is rebuilt so
                // the node's link count follows the new row.
                mapSelectedFields();
                updateTreeView();
                break;
            case CONTROL_KEY_BTN_UNMAP:
                // Unlinking waits for the confirm dialog; the actual work happens in
                // confirmCallBack.
                showUnmapConfirm();
                break;
            default:
                break;
        }
    }

    private void showUnmapConfirm() {
        // Without a usable node selection there is nothing to unlink, so an error is shown instead
        // of the dialog.
        if (isTreeNoData()) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择需要解除关联的字段", "FileMapManagerEdit_6", "hr-hpbs-formplugin", new Object[0]));
            return;
        }
        // The callback key UNMAP ties the dialog's answer back to confirmCallBack.
        getView().showConfirm(ResManager.loadKDString("确认解除关联？", "FileMapManagerEdit_5", "hr-hpbs-formplugin", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(UNMAP, this));
    }

    public boolean isTreeNoData() {
        HRPageCache pageCache = getHRPageCache();
        TreeView tree = getControl(CONTROL_KEY_PAIRTREE);
        String nodeId = getSelectedTreeNode(tree);
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
        // True when nothing is selected, when the root is selected, or when the selected node has
        // no cached tile map yet; drawUnmappedFieldContainer fills that map when a node's panels
        // are drawn.
        return HRStringUtils.isEmpty(nodeId) || HRStringUtils.equals(nodeId, TREE_ID_ROOT) || null == treeNodeInfo || treeNodeInfo.isEmpty();
    }

    /**
     * 解除一组已选中的字段映射
     */
    private void unmapSelectedFields() {
        // 获取已选字段
        HRPageCache pageCache = getHRPageCache();
        // The keys in this list are linked-tile keys whose entries in the node map hold
        // source_prop and target_prop, as written by cacheMappedFieldInfo.
        List<String> selectedFields = getSelectedMappedFields(pageCache);
        TreeView tree = getControl(CONTROL_KEY_PAIRTREE);
        // The node id is read once and used both to select the pair's grid row and for the final
        // redraw; the row is selected before the loop, which reads and deletes rows of the nested
        // field entry.
        String nodeId = getSelectedTreeNode(tree);
        // 选中单据体
        selectTableEntityRow(nodeId);
        // Each pass reads the node map from the cache again, so it sees what the previous pass
        // wrote back at its end.
        for (String fieldFlexKey : selectedFields) {
            // 获取树形节点存储的数据
            Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
            // Each selected linked tile's info gives the two property names, and the keys of the
            // matching unlinked tiles are rebuilt from them.
            Map<String, String> mappedFieldsInfo = (Map<String, String>) treeNodeInfo.get(fieldFlexKey);
            // 获取源字段与目标字段的标识
            String sourceProp = mappedFieldsInfo.get(MAP_KEY_SOURCE_PROP);
            String targetProp = mappedFieldsInfo.get(MAP_KEY_TARGET_PROP);
            // These keys must match the ones the unlinked tiles were cached under in
            // appendUnmappedField; otherwise the lookups below find no info.
            String sourceFieldKey = FieldMapConfDrawPageUtil.getUnmappedFlexKey(
                    FieldMapConfDrawPageUtil.getUnmappedCommonKey("source", sourceProp));
            String targetFieldKey = FieldMapConfDrawPageUtil.getUnmappedFlexKey(
                    FieldMapConfDrawPageUtil.getUnmappedCommonKey("target", targetProp));
            // 设置字段的未映射状态
            Map<String, String> sourceFieldInfo = (Map<String, String>) treeNodeInfo.get(sourceFieldKey);
            Map<String, String> targetFieldInfo = (Map<String, String>) treeNodeInfo.get(targetFieldKey);
            // Setting ismapped to false makes appendUnmappedField list these fields again on the
            // next redraw, because isFieldMapped reads this cached flag before it looks at any
            // entry row.
            sourceFieldInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_FALSE);
            targetFieldInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_FALSE);
            // 保存字段信息
            treeNodeInfo.put(sourceFieldKey, sourceFieldInfo);
            treeNodeInfo.put(targetFieldKey, targetFieldInfo);
            // 删除映射关系
            treeNodeInfo.remove(fieldFlexKey);
            // Every nested entry row holding this exact source and target pair is removed, not
            // just the first one.
            deleteMappedField(sourceProp, targetProp);
            // 保存树形节点信息
            pageCache.put(getSelectedTreeNodeId(), treeNodeInfo);
        }
        // The emptied selection is stored so the next unlink starts from nothing;
        // drawAllFieldContainers then removes the key altogether.
        selectedFields.clear();
        pageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);
        drawAllFieldContainers(nodeId);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the unlink dialog answered with Yes acts; any other callback id or answer leaves
        // the data unchanged. The tree is rebuilt after the unlink so its counts follow the
        // deleted rows.
        if (callBackId.equals(UNMAP) && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            unmapSelectedFields();
            updateTreeView();
        }
    }

    /**
     * 根据源字段与目标字段的标识删除字段映射关系
     *
     * @param sourcePropKey
     * @param targetPropKey
     */
    private void deleteMappedField(String sourcePropKey, String targetPropKey) {
        // 获取字段映射分录
        DynamicObjectCollection mappedFields = getModel().getEntryEntity("subentryentity");
        // 需要删除的行号
        List<Integer> indexToDelete = new ArrayList<>();
        // Matching indices are collected first and deleted in a single call, so removing one row
        // cannot shift positions still to be checked. For example, rows 1 and 4 holding the same
        // pair give the array {1, 4}; with no match, an empty array is passed.
        for (int i = 0; i < mappedFields.size(); i++) {
            DynamicObject mappedField = mappedFields.get(i);
            if (HRStringUtils.equals(sourcePropKey, mappedField.getString("sourcefield")) && HRStringUtils.equals(targetPropKey, mappedField.getString("targetfield"))) {
                indexToDelete.add(i);
            }
        }
        int[] indexToDeleteArray = indexToDelete.stream().mapToInt(index -> index).toArray();
        getModel().deleteEntryRows("subentryentity", indexToDeleteArray);
    }

    /**
     * 字段映射方法
     */
    private void mapSelectedFields() {
        // 获取已选字段
        HRPageCache cache = getHRPageCache();
        // Both selected unlinked keys are read before anything changes, so the guard below can
        // reject a choice made on one side only.
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(cache);
        String sourceFieldKey = cache.get(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE, String.class);
        String targetFieldKey = cache.get(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET, String.class);

        // One tile must be chosen on each side; with only a source tile chosen, the target key is
        // absent and the error is shown.
        if (null == treeNodeInfo || treeNodeInfo.isEmpty() || HRStringUtils.isEmpty(sourceFieldKey) || HRStringUtils.isEmpty(targetFieldKey)) {
            getView().showErrorNotification(ResManager.loadKDString("请先选择需要关联的字段", "FileMapManagerEdit_3", "hr-hpbs-formplugin", new Object[0]));
            return;
        }

        // 选中单据体
        selectTableEntityRow(getSelectedTreeNodeId());
        // 获取源字段与目标字段的信息
        Map<String, String> sourceFieldInfo = (Map<String, String>) treeNodeInfo.get(sourceFieldKey);
        // Types are compared through FIELD_TYPE_MAP applied to the property class names stored as
        // field_type by cacheUnmappedFieldInfo. Two different classes that map to the same value
        // may be linked; differing mapped values stop here.
        Map<String, String> targetFieldInfo = (Map<String, String>) treeNodeInfo.get(targetFieldKey);
        // 判断类型是否一致
        if (!HRStringUtils.equals(FieldMapConfDrawPageUtil.FIELD_TYPE_MAP.get(sourceFieldInfo.get(MAP_KEY_FIELD_TYPE)),
                FieldMapConfDrawPageUtil.FIELD_TYPE_MAP.get(targetFieldInfo.get(MAP_KEY_FIELD_TYPE)))) {
            String errMsg = ResManager.loadKDString("字段类型不同，请重新选择字段！", "FileMapManagerEdit_4", "hr-hpbs-formplugin", new Object[0]);
            // 类型不一致，不允许进行映射
            getView().showErrorNotification(errMsg);
            return;
        }
        // The stored property names are the values written to sourcefield and targetfield, which
        // isFieldMapped, drawMappedFieldContainer and deleteMappedField later compare against.
        String sourceField = sourceFieldInfo.get(MAP_KEY_FIELD_NUMBER);
        String targetField = targetFieldInfo.get(MAP_KEY_FIELD_NUMBER);

        // 设置字段的已映射状态
        sourceFieldInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_TRUE);
        // Both tiles are flagged as linked in the node map, so the redraw below leaves them out of
        // the unlinked panels.
        targetFieldInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_TRUE);

        // 保存字段信息
        treeNodeInfo.put(sourceFieldKey, sourceFieldInfo);
        treeNodeInfo.put(targetFieldKey, targetFieldInfo);


        // 关联源字段与目标字段
        TreeView tree = getControl(CONTROL_KEY_PAIRTREE);
        // The node id is read here because drawAllFieldContainers needs both halves of the
        // source|target id.
        String nodeId = getSelectedTreeNode(tree);
        // The entry row is added before the node map is stored and the side selections are
        // removed, so the redraw sees both the new row and the new flags.
        addMappedFieldsToEntry(sourceField, targetField);
        cache.put(getSelectedTreeNodeId(), treeNodeInfo);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET);
        drawAllFieldContainers(nodeId);
    }

    /**
     * 向分录结构中添加两个关联字段
     */
    public void addMappedFieldsToEntry(String sourceField, String targetField) {
        // The values are written at the index returned for the newly appended nested row.
        int fieldRowIndex = getModel().createNewEntryRow("subentryentity");
        getModel().setValue("sourcefield", sourceField, fieldRowIndex);
        getModel().setValue("targetfield", targetField, fieldRowIndex);
    }

    /**
     * 画面显示所有字段容器，包含两个未映射的字段容器区域，和一个已映射字段容器区域
     *
     * @param nodeId
     */
    public void drawAllFieldContainers(String nodeId) {
        // 清空已缓存的选中字段
        clearFieldsCache();

        // 绘制左侧未映射的列表区域
        String[] tableNumbers = nodeId.split("\\|");
        // The node id must have the form source|target; for example "a|b" splits into source "a"
        // and target "b". The root id has no separator, which is why treeNodeClick returns before
        // reaching this point for the root.
        String sourceTable = tableNumbers[0];
        String targetTable = tableNumbers[1];
        // The panels are drawn source, then target, then linked. Each unlinked draw writes the
        // node map back to the cache before the next draw reads it. The empty search text lists
        // every eligible field.
        drawUnmappedFieldContainer(sourceTable, CONTROL_KEY_FLEX_SOURCEFIELDS, "source", "");

        // 绘制右侧未映射的列表区域
        drawUnmappedFieldContainer(targetTable, CONTROL_KEY_FLEX_TARGETFIELDS, "target", "");

        // 绘制中间的已映射字段列表区域
        drawMappedFieldContainer(sourceTable, targetTable, "");
    }

    /**
     * 清空已选择的字段缓存
     */
    private void clearFieldsCache() {
        HRPageCache cache = getHRPageCache();
        // All three selection keys are removed because every tile is about to be redrawn
        // unselected, so no stored key keeps pointing at a replaced tile.
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE);
        cache.remove(CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET);
        cache.remove(CACHE_KEY_SELECTED_MAPPED_FIELDS);
    }

    /**
     * 判断当前点击的是否为未映射的字段容器
     *
     * @param key 触发控件点击事件对象的Key值，是否为未映射的字段容器
     * @return 当前点击的是未映射的字段容器，则为true，否则为false
     */
    private boolean isUnmappedFieldFlex(String key) {
        // Unlinked tile keys are recognised by the fragment flex_fieldum anywhere in the key.
        return key.contains("flex_fieldum");
    }

    /**
     * 判断当前点击的是否为已映射的字段容器
     *
     * @param key 触发控件点击事件对象的Key值，是否为已映射的字段容器
     * @return 当前点击的是已映射的字段容器，则为true，否则为false
     */
    private boolean isMappedMainFieldFlex(String key) {
        // Same containment test with the linked-tile fragment; isClickableFieldFlex accepts either
        // fragment.
        return key.contains("flex_fieldmm");
    }

    /**
     * 切换已映射的字段选中状态，包括点击样式和上下文缓存信息
     *
     * @param key 点击字段的Key值
     */
    private void changeMappedFieldSelectStatus(String key) {
        // 获取当前字段对象的映射信息
        HRPageCache pageCache = getHRPageCache();
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
        // The tile's cached info holds the entity numbers and property names that are needed to
        // rebuild it with the new border.
        Map<String, String> mappedFieldsInfo = (Map<String, String>) treeNodeInfo.get(key);

        // 从上下文中获取已选中的字段清单
        List<String> selectedFields = getSelectedMappedFields(pageCache);

        // 判断点击的字段是否为已选中状态
        boolean isSelected = selectedFields.contains(key);

        // 点击的字段已保存在上下文中，则移出清单，没有则添加进列表
        if (isSelected) {
            selectedFields.remove(key);
        } else {
            selectedFields.add(key);
        }
        // After the flip the flag holds the new state. A key k not yet in an empty list is added,
        // giving [k], and drawn selected; clicking k again gives [] and an unselected tile.
        isSelected = !isSelected;

        // 更新已点击的字段的框线颜色，使更新后的DIV重新绑定点击事件监听
        changeMappedFieldBorderLineColor(key, isSelected, mappedFieldsInfo);

        // 存储已选中的引用
        pageCache.put(CACHE_KEY_SELECTED_MAPPED_FIELDS, selectedFields);

        // 保存字段信息
        pageCache.put(getSelectedTreeNodeId(), treeNodeInfo);
    }

    /**
     * 获取已选中的已映射字段清单，缓存中没有时返回空清单
     *
     * @param pageCache
     * @return
     */
    private List<String> getSelectedMappedFields(HRPageCache pageCache) {
        List<String> selectedFields = pageCache.get(CACHE_KEY_SELECTED_MAPPED_FIELDS, List.class);
        // A missing key, for example after clearFieldsCache, yields a new empty list rather than
        // null; callers change the returned list and then store it again.
        if (null == selectedFields) {
            selectedFields = new ArrayList<>();
        }
        return selectedFields;
    }

    /**
     * 修改字段容器的边框颜色，以及相应的点击事件监听
     *
     * @param fieldFlexKey       被点击的字段容器key值
     * @param isSelected         点击后的选中状态，选中则传true，否则false
     * @param mappedFieldsInfo   已映射字段的关联信息
     */
    private void changeMappedFieldBorderLineColor(String fieldFlexKey, boolean isSelected, Map<String, String> mappedFieldsInfo) {
        // 获取配置元数据
        String sourceProp = mappedFieldsInfo.get(MAP_KEY_SOURCE_PROP);
        // All four values come from cacheMappedFieldInfo; the entity numbers load metadata so the
        // property objects and entity display names can be passed to the drawing helper.
        String sourceEntity = mappedFieldsInfo.get(MAP_KEY_SOURCE_ENTITY);
        String targetProp = mappedFieldsInfo.get(MAP_KEY_TARGET_PROP);
        String targetEntity = mappedFieldsInfo.get(MAP_KEY_TARGET_ENTITY);

        MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceEntity);
        DataEntityPropertyCollection sourceProps = sourceEntityType.getProperties();
        DynamicProperty sourceProperty = (DynamicProperty) sourceProps.get(sourceProp);
        MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetEntity);
        DataEntityPropertyCollection targetProps = targetEntityType.getProperties();
        DynamicProperty targetProperty = (DynamicProperty) targetProps.get(targetProp);

        FlexPanelAp mappedFieldAp = null;
        if (isSelected) {
            mappedFieldAp = FieldMapConfDrawPageUtil.combineSelectedMappedFieldAp(sourceProperty, sourceEntityType.getDisplayName().getLocaleValue(), true, targetProperty,
                    targetEntityType.getDisplayName().getLocaleValue(), true);
        } else {
            mappedFieldAp = FieldMapConfDrawPageUtil.combineUnselectedMappedFieldAp(sourceProperty, sourceEntityType.getDisplayName().getLocaleValue(), true, targetProperty,
                    targetEntityType.getDisplayName().getLocaleValue(), true);
        }
        // Replacing the control metadata under the same key redraws only this tile; clicks on it
        // still reach click because onGetControl binds a listener for keys with the linked
        // fragment.
        getView().updateControlMetadata(fieldFlexKey, mappedFieldAp.createControl());
    }

    /**
     * 为控件绑定点击事件，包括级联元素
     *
     * @param e 获取控件事件
     **/
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // The field tiles are created at runtime, so the view asks for them by key here; only keys
        // with either tile fragment get the clickable container.
        if (isClickableFieldFlex(key)) {
            bindFieldFlexClick(key, e);
        }
    }

    /**
     * 判断当前控件是否需要被点击
     *
     * @param key
     * @return
     */
    public boolean isClickableFieldFlex(String key) {
        return key.contains("flex_fieldum") || key.contains("flex_fieldmm");
    }

    /**
     * 为控件绑定点击事件，实际绑定在控件的顶层DIV
     *
     * @param key
     * @param e
     */
    private void bindFieldFlexClick(String key, OnGetControlArgs e) {
        Container container = new Container();
        container.setKey(key);
        container.setView(getView());

        container.addClickListener(this);
        // A plain Container carrying the tile's key and this view, with this plugin as click
        // listener, is handed back, so tile clicks arrive in click with that key as the control
        // key.
        e.setControl(container);
    }

    /**
     * 切换未映射字段的选中状态，包括点击样式和上下文缓存信息
     *
     * @param newKey 点击字段的Key值
     */
    public void changeUnmappedFieldSelectStatus(String newKey) {
        // 获取该字段所属位置
        HRPageCache pageCache = getHRPageCache();
        // The tile's cached position decides whether the source slot or the target slot is
        // updated; any value other than source is treated as target.
        Map<String, String> newFieldInfo = getUnmappedFieldInfo(newKey, pageCache);
        String position = newFieldInfo.get(MAP_KEY_POSITION);
        String currentSelectedFileKeyPosition = "";
        if (HRStringUtils.equals(position, "source")) {
            currentSelectedFileKeyPosition = CACHE_KEY_CURRENT_FIELD_UNMAPPED_SOURCE;
        } else {
            currentSelectedFileKeyPosition = CACHE_KEY_CURRENT_FIELD_UNMAPPED_TARGET;
        }
        String currentSelectedFlexKey = pageCache.get(currentSelectedFileKeyPosition, String.class);

        // Only one tile per side stays selected. With source tile A selected, clicking B redraws A
        // unselected and B selected and stores B. Clicking A again redraws it unselected and then
        // selected, so it stays chosen.
        if (!HRStringUtils.isEmpty(currentSelectedFlexKey)) {
            // 取消上一次点击的字段框线颜色
            changeUnmappedFieldBorderLineColor(currentSelectedFlexKey, STATUS_UNSELECTED);
        }

        // 更新已点击的字段的框线颜色，并保存点击字段的key
        changeUnmappedFieldBorderLineColor(newKey, STATUS_SELECTED);
        // The new key is stored last; mapSelectedFields reads it from this slot.
        pageCache.put(currentSelectedFileKeyPosition, newKey);
    }

    /**
     * 切换选中字段的框线颜色
     *
     * @param fieldFlexKey
     * @param selectedStatus
     */
    private void changeUnmappedFieldBorderLineColor(String fieldFlexKey, String selectedStatus) {
        HRPageCache pageCache = getHRPageCache();
        Map<String, String> fieldInfo = getUnmappedFieldInfo(fieldFlexKey, pageCache);
        String entityNumber = fieldInfo.get(MAP_KEY_ENTITY_NUMBER);
        String fieldNumber = fieldInfo.get(MAP_KEY_FIELD_NUMBER);
        String position = fieldInfo.get(MAP_KEY_POSITION);

        // Entity metadata gives the property object and the entity display name that are needed to
        // rebuild the tile for its side.
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = entityType.getProperties();
        DynamicProperty property = (DynamicProperty) properties.get(fieldNumber);

        FlexPanelAp selectedUnmappedFieldAp = null;
        if (STATUS_SELECTED.equals(selectedStatus)) {
            // 处理选中样式
            selectedUnmappedFieldAp = FieldMapConfDrawPageUtil.combineSelectedUnmappedFieldAp(property, entityType.getDisplayName().getLocaleValue(), position, true);
        }

        if (STATUS_UNSELECTED.equals(selectedStatus)) {
            // 处理未选中样式
            selectedUnmappedFieldAp = FieldMapConfDrawPageUtil.combineUnselectedUnmappedFieldAp(property, entityType.getDisplayName().getLocaleValue(), position, true);
        }

        // A status other than the two constants leaves the tile unchanged.
        if (null != selectedUnmappedFieldAp) {
            getView().updateControlMetadata(fieldFlexKey, selectedUnmappedFieldAp.createControl());
        }
    }

    /**
     * 根据关联实体信息显示字段列表
     *
     * @param nodeId 关联实体树形节点ID
     */
    public void showFields(String nodeId) {
        // Delegates to drawAllFieldContainers, so the selection caches are cleared as well.
        drawAllFieldContainers(nodeId);
    }

    /**
     * 没有选中关联实体树形树结构时，清空所有字段列表
     */
    public void cleanFields() {
        // 清空源实体字段列表
        drawEmptyUnmappedFiledContainer(CONTROL_KEY_FLEX_SOURCEFIELDS, "source");

        // 清空目标实体字段列表
        drawEmptyUnmappedFiledContainer(CONTROL_KEY_FLEX_TARGETFIELDS, "target");

        // 清空已映射字段列表区域
        drawEmptyMappedFiledContainer(CONTROL_KEY_FLEX_MAPPEDFIELDS);
    }

    /**
     * 绘制空白的未映射字段容器
     *
     * @param containerKey    需渲染的字段容器控件Key
     * @param position        字段所属位置
     */
    public void drawEmptyUnmappedFiledContainer(String containerKey, String position) {
        // 初始化字段容器
        FlexPanelAp fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createUnmappedFieldsContainerFlex(containerKey);
        Container fieldsContainerFlex = getControl(containerKey);

        // 为未映射字段列表添加各字段容器
        List<Control> items = ((Container) fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        // Runtime items are added to the live container and indexed before the metadata update;
        // every panel draw in this class follows these three steps so the view knows the new child
        // keys.
        fieldsContainerFlex.getItems().addAll(items);

        // 注册字段容器与索引关系
        getView().createControlIndex(fieldsContainerFlex.getItems());
        getView().updateControlMetadata(containerKey, fieldsContainerFlexAp.createControl());
    }

    /**
     * 在字段容器中绘制未映射字段详情
     *
     * @param entityName      需显示的实体编码
     * @param containerKey    需渲染的字段容器控件Key
     * @param position        字段所属位置
     * @param searchText      搜索框文本
     */
    public void drawUnmappedFieldContainer(String entityName, String containerKey, String position, String searchText) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityName);
        // Every property of the entity is visited; appendUnmappedField decides which ones become
        // tiles.
        DataEntityPropertyCollection properties = entityType.getProperties();

        // 初始化字段容器
        FlexPanelAp fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createUnmappedFieldsContainerFlex(containerKey);
        Container fieldsContainerFlex = getControl(containerKey);

        HRPageCache pageCache = getHRPageCache();
        // 从树形节点中获取缓存，初始化树形节点中的字段映射信息
        Map<String, Object> tableInfo = getSelectedNodeInfo(pageCache);
        // The node map is filled in place for fields not cached yet and is written back right
        // after, so later clicks and the linked-panel draw can look up these tiles.
        properties.forEach(property -> appendUnmappedField(entityType, fieldsContainerFlexAp, fieldsContainerFlex, property, position, searchText, tableInfo));
        pageCache.put(getSelectedTreeNodeId(), tableInfo);
        // 为未映射字段列表添加各字段容器
        List<Control> items = ((Container) fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);

        // 注册字段容器与索引关系
        getView().createControlIndex(fieldsContainerFlex.getItems());
        getView().updateControlMetadata(containerKey, fieldsContainerFlexAp.createControl());

        // The header count is the number of tiles drawn, after linked fields and non-matching
        // fields are left out. For example, ten eligible fields with three linked and no search
        // text give a header ending in (7).
        int fieldAmount = items.size();
        // 更新列表抬头
        if ("source".equals(position)) {
            // 刷新源字段列表抬头信息
            Label lblHead = getView().getControl(CONTROL_KEY_LBL_SOUCEHEAD);
            lblHead.setText(ResManager.loadKDString("源字段", "FileMapManagerEdit_0", "hr-hpbs-formplugin", new Object[0]) + "(" + fieldAmount + ")");

        } else {
            // 刷新目标字段列表抬头信息
            Label lblHead = getView().getControl(CONTROL_KEY_LBL_TARGETHEAD);
            lblHead.setText(ResManager.loadKDString("目标字段", "FileMapManagerEdit_1", "hr-hpbs-formplugin", new Object[0]) + "(" + fieldAmount + ")");
        }
    }

    /**
     * 向指定实体的未映射字段列表添加字段
     *
     * @param sourceEntityType
     * @param fieldsContainerFlexAp
     * @param fieldsContainerFlex
     * @param property
     * @param position
     * @param searchText
     * @param tableInfo
     */
    public void appendUnmappedField(MainEntityType sourceEntityType, FlexPanelAp fieldsContainerFlexAp,
                                    Container fieldsContainerFlex, IDataEntityProperty property, String position, String searchText, Map<String, Object> tableInfo) {
        // 是否需要显示的字段
        if (!isFieldShouldShow(property)) {
            return;
        }
        // 创建单个字段容器
        FlexPanelAp unmappedFieldFlexAp = FieldMapConfDrawPageUtil.combineUnselectedUnmappedFieldAp((DynamicProperty) property, sourceEntityType.getDisplayName().getLocaleValue(), position, true);
        // The tile definition is built first only to learn its key, which is the lookup key for
        // both the cached info and the linked check.
        String fieldFlexKey = unmappedFieldFlexAp.getKey();
        // isFieldMapped reads the cached flag when one is present; for a field seen the first
        // time, it scans the nested entry rows instead.
        boolean isMapped = isFieldMapped(fieldFlexKey, property.getName());
        // 缓存字段信息
        cacheUnmappedFieldInfo(fieldFlexKey, sourceEntityType, property, position, isMapped, tableInfo);

        // The linked check is repeated after caching; a field is added only if it is unlinked and
        // matches the search, and it stays cached either way.
        if (!isFieldMapped(fieldFlexKey, property.getName()) && matchSearch(property, searchText)) {
            // 将DIV字段装入容器中
            fieldsContainerFlexAp.getItems().add(unmappedFieldFlexAp);
        }
    }

    /**
     * 字段匹配搜索框
     * @param property
     * @param searchText
     * @return
     */
    private boolean matchSearch(IDataEntityProperty property, String searchText) {
        // Blank search text matches every field.
        if (HRStringUtils.isEmpty(searchText)) {
            return true;
        }
        LocaleString name = property.getDisplayName();
        // Matching is a case-sensitive substring test on the property name, or on the localized
        // display name when one exists.
        if(property.getName().contains(searchText) || ((null != name && null != name.getLocaleValue()) && name.getLocaleValue().contains(searchText))){
            return true;
        }

        return false;
    }

    /**
     * 缓存未映射字段信息
     * @param fieldFlexKey
     * @param sourceEntityType
     * @param property
     * @param position
     * @param isMapped
     * @param tableInfo
     */
    private void cacheUnmappedFieldInfo(String fieldFlexKey, MainEntityType sourceEntityType, IDataEntityProperty property, String position, boolean isMapped, Map<String, Object> tableInfo) {
        Map<String, String> fieldFlexInfo = (Map<String, String>) tableInfo.get(fieldFlexKey);
        // An existing entry is left untouched, so its ismapped flag keeps whatever map or unmap
        // last set, not the isMapped passed in here.
        if (null != fieldFlexInfo) {
            return;
        }
        fieldFlexInfo = new HashMap<>();
        fieldFlexInfo.put(MAP_KEY_ENTITY_NUMBER, sourceEntityType.getName());
        fieldFlexInfo.put(MAP_KEY_FIELD_NUMBER, property.getName());
        LocaleString displayName = property.getDisplayName();
        // Without a display name, the property name is stored as the name.
        if (null == displayName) {
            fieldFlexInfo.put(MAP_KEY_FIELD_NAME, property.getName());
        } else {
            fieldFlexInfo.put(MAP_KEY_FIELD_NAME, property.getDisplayName().getLocaleValue());
        }

        // The implementing class name is stored as the field type; mapSelectedFields compares the
        // two sides through FIELD_TYPE_MAP on this value.
        fieldFlexInfo.put(MAP_KEY_FIELD_TYPE, property.getClass().getName());
        fieldFlexInfo.put(MAP_KEY_POSITION, position);
        if (isMapped) {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_TRUE);
        } else {
            fieldFlexInfo.put(MAP_KEY_ISMAPPED, ISMAPPED_FALSE);
        }
        tableInfo.put(fieldFlexKey, fieldFlexInfo);
    }

    /**
     * 获取未映射字段信息
     * @param fieldFlexKey
     * @param pageCache
     * @return
     */
    public Map<String, String> getUnmappedFieldInfo(String fieldFlexKey, HRPageCache pageCache) {
        Map<String, Object> tableInfo = getSelectedNodeInfo(pageCache);
        // Returns null when the key was never cached for the selected node.
        return (Map<String, String>)tableInfo.get(fieldFlexKey);
    }

    /**
     * 获取树形节点信息
     * @param sourceEntityId
     * @param targetEntityId
     * @return
     */
    public Map<String, Object> getNodeInfo(String sourceEntityId, String targetEntityId) {
        HRPageCache cache = getHRPageCache();
        // Same lookup as getSelectedNodeInfo, but for any pair given by its two entity numbers; a
        // missing entry gives a new empty map.
        Map<String, Object> nodeInfo = cache.get(getNodeId(sourceEntityId, targetEntityId), Map.class);
        if (null == nodeInfo) {
            nodeInfo = new HashMap<>();
        }

        return nodeInfo;
    }

    /**
     * 获取树形节点ID
     * @param sourceEntityId
     * @param targetEntityId
     * @return
     */
    public String getNodeId(String sourceEntityId, String targetEntityId) {
        // Node ids join the two entity numbers with a vertical bar, so "a" and "b" give "a|b"; the
        // splits on \\| elsewhere take the first part as source and the second as target.
        return sourceEntityId + "|" + targetEntityId;
    }

    /**
     * 获取当前选中树形节点信息
     * @return
     */
    public Map<String, Object> getSelectedNodeInfo() {
        HRPageCache cache = getHRPageCache();
        return this.getSelectedNodeInfo(cache);
    }

    /**
     * 获取树形节点信息
     * @param pageCache
     * @return
     */
    public Map<String, Object> getSelectedNodeInfo(HRPageCache pageCache) {
        // The map is keyed by the selected node id, so switching nodes switches the whole set of
        // cached tiles. A missing entry yields a new empty map, which callers must put back to
        // keep their changes.
        Map<String, Object> tableInfo = (Map<String, Object>) pageCache.get(getSelectedTreeNodeId(), Map.class);
        if (null == tableInfo) {
            tableInfo = new HashMap<>();
        }
        return tableInfo;
    }

    /**
     * 绘制已映射的字段列表
     * @param sourceTable
     * @param targetTable
     * @param searchText
     */
    public void drawMappedFieldContainer(String sourceTable, String targetTable, String searchText) {
        // 获取已映射字段列表
        DynamicObjectCollection mappedFields = getModel().getEntryEntity("subentryentity");

        // 获取源实体字段和目标实体字段
        MainEntityType sourceEntityType = EntityMetadataCache.getDataEntityType(sourceTable);
        // Metadata for both entities is loaded so that each stored property name can be resolved
        // to its property object.
        MainEntityType targetEntityType = EntityMetadataCache.getDataEntityType(targetTable);
        DataEntityPropertyCollection sourceProperties = sourceEntityType.getProperties();
        DataEntityPropertyCollection targetProperties = targetEntityType.getProperties();

        // 初始化已映射字段列表容器
        FlexPanelAp fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createMappedFieldsContainerFlex(CONTROL_KEY_FLEX_MAPPEDFIELDS);
        Container fieldsContainerFlex = getControl(CONTROL_KEY_FLEX_MAPPEDFIELDS);

        // 注册已映射字段列表容器
        for (DynamicObject mappedField : mappedFields) {
            // 找到源字段和目标字段
            String sourceField = mappedField.getString("sourcefield");
            String targetField = mappedField.getString("targetfield");

            // Rows with either side blank are skipped and get no tile.
            if (HRStringUtils.isEmpty(sourceField) || HRStringUtils.isEmpty(targetField)) {
                continue;
            }

            DynamicProperty sourceFieldProp = (DynamicProperty) sourceProperties.get(sourceField);
            DynamicProperty targetFieldProp = (DynamicProperty) targetProperties.get(targetField);

            // Each row becomes one tile whose info is cached under the tile key;
            // changeMappedFieldSelectStatus and unmapSelectedFields later read that info.
            appendMappedField(sourceFieldProp, sourceEntityType, targetFieldProp, targetEntityType, fieldsContainerFlexAp, searchText);
        }

        // 为已映射字段列表添加各字段容器
        List<Control> items = ((Container) fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);

        // 注册字段容器与索引关系
        getView().createControlIndex(fieldsContainerFlex.getItems());
        getView().updateControlMetadata(CONTROL_KEY_FLEX_MAPPEDFIELDS, fieldsContainerFlexAp.createControl());
    }

    /**
     * 绘制空白映射字段容器列表
     * @param containerKey
     */
    public void drawEmptyMappedFiledContainer(String containerKey) {
        // 初始化已映射字段列表容器
        FlexPanelAp fieldsContainerFlexAp = FieldMapConfDrawPageUtil.createMappedFieldsContainerFlex(containerKey);
        // Same steps as the populated draw but without rows, so the linked panel ends up empty.
        Container fieldsContainerFlex = getControl(containerKey);

        // 为已映射字段列表添加各字段容器
        List<Control> items = ((Container) fieldsContainerFlexAp.buildRuntimeControl()).getItems();
        fieldsContainerFlex.getItems().addAll(items);

        // 注册字段容器与索引关系
        getView().createControlIndex(fieldsContainerFlex.getItems());
        getView().updateControlMetadata(containerKey, fieldsContainerFlexAp.createControl());
    }

    /**
     * 注册已映射字段定义容器
     *
     * @param sourceFieldProp
     * @param sourceEntityType
     * @param targetFieldProp
     * @param targetEntityType
     * @param fieldsContainerFlexAp
     * @param searchText
     */
    private void appendMappedField(DynamicProperty sourceFieldProp, MainEntityType sourceEntityType,
                                   DynamicProperty targetFieldProp, MainEntityType targetEntityType, FlexPanelAp fieldsContainerFlexAp, String searchText) {
        FlexPanelAp fieldFlexAp = FieldMapConfDrawPageUtil.combineUnselectedMappedFieldAp(sourceFieldProp, sourceEntityType.getDisplayName().getLocaleValue(), true,
                targetFieldProp, targetEntityType.getDisplayName().getLocaleValue(), false);

        // Info is cached before the search filter is applied, so a tile hidden by the search is
        // still known by its key.
        cacheMappedFieldInfo(fieldFlexAp.getKey(), sourceEntityType.getName(), sourceFieldProp, targetEntityType.getName(), targetFieldProp);
        if (matchSearch(sourceFieldProp, targetFieldProp, searchText)) {
            fieldsContainerFlexAp.getItems().add(fieldFlexAp);
        }
    }

    /**
     * 已映射字段搜索
     * @param sourceFieldProp
     * @param targetFieldProp
     * @param searchText
     * @return
     */
    private boolean matchSearch(DynamicProperty sourceFieldProp, DynamicProperty targetFieldProp, String searchText) {
        // A linked pair matches when the name or display name of either side contains the text.
        return matchSearch(sourceFieldProp, searchText) || matchSearch(targetFieldProp, searchText);
    }

    /**
     * 缓存已映射字段信息
     * @param fieldFlexKey
     * @param sourceEntityType
     * @param sourceProperty
     * @param targetEntityType
     * @param targetProperty
     */
    private void cacheMappedFieldInfo(String fieldFlexKey, String sourceEntityType, IDataEntityProperty sourceProperty, String targetEntityType, IDataEntityProperty targetProperty) {
        HRPageCache pageCache = getHRPageCache();
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo(pageCache);
        Map<String, String> fieldFlexInfo = (Map<String, String>) treeNodeInfo.get(fieldFlexKey);
        // An entry already cached for this tile key is kept as it is.
        if (null != fieldFlexInfo) {
            return;
        }
        fieldFlexInfo = new HashMap<>();
        fieldFlexInfo.put(MAP_KEY_SOURCE_ENTITY, sourceEntityType);
        fieldFlexInfo.put(MAP_KEY_SOURCE_PROP, sourceProperty.getName());
        fieldFlexInfo.put(MAP_KEY_TARGET_ENTITY, targetEntityType);
        fieldFlexInfo.put(MAP_KEY_TARGET_PROP, targetProperty.getName());
        treeNodeInfo.put(fieldFlexKey, fieldFlexInfo);
        // Unlike cacheUnmappedFieldInfo, this method reads and writes the node map itself, once
        // per tile.
        pageCache.put(getSelectedTreeNodeId(), treeNodeInfo);
    }

    /**
     * 列表中需要显示的字段
     *
     * @param property 字段对象
     * @return 是否需要显示在字段列表中
     */
    private boolean isFieldShouldShow(IDataEntityProperty property) {
        LocaleString chineseName = property.getDisplayName();
        String dbName = property.getAlias();
        String name = property.getName();

        // A field is listed only if it has a non-empty alias and either a display name or the name
        // id; for example, a property with an alias but no display name shows only when its name
        // is id.
        return (!HRStringUtils.isEmpty(dbName) && (null != chineseName || "id".equals(name)));
    }

    /**
     * 判断字段是否已经映射
     *
     * @param fieldKey       字段Key值
     * @param propertyNumber 字段编码
     * @return
     */
    private boolean isFieldMapped(String fieldKey, String propertyNumber) {
        Map<String, Object> treeNodeInfo = getSelectedNodeInfo();
        Map<String, String> fieldInfo = (Map<String, String>) treeNodeInfo.get(fieldKey);
        if (null == fieldInfo) {
            // 缓存中没有字段信息时，从字段映射分录中判断
            String mappedFieldKey = fieldKey.startsWith(FieldMapConfDrawPageUtil.getUnmappedFlexKey("target")) ? "targetfield" : "sourcefield";
            DynamicObjectCollection mappedFields = getModel().getEntryEntity("subentryentity");
            for (DynamicObject mappedField : mappedFields) {
                if (HRStringUtils.equals(mappedField.getString(mappedFieldKey), propertyNumber)) {
                    return true;
                }
            }
            return false;
        }

        String isMapped = fieldInfo.get(MAP_KEY_ISMAPPED);

        // Any stored value other than the string form of true counts as unlinked.
        return ISMAPPED_TRUE.equals(isMapped);
    }

    /**
     * 树形节点单击点击事件，用于将选中的分录实体显示映射字段关系
     *
     * @param evt 树形控件节点点击事件对象
     */
    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        TreeView treeView = (TreeView) evt.getSource();
        String nodeId = (String) evt.getNodeId();

        if (HRStringUtils.equals(CONTROL_KEY_PAIRTREE, treeView.getKey())) {
            // 点击ROOT时，不重绘字段
            if (TREE_ID_ROOT.equals(nodeId)) {
                // Clicking the root is cancelled and nothing is redrawn, because the root id has
                // no source|target parts.
                evt.setCancel(true);
                return;
            }
            // 刷新画面字段信息
            clearSearchText();
            // The search boxes are cleared because the redraw lists all fields; the grid row is
            // selected before the draw so the linked panel reads that pair's nested rows.
            selectTableEntityRow(nodeId);
            showFields(nodeId);
        }
    }

    /**
     * 清空所有搜索框的搜索文本
     */
    private void clearSearchText() {
        Search searchSource = getView().getControl(CONTROL_KEY_SEARCH_SOURCE);
        searchSource.setSearchKey("");
        Search searchTarget = getView().getControl(CONTROL_KEY_SEARCH_TARGET);
        searchTarget.setSearchKey("");
        Search searchMapped = getView().getControl(CONTROL_KEY_SEARCH_MAPPED);
        searchMapped.setSearchKey("");
    }

    /**
     * 根据树形控件中的选中节点ID，在单据体中将对应的行选中
     *
     * @param nodeId 根据树形控件中的选中节点ID，在单据体中将对应的行选中
     */
    private void selectTableEntityRow(String nodeId) {
        DynamicObjectCollection mappedTables = getModel().getEntryEntity("entryentity");
        for (int i = 0; i < mappedTables.size(); i++) {
            DynamicObject mappedTable = mappedTables.get(i);
            // The id is split again on each pass; rows lacking either entity cannot match and are
            // skipped.
            String[] tableNumbers = nodeId.split("\\|");
            DynamicObject sourceEntity = mappedTable.getDynamicObject("sourceentity");
            DynamicObject targetEntity = mappedTable.getDynamicObject("targetentity");
            if (null == sourceEntity || null == targetEntity) {
                continue;
            }
            if (HRStringUtils.equals(sourceEntity.getString("number"), tableNumbers[0]) && HRStringUtils.equals(targetEntity.getString("number"), tableNumbers[1])) {
                EntryGrid tableEntityGrid = getControl("entryentity");
                // selectRows is called for each matching row, because the loop does not stop at
                // the first match.
                tableEntityGrid.selectRows(i);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The root must be created and cached before updateTreeView runs, since that method reads
        // the root back from the cache.
        initPairTreeView();
        updateTreeView();
    }


    /**
     * 单据属性值变化事件
     *
     * @param e 属性变化参数对象，在此仅处理基础资料的变化事件
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        // Changing either entity of a pair rebuilds the tree, so a pair gets a node only once both
        // sides are filled, and its id follows the new entity numbers.
        switch (propertyName) {
            case "sourceentity":
                updateTreeView();
                break;
            case "targetentity":
                updateTreeView();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only deletions from the pair grid rebuild the tree here; deletions from other entries
        // are ignored by this handler.
        if (HRStringUtils.equals("entryentity", e.getEntryProp().getName())) {
            updateTreeView();
        }
    }

    /**
     * 字段单击事件，设置单据体的映射主键属性时，基于已选的实体，对下拉中的字段进行过滤
     *
     * @param entityKey
     * @param comboKey
     */
    private void setMapKeyComboProp(String entityKey, String comboKey, int rowIndex) {
        MulComboEdit fieldEditor = getView().getControl(comboKey);

        DynamicObject entity = (DynamicObject) getModel().getValue(entityKey, rowIndex);
        // An empty entity cell leaves nothing to list, so the dropdown is left as it is.
        if (null == entity) {
            return;
        }
        String entityNumber = entity.getString("number");
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);

        // 预防同一修改行反复触发下拉列表重载
        String initedComboName = entityNumber + comboKey;
        HRPageCache cache = getHRPageCache();
        // The guard value joins entity number and column key, so entity X in the source column
        // gives "Xsourceprikey". A repeat click with the same value returns early, even on another
        // row with the same entity, because the row is not part of the value.
        if (HRStringUtils.equals(initedComboName, cache.get(CACHE_KEY_LAST_INITED_COMBO, String.class))) {
            return;
        }

        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<ComboItem> fieldCombos = new ArrayList<>();
        // Fields are filtered with the same rule the field panels use.
        for (IDataEntityProperty property : properties) {
            if (!isFieldShouldShow(property)) {
                continue;
            }
            ComboItem item = new ComboItem();
            String name = property.getName();
            LocaleString chineseNameLS = property.getDisplayName();
            String chineseName;
            if (null == chineseNameLS) {
                chineseName = name;
            } else {
                chineseName = chineseNameLS.getLocaleValue();
            }
            item.setValue(name);
            // Captions read name(display name) and fall back to name(name) when there is no
            // display name.
            item.setCaption(new LocaleString(name + "(" + chineseName + ")"));
            fieldCombos.add(item);
        }
        fieldEditor.setComboItems(fieldCombos);

        EntryGrid tableEntry = getControl("entryentity");

        // The guard value is stored only after the items are set, so the early returns above never
        // change it.
        cache.put(CACHE_KEY_LAST_INITED_COMBO, initedComboName);

        // Focus returns to the clicked cell after its items are replaced.
        tableEntry.focusCell(rowIndex, comboKey);
    }

    /**
     * 已正确配置的映射实体树形图
     **/

    private void updateTreeView() {
        HRPageCache pageCache = getHRPageCache();
        // The root node comes from the cache and must be there; initPairTreeView stores it first,
        // and this method stores it again at the end.
        TreeNode root = pageCache.get(TREE_ID_ROOT, TreeNode.class);
        TreeView pairTree = getView().getControl(CONTROL_KEY_PAIRTREE);

        // The selection is captured before the children are replaced, so it can be restored if
        // that pair still exists.
        String selectedTreeNodeId = getSelectedTreeNode(pairTree);
        boolean isSelectedTreeNodeAlive = false;

        // Children are rebuilt from the grid on each call; pairs lacking either entity get no
        // node.
        root.setChildren(new ArrayList<>());
        DynamicObjectCollection entityPairEntry = getModel().getEntryEntity("entryentity");

        int mappedFieldAmmount = 0;
        for (DynamicObject entityPair : entityPairEntry) {
            DynamicObject sourceEntity = entityPair.getDynamicObject("sourceentity");
            DynamicObject targetEntity = entityPair.getDynamicObject("targetentity");
            if (null == sourceEntity || null == targetEntity) {
                continue;
            }
            String sourceEntityNumber = sourceEntity.getString("number");
            String targetEntityNumber = targetEntity.getString("number");
            String targetEntityName = targetEntity.getString("name");
            selectTableEntityRow(getNodeId(sourceEntityNumber, targetEntityNumber));
            // The nested row count is read right after the pair's grid row is selected, so it is
            // taken for that pair. For two pairs with 2 and 3 rows, the nodes show (2) and (3) and
            // the root shows (5).
            int rowAmount = getModel().getEntryRowCount("subentryentity");
            mappedFieldAmmount += rowAmount;
            String nodeId = getNodeId(sourceEntityNumber, targetEntityNumber);
            TreeNode treeNode = new TreeNode(TREE_ID_ROOT, nodeId, targetEntityName + "(" + rowAmount + ")");
            root.addChild(treeNode);
            if (HRStringUtils.equals(selectedTreeNodeId, nodeId)) {
                // 当前选中的树形节点变更也未删除
                isSelectedTreeNodeAlive = true;
            }
        }
        root.setText(ResManager.loadKDString("全部", "FileMapManagerEdit_2", "hr-hpbs-formplugin", new Object[0])
                + "(" + mappedFieldAmmount + ")");
        pairTree.updateNode(root);
        pairTree.expand(TREE_ID_ROOT);

        // 树形节点中有选中状态，继续选中和刷新
        if (isSelectedTreeNodeAlive) {
            // A node that survived the rebuild is clicked and focused again; otherwise all three
            // panels are emptied.
            pairTree.treeNodeClick(TREE_ID_ROOT, selectedTreeNodeId);
            TreeNode treeNode = root.getTreeNode(selectedTreeNodeId, 2);
            pairTree.focusNode(treeNode);
            // The row is selected again because the loop above left the row of the last complete
            // pair selected.
            selectTableEntityRow(treeNode.getId());
        } else {
            // 没有选中状态，清空所有字段列表
            cleanFields();
        }

        // The rebuilt root is stored again so the next rebuild starts from it.
        saveRootNode(root);
    }

    /**
     * 获取当前树形节点ID
     *
     * @return 当前树形节点ID
     */
    private String getSelectedTreeNodeId() {
        TreeView pairTree = getView().getControl(CONTROL_KEY_PAIRTREE);

        return getSelectedTreeNode(pairTree);
    }

    /**
     * 获取树形控件中已选择的节点id
     *
     * @param pairTree 树形控件
     * @return 选中的节点id
     */
    public String getSelectedTreeNode(TreeView pairTree) {
        // Only the first selected id is used; with no selection an empty string is returned, which
        // isTreeNoData treats as no data.
        List<String> selectedNodeIds = pairTree.getTreeState().getSelectedNodeId();
        if (null != selectedNodeIds && !selectedNodeIds.isEmpty()) {
            return selectedNodeIds.get(0);
        }

        return "";
    }

    /**
     * 获取页面缓存对象
     *
     * @return 页面缓存
     */
    public HRPageCache getHRPageCache() {
        // The wrapper is created once per plugin instance and then reused by every method here.
        if (null == hrPageCache) {
            hrPageCache = new HRPageCache(getPageCache());
        }

        return hrPageCache;
    }

    /**
     * 初始化树形表达的映射树
     */
    public void initPairTreeView() {
        TreeView pairTree = getView().getControl(CONTROL_KEY_PAIRTREE);
        // The root gets an empty parent id and the id root, which treeNodeClick and isTreeNoData
        // check for.
        TreeNode root = new TreeNode("", TREE_ID_ROOT, ResManager.loadKDString("全部", "FileMapManagerEdit_2", "hr-hpbs-formplugin", new Object[0]));
        root.setCheckable(false);
        // The root is cached before it is added, so updateTreeView can find it and extend it.
        saveRootNode(root);
        pairTree.addNode(root);
    }

    /**
     * 保存树形控件ROOT节点，用于更新已关联的到已配置实体树形表达
     *
     * @param root TREE_ID_ROOT根节点
     */
    public void saveRootNode(TreeNode root) {
        HRPageCache pageCache = getHRPageCache();
        pageCache.put(TREE_ID_ROOT, root);
    }


    /**
     * 单元格双击事件，无需处理
     *
     * @param evt
     */
    @Override
    public void cellDoubleClick(CellClickEvent evt) {

    }

    /**
     * 搜索框事件
     *
     * @param evt
     */
    @Override
    public void search(SearchEnterEvent evt) {
        Search search = (Search) evt.getSource();
        String key = search.getKey();
        String searchText = evt.getText();
        String nodeId = getSelectedTreeNodeId();
        // The node id is read first, but nothing is split until isTreeNoData confirms a pair node
        // with cached data, so the root or an empty selection returns early.
        if (isTreeNoData()) {
            return;
        }

        String[] tableNumbers = nodeId.split("\\|");
        String sourceTable = tableNumbers[0];
        String targetTable = tableNumbers[1];
        // Only the panel of the box that fired is redrawn, using its text as filter; the other
        // panels keep their current tiles.
        switch (key) {
            case CONTROL_KEY_SEARCH_SOURCE:
                drawUnmappedFieldContainer(sourceTable, CONTROL_KEY_FLEX_SOURCEFIELDS, "source", searchText);
                break;
            case CONTROL_KEY_SEARCH_TARGET:
                drawUnmappedFieldContainer(targetTable, CONTROL_KEY_FLEX_TARGETFIELDS, "target", searchText);
                break;
            case CONTROL_KEY_SEARCH_MAPPED:
                drawMappedFieldContainer(sourceTable, targetTable, searchText);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey = evt.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // The chosen configuration record decides which entities are allowed; each picker gets one
        // extra filter added to its list filters.
        DynamicObject entityConf = (DynamicObject) getModel().getValue(CONTROL_KEY_ENEITYCONF);
        if("sourceentity".equals(fieldKey)){
            showParameter.getListFilterParameter().getQFilters().add(getSourceEntityFilter(entityConf));
        }

        if("targetentity".equals(fieldKey)){
            showParameter.getListFilterParameter().getQFilters().add(getTargetEntityFilter(entityConf));
        }
    }

    private QFilter getSourceEntityFilter(DynamicObject entityConf) {
        if (null == entityConf) {
            // Without a configuration, the default filter applies.
            return getDefaultEntityFilter();
        }
        DynamicObjectCollection sourceEntities = entityConf.getDynamicObjectCollection("sourceentryentity");
        List<Long> sourceEntityIds = new ArrayList<>(sourceEntities.size());
        // Each configuration row contributes the id of its entity; an empty collection gives an
        // in-filter over an empty list.
        sourceEntities.forEach(sourceEntity -> sourceEntityIds.add(sourceEntity.getLong("sourceentity.id")));
        QFilter entityFilter = new QFilter("dentityid", "in", sourceEntityIds);

        return entityFilter;
    }


    public QFilter getDefaultEntityFilter() {
        // Combines a condition on two model types with a condition on two business application
        // numbers.
        return new QFilter("modeltype", "=", "BaseFormModel")
                .or(new QFilter("modeltype", "=", "BillFormModel"))
                .and(new QFilter("bizappid.number", "=", "hers")
                        .or(new QFilter("bizappid.number", "=", "heo")));
    }

    private QFilter getTargetEntityFilter(DynamicObject entityConf) {
        if (null == entityConf) {
            return getDefaultEntityFilter();
        }
        // Mirrors getSourceEntityFilter, using the target configuration rows and their
        // targetentity ids.
        DynamicObjectCollection sourceEntities = entityConf.getDynamicObjectCollection("targetentryentity");
        List<Long> sourceEntityIds = new ArrayList<>(sourceEntities.size());
        sourceEntities.forEach(sourceEntity -> sourceEntityIds.add(sourceEntity.getLong("targetentity.id")));
        QFilter entityFilter = new QFilter("dentityid", "in", sourceEntityIds);

        return entityFilter;
    }
}
