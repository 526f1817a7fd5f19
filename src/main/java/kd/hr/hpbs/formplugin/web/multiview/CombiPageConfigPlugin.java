/*
 * Edits a combined-page configuration: home and related header cards, main cards, tab cards,
 * associated-info items and scope rows. The toolbar buttons and the header F7 fields open a list
 * of page registrations, filtered by the groups in pagebelong and by a view-location code, through
 * showPageReg and beforeF7Select. afterCloseReg then writes the chosen registrations into the
 * header fields or into the entry recorded in the page cache. On save or submit, checkDataAndSave
 * validates the form, copies the header fields into headentry and serialises every entry into the
 * pageconfig JSON. setEntryEntity parses that JSON back into the form on load and after each
 * successful save. The page-cache keys entryentity and headflag carry the target from the moment
 * the picker opens until its close callback, so they must be set before the picker is clicked.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpbs.business.multiview.CombiPageCnfCacheService;

/**
 * 组合页面配置插件
 */
public class CombiPageConfigPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    /**
     * Used only in setScopeEntryData, to log a scope date that fails to parse while scope rows are
     * rebuilt from pageconfig.
     */
    private static Log logger = LogFactory.getLog(CombiPageConfigPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //主页卡片工具栏按钮注册监听事件
        super.addItemClickListeners("maintoolbar");
        //侧边栏工具栏按钮注册监听事件
        super.addItemClickListeners("tabtoolbar");
        //关联信息项工具栏按钮注册监听事件
        super.addItemClickListeners("associinfotoolbar");
        //主工具栏按钮注册监听事件
        super.addItemClickListeners("tbmain");
        //获取页面F7控件
        BasedataEdit homeHeadBe = this.getControl("homehead_pagenumber");
        BasedataEdit relateHeadBe = this.getControl("relatehead_pagenumber");
        //绑定事件
        homeHeadBe.addBeforeF7SelectListener(this);
        // Both header fields route to beforeF7Select, which cancels their own picker and opens the
        // single-select registration list instead.
        relateHeadBe.addBeforeF7SelectListener(this);
        //绑定事件
        BasedataEdit dynfileFrame = this.getControl("dynfileframe");
        // dynfileframe also goes through beforeF7Select, where its list is narrowed to the
        // pagebelong groups; pageregf7 gets its listener later, in showPageReg.
        dynfileFrame.addBeforeF7SelectListener(this);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Each add button opens the registration picker with a view-location code that showPageReg
        // maps to a target entry: 2 to mainentry, 3 to tabentry, 4 to associinfoentry; code 1, for
        // headers, comes from beforeF7Select.
        switch (itemKey) {
            // 主页卡工具栏按钮
            case "mainnew":
                this.showPageReg("2");
                break;
            case "tabnew":
                this.showPageReg("3");
                break;
            case "associinfonew":
                this.showPageReg("4");
                break;
            case "preview":
                this.showPreview();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页面刷新，隐藏适用范围卡片
        this.hideScopePanel();
        // 按钮可见性设置
        this.hideBtn();
        // 解析pageConfig字段，配置分录
        this.setEntryEntity();
        // Runs after setEntryEntity so that the tabentry rows rebuilt from pageconfig decide
        // whether the related-header panel shows; passing null makes it rescan tabentry itself.
        this.hideRelatePanel(null);
    }

    /**
     * Handles three cases: the two header fields, dynfileframe, and any other field with this
     * listener, which here is pageregf7 registered in showPageReg.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        BasedataEdit be = (BasedataEdit) beforeF7SelectEvent.getSource();
        String key = be.getKey();
        String homeHeadPageNum = "homehead_pagenumber";
        String relateHeadPageNum = "relatehead_pagenumber";
        // 页眉卡片F7选择,移除form，不打开F7，改为开启卡片注册界面
        if (homeHeadPageNum.equals(key) || relateHeadPageNum.equals(key)) {
            // Cancelling stops the header field's own picker; the key stored under headflag later
            // tells afterCloseReg whether to fill the homehead or the relatehead fields.
            beforeF7SelectEvent.setCancel(true);
            HRPageCache pageCache = new HRPageCache(view);
            pageCache.put("headflag", key);
            this.showPageReg("1");
        } else if ("dynfileframe".equals(key)) {
            // 必须先选页面归属
            DynamicObjectCollection fileTypeColl = (DynamicObjectCollection) model.getValue("pagebelong");
            // Without at least one page-belong group there is nothing to filter the frame list by,
            // so the picker is refused.
            if (fileTypeColl == null || fileTypeColl.size() == 0) {
                beforeF7SelectEvent.setCancel(true);
                view.showErrorNotification(ResManager.loadKDString("请先选择页面归属", "CombiPageConfigPlugin_0", "hr-hpbs-formplugin"));
                return;
            }
            // 页面归属中存储档案类型的id
            List<Long> fileTypeList = fileTypeColl.stream()
                    .map(fileType -> fileType.getDynamicObject("fbasedataid").getLong("id"))
                    .collect(Collectors.toList());
            // F7-档案分组过滤
            QFilter fileTypeFilter = new QFilter("group", "in", fileTypeList);
            // Only records whose group is among the pagebelong ids are listed; pagebelong ids 10
            // and 20 give group in (10, 20), and checkPageBelongAndFrame later requires the chosen
            // frame's group to be one of them.
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            listShowParameter.getListFilterParameter().setFilter(fileTypeFilter);
        } else {
            // This branch makes the pageregf7 list a 900 by 600 modal lookup over
            // hpbs_combipagereg, captioned with the display prop set in showPageReg, whose close
            // callback id hpbs_combipagereg routes the selection to afterCloseReg.
            ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            // 设置窗口为模态
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("900px");
            cssValue.setHeight("600px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            listShowParameter.setOpenStyle(style);
            //根据分录设置是否多选
            HRPageCache pageCache = new HRPageCache(view);
            // showPageReg writes entryentity just before the click, so a header pick allows one
            // row and main, tab or associated-info picks allow several.
            String entryEntityName = pageCache.get("entryentity", String.class);
            if ("headentry".equals(entryEntityName)) {
                listShowParameter.setMultiSelect(false);
            } else {
                listShowParameter.setMultiSelect(true);
            }
            listShowParameter.setBillFormId("hpbs_combipagereg");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setLookUp(true);
            listShowParameter.setShowTitle(false);
            String displayProp = be.getDisplayProp();
            listShowParameter.setCaption(displayProp);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "hpbs_combipagereg"));
            view.showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the registration picker uses this action id; other callbacks are left to the base
        // class.
        if ("hpbs_combipagereg".equals(actionId)) {
            afterCloseReg(closedCallBackEvent);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Runs before save and submit so any failed check cancels the operation; when every check
        // passes, headentry and pageconfig have been rewritten before the record is stored.
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save") ||
                StringUtils.equals(operate.getOperateKey(), "submit")) {
            // 检测数据并保存
            checkDataAndSave(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Read before anything below sets values, so the dirty flag can be restored at the end if
        // the form was clean when the operation finished.
        boolean isChanged = this.getView().getModel().getDataChanged();
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if (StringUtils.equals(operateKey, "save") || StringUtils.equals(operateKey, "submit")) {
            // 成功则重新读取pageConfig配置分录，并通过缓存更新数据
            if (afterDoOperationEventArgs.getOperationResult().isSuccess()) {
                long cnfId = (long) model.getValue("id");
                CombiPageCnfCacheService.getInstance().updateCnf(cnfId);
                // The entries are refilled from the stored pageconfig and the form returns to view
                // mode.
                model.forceClearNoDataRow();
                this.setEntryEntity();
                this.hideScopePanel();
                this.hideRelatePanel(null);
                view.setStatus(OperationStatus.VIEW);
            } else {
                // On a failed save, the header rows rebuilt by checkDataAndSave are dropped here;
                // the rest of the form stays as the person left it, for correcting.
                DynamicObjectCollection headEntry = model.getEntryEntity("headentry");
                headEntry.clear();
                view.updateView("headentry");
            }
        } else if ("tabdelete".equals(operateKey)) {
            // Deleting tab rows can remove the associated-info page, so the related panel is
            // re-evaluated from the remaining tabentry rows; if none is left, the related header
            // and associinfoentry are cleared.
            hideRelatePanel(null);
        } else if (("disable".equals(operateKey) || "unaudit".equals(operateKey))
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // Disable and unaudit trigger the same cache refresh by record id as a successful
            // save, and only when they succeed.
            long cnfId = (long) model.getValue("id");
            CombiPageCnfCacheService.getInstance().updateCnf(cnfId);
        }
        // Button visibility is recomputed after every operation because the status field may have
        // changed.
        this.hideBtn();
        // The value writes above, such as refilled entries or cleared related-header fields, would
        // otherwise leave a form that was clean marked as changed.
        if (!isChanged) {
            this.getView().getModel().setDataChanged(false);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        switch (e.getProperty().getName()) {
            // 不限适用范围Switch发生变化时，隐藏/打开适用范围卡片
            case "isnolimitscope":
                this.hideScopePanel();
                break;
            // 时间范围发生变化
            case "scopestartdate":
            case "scopeenddate":
                IDataModel model = this.getModel();
                IFormView view = this.getView();
                // Only the first change in the set is read; its row index picks the scope row
                // whose dates are compared.
                int rowIndex = e.getChangeSet()[0].getRowIndex();
                Date startDate = (Date) model.getValue("scopestartdate", rowIndex);
                Date endDate = (Date) model.getValue("scopeenddate", rowIndex);
                // The comparison waits until both dates of the row are filled.
                if (startDate == null || endDate == null) {
                    break;
                }
                // The check only shows a notification and keeps the value; checkDataAndSave blocks
                // the save with the same message if the order is still wrong. Equal dates pass,
                // because after is strict.
                if (startDate.after(endDate)) {
                    view.showErrorNotification(ResManager.loadKDString("适用范围开始日期不能晚于结束日期",
                            "CombiPageConfigPlugin_9", "hr-hpbs-formplugin"));
                }
            default: break;
        }
    }

    /**
     * 预览
     */
    private void showPreview() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // The preview form receives this record's id as the custom parameter id and opens in a new
        // main tab.
        Long cnfId = (Long) model.getValue("id");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hpbs_dynfilehomepreview");
        formShowParameter.setCustomParam("id", cnfId);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(formShowParameter);
    }

    /**
     * 保存页眉字段值到页眉配置分录
     */
    private void saveHeadFieldToEntry() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // headentry is rebuilt from scratch on each save, so rows from earlier saves never pile
        // up.
        DynamicObjectCollection headEntry = model.getEntryEntity("headentry");
        headEntry.clear();
        DynamicObjectCollection tabEntry = model.getEntryEntity("tabentry");
        boolean hasAssociInfo = tabEntry.stream().anyMatch(tabDy -> {
            String tabPageNumber = "tab_pagenumber";
            return "hpbs_associinfo_view"
                    .equals(tabDy.getDynamicObject(tabPageNumber).getString("id"));
        });
        // Row 0 always holds homehead; row 1 holds relatehead only when a tab row points at the
        // associated-info page, which is the row order setHeadFieldByHeadEntry restores by sorting
        // on seq.
        if (hasAssociInfo) {
            setHeadFieldToEntryBySingleRow("homehead", 0);
            setHeadFieldToEntryBySingleRow("relatehead", 1);
        } else {
            setHeadFieldToEntryBySingleRow("homehead", 0);
        }
        view.updateView("headentry");
    }

    /**
     * 保存页眉字段值到页眉配置分录的单行
     * @param headFlag 标识，homehead，relatehead
     * @param rowIndex 集合下标
     */
    private void setHeadFieldToEntryBySingleRow(String headFlag, int rowIndex) {
        IDataModel model = this.getModel();
        // Fields are matched by prefix: headFlag homehead copies homehead_pagename into
        // head_pagename of the given row, and the same holds for all six fields.
        model.insertEntryRow("headentry", rowIndex);
        model.setValue("head_pagenumber", model.getValue(headFlag + "_pagenumber"), rowIndex);
        model.setValue("head_pagename", model.getValue(headFlag + "_pagename"), rowIndex);
        model.setValue("head_pagebelong", model.getValue(headFlag + "_pagebelong"), rowIndex);
        model.setValue("head_regnumber", model.getValue(headFlag + "_regnumber"), rowIndex);
        model.setValue("head_pagetype", model.getValue(headFlag + "_pagetype"), rowIndex);
        model.setValue("head_regid", model.getValue(headFlag + "_regid"), rowIndex);
    }

    /**
     * 隐藏/打开适用范围卡片
     */
    private void hideScopePanel() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        // When the no-limit switch is on, scope rows are deleted rather than only hidden, so
        // transDataToJson writes no applicationentry for this record.
        Boolean isNoLimitScope = (Boolean) model.getValue("isnolimitscope");
        // 获取分录数据
        DynamicObjectCollection scopeEntry = model.getEntryEntity("applicationentry");
        // 不限->隐藏，清空分录，不记录适用范围
        if (isNoLimitScope) {
            scopeEntry.clear();
            view.setVisible(false, "scopeadvconap");
        } else {
            view.setVisible(true, "scopeadvconap");
        }
    }

    /**
     * 按钮可见性设置
     */
    private void hideBtn() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //根据状态改变以下按钮的可见性
        String status = (String) model.getValue("status");
        if ("A".equals(status)) {
            view.setVisible(Boolean.TRUE, "bar_modify");
            view.setVisible(Boolean.TRUE, "bar_submit");
            view.setVisible(Boolean.FALSE, "bar_audit");
            view.setVisible(Boolean.FALSE, "bar_disable");
        } else if ("B".equals(status)) {
            view.setVisible(false, "bar_modify");
            view.setVisible(Boolean.FALSE, "bar_submit");
            view.setVisible(Boolean.TRUE, "bar_audit");
            view.setVisible(Boolean.TRUE, "bar_disable");
        } else {
            view.setVisible(false, "bar_modify");
            view.setVisible(Boolean.FALSE, "bar_submit");
            view.setVisible(Boolean.FALSE, "bar_audit");
            view.setVisible(Boolean.FALSE, "bar_disable");
        }
    }

    /**
     * 根据侧边栏是否包含关联信息项，显示/隐藏关联信息面板
     * @param hasRelateInfo 是否包含关联信息项，为空时从侧边栏分录判断
     */
    private void hideRelatePanel(Boolean hasRelateInfo) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        boolean hasAssociInfo;
        // A caller that already knows the answer passes it; null means scanning tabentry for a row
        // whose tab page number id is hpbs_associinfo_view.
        if (hasRelateInfo != null) {
            hasAssociInfo = hasRelateInfo;
        } else {
            DynamicObjectCollection tabEntry = model.getEntryEntity("tabentry");
            hasAssociInfo = tabEntry.stream().anyMatch(tabDy -> {
                String tabPageNumber = "tab_pagenumber";
                return "hpbs_associinfo_view"
                        .equals(tabDy.getDynamicObject(tabPageNumber).getString("id"));
            });
        }

        if (hasAssociInfo) {
            view.setVisible(true, "relateheadpanel");
            view.setVisible(true, "relateinfopanel");
            // While relatehead is still empty (the panel has just appeared), the homehead values
            // are copied into it as its default; a related header already chosen or loaded from
            // headentry is kept.
            if (model.getValue("relatehead_pagenumber") == null) {
                model.setValue("relatehead_pagenumber", model.getValue("homehead_pagenumber"));
                model.setValue("relatehead_pagename", model.getValue("homehead_pagename"));
                model.setValue("relatehead_pagebelong", model.getValue("homehead_pagebelong"));
                model.setValue("relatehead_regnumber", model.getValue("homehead_regnumber"));
                model.setValue("relatehead_pagetype", model.getValue("homehead_pagetype"));
                model.setValue("relatehead_regid", model.getValue("homehead_regid"));
            }
            BasedataEdit relateHeadBe = this.getControl("relatehead_pagenumber");
            relateHeadBe.setMustInput(true);
            FieldEdit relatePageName = this.getControl("relatehead_pagename");
            relatePageName.setMustInput(true);
        } else {
            // Without the associated-info tab, associated items and the related header have no
            // place: associinfoentry is emptied and its cache updated, the six relatehead fields
            // are nulled and no longer required, and both panels are hidden.
            DynamicObjectCollection associEntry = model.getEntryEntity("associinfoentry");
            associEntry.clear();
            model.updateEntryCache(associEntry);
            model.setValue("relatehead_pagenumber", null);
            model.setValue("relatehead_pagename", null);
            model.setValue("relatehead_pagebelong", null);
            model.setValue("relatehead_regnumber", null);
            model.setValue("relatehead_pagetype", null);
            model.setValue("relatehead_regid", null);
            BasedataEdit relateHeadBe = this.getControl("relatehead_pagenumber");
            relateHeadBe.setMustInput(false);
            FieldEdit relatePageName = this.getControl("relatehead_pagename");
            relatePageName.setMustInput(false);
            view.updateView("relatehead_pagenumber");
            view.setVisible(false, "relateheadpanel");
            view.setVisible(false, "relateinfopanel");
        }
    }

    /**
     * 校验
     * @param args 操作事件
     */
    private void checkDataAndSave(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //获取适用范围分录
        DynamicObjectCollection scopeEntry = model.getEntryEntity("applicationentry");

        // A row missing either date skips both checks below, including the business-unit check;
        // transDataToJson later drops any row without a business unit.
        for (DynamicObject scopeDy : scopeEntry) {
            Date startDate = scopeDy.getDate("scopestartdate");
            Date endDate = scopeDy.getDate("scopeenddate");
            if (startDate == null || endDate == null) {
                continue;
            }
            // The first row whose start is after its end cancels the save; rows after it are not
            // checked.
            if (startDate.after(endDate)) {
                view.showErrorNotification(ResManager.loadKDString("适用范围开始日期不能晚于结束日期",
                        "CombiPageConfigPlugin_9", "hr-hpbs-formplugin"));
                args.setCancel(true);
                return;
            }

            DynamicObject scopeHrBuDy = scopeDy.getDynamicObject("scopehrbu");

            if (scopeHrBuDy == null) {
                view.showErrorNotification(ResManager.loadKDString("适用范围'人事业务单元'不能为空",
                        "CombiPageConfigPlugin_13", "hr-hpbs-formplugin"));
                args.setCancel(true);
                return;
            }
        }

        //验证各个分录的信息卡片名称
        DynamicObjectCollection mainEntryEntity = model.getEntryEntity("mainentry");
        // Main, tab and associated-info entries are checked in that order, and the first entry
        // with a row whose card name is empty cancels the save with its own message.
        if (mainEntryEntity.size() > 0) {
            boolean pageNameEmpty = mainEntryEntity.stream().anyMatch(dy -> StringUtils.isEmpty(dy.getString("main_pagename")));
            if (pageNameEmpty) {
                view.showErrorNotification(ResManager.loadKDString("主页卡片'信息卡片名称'不能为空",
                        "CombiPageConfigPlugin_10", "hr-hpbs-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        DynamicObjectCollection tabEntryEntity = model.getEntryEntity("tabentry");
        if (tabEntryEntity.size() > 0) {
            boolean pageNameEmpty = tabEntryEntity.stream().anyMatch(dy -> StringUtils.isEmpty(dy.getString("tab_pagename")));
            if (pageNameEmpty) {
                view.showErrorNotification(ResManager.loadKDString("侧边栏页签'信息卡片名称'不能为空",
                        "CombiPageConfigPlugin_11", "hr-hpbs-formplugin"));
                args.setCancel(true);
                return;
            }
        }
        DynamicObjectCollection associEntryEntity = model.getEntryEntity("associinfoentry");
        if (associEntryEntity.size() > 0) {
            boolean pageNameEmpty = associEntryEntity.stream().anyMatch(dy -> StringUtils.isEmpty(dy.getString("associinfo_pagename")));
            if (pageNameEmpty) {
                view.showErrorNotification(ResManager.loadKDString("关联信息项'信息卡片名称'不能为空",
                        "CombiPageConfigPlugin_12", "hr-hpbs-formplugin"));
                args.setCancel(true);
                return;
            }
        }

        // Checks stop at the first failure, so headentry and pageconfig are rewritten only after
        // every check above has passed; checkEntry inside savePageConfigToJson is the last check.
        Boolean isLegal = this.checkPageBelongAndFrame(args);
        if (!isLegal) {
            return;
        }

        // The header rows must be rebuilt before serialising, because transDataToJson reads
        // headentry and not the homehead and relatehead fields.
        this.saveHeadFieldToEntry();

        this.savePageConfigToJson(args);
    }

    /**
     * 校验页面归属及档案框架是否不一致，不一致无法保存
     * @param args 操作事件
     * @return boolean
     */
    private Boolean checkPageBelongAndFrame(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        //获取档案框架
        DynamicObject frameDy = (DynamicObject) model.getValue("dynfileframe");
        //获取页面归属分录
        DynamicObjectCollection pageBelongCollection = (DynamicObjectCollection) model.getValue("pagebelong");
        // The frame's group id must equal one of the pagebelong ids: with pagebelong ids 10 and
        // 20, a frame in group 20 passes and a frame in group 30 cancels the save.
        long framePageId = frameDy.getDynamicObject("group").getLong("id");

        boolean isNoneMatch = pageBelongCollection.stream()
                .noneMatch(dy -> dy.getDynamicObject("fbasedataid").getLong("id") == framePageId);
        if (isNoneMatch) {
            view.showErrorNotification(ResManager.loadKDString("页面归属与档案框架不匹配",
                    "CombiPageConfigPlugin_14", "hr-hpbs-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 将页签配置保存为json格式
     * @param args 操作事件
     */
    private void savePageConfigToJson(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        DynamicObjectCollection mainPageEntry = model.getEntryEntity("mainentry");
        //校验（信息卡片必须添加至少一个信息项）
        Boolean isLegal = checkEntry(mainPageEntry, args);
        if (!isLegal) {
            return;
        }
        // On this path mainentry has at least one row, so the map is never empty and a JSON string
        // is stored.
        String json = this.transDataToJson();

        if (json != null) {
            model.setValue("pageconfig", json);
        } else {
            model.setValue("pageconfig", null);
        }
    }

    /**
     * 页签配置转为json格式
     * @return {@link String}
     */
    private String transDataToJson() {
        IDataModel model = this.getModel();
        //获取页眉分录
        DynamicObjectCollection headEntry = model.getEntryEntity("headentry");
        //获取主页卡片分录
        DynamicObjectCollection mainPageEntry = model.getEntryEntity("mainentry");
        //获取侧边栏分录
        DynamicObjectCollection tabEntry = model.getEntryEntity("tabentry");
        //获取关联信息项分录
        DynamicObjectCollection associEntry = model.getEntryEntity("associinfoentry");
        //获取适用范围分录
        DynamicObjectCollection scopeEntry = model.getEntryEntity("applicationentry");

        // Keys are entry names and values are lists of rows; an entry with no rows is left out, so
        // a stored config may lack headentry, tabentry or the others.
        Map<String, List<Map<String, Object>>> pageConfig = new HashMap<>();

        List<Map<String, Object>> headEntryInfo = this.getEntryEntityInfo(headEntry, "head");
        if (headEntryInfo != null) {
            pageConfig.put("headentry", headEntryInfo);
        } else {
            pageConfig.remove("headentry");
        }

        List<Map<String, Object>> mainEntryInfo = this.getEntryEntityInfo(mainPageEntry, "main");
        if (mainEntryInfo != null) {
            pageConfig.put("mainentry", mainEntryInfo);
        } else {
            pageConfig.remove("mainentry");
        }
        List<Map<String, Object>> tabEntryInfo = this.getEntryEntityInfo(tabEntry, "tab");
        if (tabEntryInfo != null) {
            pageConfig.put("tabentry", tabEntryInfo);
        } else {
            pageConfig.remove("tabentry");
        }
        List<Map<String, Object>> associEntryInfo = this.getEntryEntityInfo(associEntry, "associinfo");
        if (associEntryInfo != null) {
            pageConfig.put("associinfoentry", associEntryInfo);
        } else {
            pageConfig.remove("associinfoentry");
        }
        if (scopeEntry.size() != 0) {
            List<Map<String, Object>> scopeEntryInfo = new ArrayList<>();
            // Each scope row keeps the business unit's id rather than the object, plus both dates
            // and the enable flag; rows with no business unit are dropped, and if all are dropped
            // the key is omitted.
            for (DynamicObject scopeDy : scopeEntry) {
                Map<String, Object> rowData = new HashMap<>();
                //获取人事业务单元,为空忽略
                DynamicObject hrbuDy = scopeDy.getDynamicObject("scopehrbu");
                if (hrbuDy == null) {
                    continue;
                }
                rowData.put("scopehrbu",hrbuDy.getLong("id"));
                rowData.put("scopestartdate",scopeDy.getDate("scopestartdate"));
                rowData.put("scopeenddate",scopeDy.getDate("scopeenddate"));
                rowData.put("scopeenable",scopeDy.getString("scopeenable"));
                scopeEntryInfo.add(rowData);
            }
            //为空不记录该信息
            if (scopeEntryInfo.size() != 0) {
                pageConfig.put("applicationentry", scopeEntryInfo);
            }
        }
        // For a form with one main card and nothing else, the result is an object whose mainentry
        // key maps to a one-row list holding pagename, seq and regid.
        if (pageConfig.size() != 0) {
            return  SerializationUtils.toJsonString(pageConfig);
        }
        return null;
    }

    /**
     * 获取Map，用于存储分录对应的值
     * @param entryEntity 分录实体
     * @param identify 标识
     * @return {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private List<Map<String, Object>> getEntryEntityInfo(DynamicObjectCollection entryEntity, String identify) {
        // Returning null rather than an empty list tells transDataToJson to omit the key, so a
        // config written here never hands setHeadFieldByHeadEntry an empty list.
        if (entryEntity.size() == 0) {
            return null;
        }
        List<Map<String, Object>> entryList = new ArrayList<>();
        for (DynamicObject entryDy : entryEntity) {
            Map<String, Object> rowData = new HashMap<>();
            // Only the card name, seq and registration id are stored; number, belong, registration
            // number, type and special info are looked up again from the registration when the
            // config is read, while the card name keeps any value edited in the form.
            rowData.put("pagename", entryDy.getString(identify + "_pagename"));
            rowData.put("seq", entryDy.getInt("seq"));
            rowData.put("regid", entryDy.getString(identify + "_regid"));
            entryList.add(rowData);
        }
        return entryList;
    }

    /**
     * 解析字段pageConfig数据，设置分录值
     */
    private void setEntryEntity() {
        IDataModel model = this.getModel();
        String pageConfig = (String) model.getValue("pageconfig");
        // Nothing is filled when pageconfig is empty, as for a record that was never saved.
        if (StringUtils.isEmpty(pageConfig)) {
            return;
        }
        Map<String, List<Map<String, Object>>> pageConfigMap = (Map<String, List<Map<String, Object>>>)
                SerializationUtils.fromJsonString(pageConfig, Map.class);

        //获取页面注册ID对应的页面跟登记卡片的对应关系
        Map<String, Map<String, String>> pageRegRel = CombiPageCnfCacheService.getInstance()
                .getPageRegRel(pageConfigMap);

        // pageRegRel is keyed by registration id, and each value is read below through the keys
        // pagenumber, pagebelong, regnumber, pagetype and specialinfo.
        for (Map.Entry<String, List<Map<String, Object>>> entryEntity : pageConfigMap.entrySet()) {
            String entryEntityKey = entryEntity.getKey();
            List<Map<String, Object>> entryRowList = entryEntity.getValue();
            // Scope rows carry no registration id and are parsed directly; header rows fill the
            // homehead and relatehead fields instead of an entry; every other key becomes rows of
            // the entry with the same name.
            if ("applicationentry".equals(entryEntityKey)) {
                this.setScopeEntryData(entryEntityKey, entryRowList);
            } else if ("headentry".equals(entryEntityKey)) {
                this.setHeadFieldByHeadEntry(entryRowList, pageRegRel);
            } else {
                this.setPageEntryData(entryEntityKey, entryRowList, pageRegRel);
            }
        }
    }

    /**
     * 根据页眉配置分录设置页眉值
     * @param entryRowList {@link List}<{@link Map}<{@link String}, {@link Object}>>
     * @param pageRegRel 页面与注册关系
     */
    private void setHeadFieldByHeadEntry(List<Map<String, Object>> entryRowList,
                                         Map<String, Map<String, String>> pageRegRel) {
        // seq may come back from JSON as any number type, so it goes through String.valueOf and
        // parseInt; rows with seq 2 and 1 are reordered so seq 1 fills homehead and seq 2 fills
        // relatehead. Rows after the second are ignored.
        List<Map<String, Object>> sortRowList = entryRowList.stream()
                .sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq")))))
                .collect(Collectors.toList());
        if (sortRowList.size() > 1) {
            setHeadField(sortRowList.get(0), "homehead", pageRegRel);
            setHeadField(sortRowList.get(1), "relatehead", pageRegRel);
        } else {
            setHeadField(sortRowList.get(0), "homehead", pageRegRel);
        }
    }

    /**
     * 设置页眉字段值 -单行
     * @param headInfo 页眉行数据，包含页面注册ID
     * @param headFlag 标识，homehead，relatehead
     * @param pageRegRel 页面与注册关系
     */
    private void setHeadField(Map<String, Object> headInfo,
                              String headFlag, Map<String, Map<String, String>> pageRegRel) {
        IDataModel model = this.getModel();
        String pageId = (String) headInfo.get("regid");
        // As in setPageEntryData, a header whose registration is no longer found is skipped.
        Map<String, String> rowInfo = pageRegRel.get(pageId);
        if (rowInfo == null) {
            return;
        }
        String pageNumber = rowInfo.get("pagenumber");
        // The card name comes from the saved config, keeping any rename made in this form, while
        // number, belong, registration number and type come from the current registration.
        String pageName = String.valueOf(headInfo.get("pagename"));
        // pagebelong is held as a string in the relation and is turned into a Long id for the
        // basedata field.
        Long pageBelong = Long.valueOf(rowInfo.get("pagebelong"));
        String regNumber = rowInfo.get("regnumber");
        String pageType = rowInfo.get("pagetype");
        model.setValue(headFlag + "_regid", pageId);
        model.setValue(headFlag + "_pagenumber", pageNumber);
        model.setValue(headFlag + "_pagename", pageName);
        model.setValue(headFlag + "_pagebelong", pageBelong);
        model.setValue(headFlag + "_regnumber", regNumber);
        model.setValue(headFlag + "_pagetype", pageType);
    }

    /**
     * 设置适用范围分录值
     * @param entryEntityKey 分录实体key
     * @param entryRowList {@link List}<{@link Map}<{@link String}, {@link Object}>>
     */
    private void setScopeEntryData(String entryEntityKey, List<Map<String, Object>> entryRowList) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("scopehrbu");
        vs.addField("scopestartdate");
        vs.addField("scopeenddate");
        vs.addField("scopeenable");
        // The try wraps the whole loop, so when a date fails to parse, the rows already added are
        // kept, later rows are dropped, the error is logged, and the rows built so far are still
        // created.
        try {
            for (Map<String, Object> rowData : entryRowList) {
                Object startDate = rowData.get("scopestartdate");
                Object endDate = rowData.get("scopeenddate");
                // scopehrbu was saved as a long id; String.valueOf then Long.valueOf accepts it
                // whether JSON returns an Integer or a Long. Dates are parsed from their string
                // form, and a null date stays null.
                vs.addRow(Long.valueOf(String.valueOf(rowData.get("scopehrbu"))),
                        startDate == null ? null : HRDateTimeUtils.parseDate(String.valueOf(startDate)),
                        endDate == null ? null : HRDateTimeUtils.parseDate(String.valueOf(endDate)),
                        rowData.get("scopeenable"));
            }
        } catch (ParseException e) {
            logger.error(e);
        }

        model.batchCreateNewEntryRow(entryEntityKey, vs);
    }

    /**
     * 设置各分录值
     * @param entryEntityKey 分录实体key
     * @param entryRowList {@link List}<{@link Map}<{@link String}, {@link Object}>>
     * @param pageRegRel 页面与注册关系
     */
    private void setPageEntryData(String entryEntityKey, List<Map<String, Object>> entryRowList,
                                  Map<String, Map<String, String>> pageRegRel) {
        List<Map<String, Object>> sortRowList = entryRowList.stream()
                .sorted(Comparator.comparingInt(map -> Integer.parseInt(String.valueOf(map.get("seq")))))
                .collect(Collectors.toList());
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        TableValueSetter vs = new TableValueSetter();
        // The entry key minus its trailing entry gives the field prefix: mainentry gives main,
        // tabentry gives tab and associinfoentry gives associinfo.
        String entryFlag = entryEntityKey.substring(0, entryEntityKey.lastIndexOf("entry"));
        vs.addField(entryFlag + "_pagenumber");
        vs.addField(entryFlag + "_pagename");
        vs.addField(entryFlag + "_pagebelong");
        vs.addField(entryFlag + "_regnumber");
        vs.addField(entryFlag + "_pagetype");
        // Only main cards have a specialinfo column, placed before regid; the addRow calls below
        // must pass their values in this same column order.
        if ("main".equals(entryFlag)) {
            vs.addField(entryFlag + "_specialinfo");
        }
        vs.addField(entryFlag + "_regid");
        if ("main".equals(entryFlag)) {

            for (Map<String, Object> rowData : sortRowList) {
                String pageId = (String) rowData.get("regid");
                Map<String, String> pageData = pageRegRel.get(pageId);
                // Rows whose registration id is missing from the relation are skipped, so the
                // rebuilt entry can have fewer rows than the stored config.
                if (pageData == null) {
                    continue;
                }
                vs.addRow(pageData.get("pagenumber"), rowData.get("pagename"),
                        pageData.get("pagebelong"), pageData.get("regnumber"),
                        pageData.get("pagetype"), pageData.get("specialinfo"),
                        pageId);
            }
        } else if ("tab".equals(entryFlag) || "associinfo".equals(entryFlag)) {
            for (Map<String, Object> rowData : sortRowList) {
                String pageId = (String) rowData.get("regid");
                Map<String, String> pageData = pageRegRel.get(pageId);
                if (pageData == null) {
                    continue;
                }
                vs.addRow(pageData.get("pagenumber"), rowData.get("pagename"),
                        pageData.get("pagebelong"), pageData.get("regnumber"),
                        pageData.get("pagetype"), pageId);
            }
        }
        model.batchCreateNewEntryRow(entryEntityKey, vs);
    }

    /**
     * 检查
     * @param mainPageEntry 分录对象
     * @param args 事件对象
     */
    private Boolean checkEntry(DynamicObjectCollection mainPageEntry, BeforeDoOperationEventArgs args) {
        IFormView view = this.getView();
        // At least one main card row is required; the tab and associated-info entries may be
        // empty.
        if (mainPageEntry.size() == 0) {
            view.showErrorNotification(ResManager.loadKDString("主页卡片单据体不能为空",
                    "CombiPageConfigPlugin_6", "hr-hpbs-formplugin"));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 选择卡片后处理，提取返回的卡片数据字段，并对页眉字段或分录进行设值
     * @param closedCallBackEvent 回调对象
     */
    private void afterCloseReg(ClosedCallBackEvent closedCallBackEvent) {
        //获取页面注册的基础服务Helper
        HRBaseServiceHelper pageRegHelper = new HRBaseServiceHelper("hpbs_combipagereg");
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        //接收返回参数
        ListSelectedRowCollection returnDataCollection = null;
        // Return data is null when the picker closes without a selection, and then nothing
        // changes.
        if (closedCallBackEvent != null) {
            returnDataCollection = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
        }
        if (returnDataCollection == null) {
            return;
        }
        IFormView view = this.getView();
        HRPageCache pageCache = new HRPageCache(view);

        String operateEntry = pageCache.get("entryentity", String.class);
        // showPageReg sets this key and the card branch removes it after adding rows, so a
        // callback that finds no key is ignored.
        if (operateEntry == null) {
            return;
        }
        String entryFlag = operateEntry.substring(0, operateEntry.lastIndexOf("entry"));
        // 新增页眉时，对相应上下文进行设置
        if ("head".equals(entryFlag)) {
            // 设置homehead或relatehead相关的上下文
            String fieldKey = pageCache.get("headflag", String.class);
            // The part of the cached field key before the first underscore is the prefix:
            // homehead_pagenumber gives homehead.
            String headFlag = fieldKey.substring(0, fieldKey.indexOf("_"));

            // The header picker is single-select, so only the primary key of the first selected
            // row is loaded.
            Object queryPageRegId = returnDataCollection
                    .stream().map(ListSelectedRow::getPrimaryKeyValue).toArray()[0];
            DynamicObject pageRegDy = pageRegHelper.loadDynamicObject(
                    new QFilter[]{new QFilter("id", "=", queryPageRegId)});
            model.setValue(headFlag + "_pagenumber", pageRegDy
                    .getDynamicObject("pageinfo").getString("id"));
            model.setValue(headFlag + "_pagename", pageRegDy.getString("name"));
            model.setValue(headFlag + "_pagebelong", pageRegDy.getDynamicObject("group").getLong("id"));
            model.setValue(headFlag + "_regnumber", pageRegDy.getString("number"));
            model.setValue(headFlag + "_pagetype", pageRegDy.getString("pagetype"));
            // regid is written as the id in string form, the same form getEntryEntityInfo stores
            // and setHeadField looks up.
            model.setValue(headFlag + "_regid", String.valueOf(pageRegDy.getLong("id")));
            view.updateView(fieldKey);
            return;
        }

        // 判断每条数据是否已存在，同分录下卡片不能重复，不同分录下卡片可以重复
        DynamicObjectCollection oldEntryEntity = model.getEntryEntity(operateEntry);
        Object[] queryPageRegIds;
        // Duplicates are matched on registration number: with existing rows numbered A and B and a
        // selection of A and C, only C's key is loaded. Other entries are not checked, so one card
        // can appear in both main and tab entries.
        if (oldEntryEntity.size() != 0) {
            Set<String> oldPageNumSet = oldEntryEntity.stream()
                    .map(oldDy -> oldDy.getString(entryFlag + "_regnumber"))
                    .collect(Collectors.toSet());
            queryPageRegIds = returnDataCollection
                    .stream().filter(listSelectedRow -> !oldPageNumSet.contains(listSelectedRow.getNumber()))
                    .map(ListSelectedRow::getPrimaryKeyValue).toArray();
        } else {
            queryPageRegIds = returnDataCollection
                    .stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
        }

        if (queryPageRegIds.length == 0) {
            return;
        }
        // The remaining selections are fetched by primary key; if none come back, nothing is
        // added.
        DynamicObject[] pageRegDys = pageRegHelper.loadDynamicObjectArray(queryPageRegIds);
        if (pageRegDys == null || pageRegDys.length == 0) {
            return;
        }

        TableValueSetter vs = new TableValueSetter();
        vs.addField(entryFlag + "_pagenumber");
        vs.addField(entryFlag + "_pagename");
        vs.addField(entryFlag + "_pagebelong");
        vs.addField(entryFlag + "_regnumber");
        vs.addField(entryFlag + "_pagetype");
        if ("main".equals(entryFlag)) {
            vs.addField(entryFlag + "_specialinfo");
        }
        vs.addField(entryFlag + "_regid");
        boolean hasRelateInfo = false;

        // Main rows pass specialinfo as the sixth value to match the field order above; tab and
        // associinfo rows pass six values without it.
        if ("main".equals(entryFlag)) {
            for (DynamicObject pageRegDy : pageRegDys) {
                vs.addRow(pageRegDy.getDynamicObject("pageinfo").getString("id"), pageRegDy.getString("name"),
                        pageRegDy.getDynamicObject("group").getLong("id"), pageRegDy.getString("number"),
                        pageRegDy.getString("pagetype"),
                        pageRegDy.getString("specialinfo"),
                        pageRegDy.getString("id"));
            }
        } else if ("tab".equals(entryFlag) || "associinfo".equals(entryFlag)) {
            for (DynamicObject pageRegDy : pageRegDys) {
                String pageNumber = pageRegDy.getDynamicObject("pageinfo").getString("id");
                // Only a tab row for the associated-info page turns on the related panel; the same
                // page chosen as an associated item does not.
                if ("tab".equals(entryFlag) &&
                        "hpbs_associinfo_view".equals(pageNumber)) {
                    hasRelateInfo = true;
                }
                vs.addRow(pageNumber, pageRegDy.getString("name"),
                        pageRegDy.getDynamicObject("group").getLong("id"), pageRegDy.getString("number"),
                        pageRegDy.getString("pagetype"),
                        pageRegDy.getString("id"));
            }
        }
        // New rows are appended after the existing ones, and the entryentity key is cleared so
        // that a later callback without a fresh showPageReg does nothing.
        model.batchCreateNewEntryRow(operateEntry, vs);
        pageCache.remove("entryentity");

        if (hasRelateInfo) {
            // Passing TRUE skips rescanning tabentry, shows the related panel and, while relatehead
            // is empty, copies the homehead values into it.
            this.hideRelatePanel(Boolean.TRUE);
        }
    }

    /**
     * 根据操作位置，弹出对应页面注册界面
     * @param viewLocation 页面位置
     */
    private void showPageReg(String viewLocation) {
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        //获取页面归属分录
        DynamicObjectCollection fileTypeColl = (DynamicObjectCollection) model.getValue("pagebelong");
        // The registration list needs the page-belong ids for its group filter, so with none
        // selected the picker is not opened.
        if (fileTypeColl == null || fileTypeColl.size() == 0) {
            view.showErrorNotification(ResManager.loadKDString("请先选择页面归属",
                    "CombiPageConfigPlugin_0", "hr-hpbs-formplugin"));
            return;
        }
        // 页面归属中存储档案类型的id
        List<Long> fileTypeList = fileTypeColl.stream()
                .map(fileType -> fileType.getDynamicObject("fbasedataid").getLong("id"))
                .collect(Collectors.toList());

        // F7-档案分组过滤
        QFilter fileTypeFilter = new QFilter("group", "in", fileTypeList);
        // viewLocation字段过滤
        QFilter viewLocationFilter = new QFilter("viewlocation", "=", viewLocation);

        BasedataEdit pageRegF7 = this.getControl("pageregf7");
        List<QFilter> pageRegFilters = new ArrayList<>();
        pageRegFilters.add(fileTypeFilter);
        pageRegFilters.add(viewLocationFilter);

        // A registration is listed only if it is in one of the chosen groups and has the view
        // location of the target area; for example, code 3 lists only registrations with view
        // location 3.
        pageRegF7.setQFilters(pageRegFilters);

        String caption = null;
        String entryEntityKey = null;
        HRPageCache pageCache = new HRPageCache(view);
        // Each code picks the list caption and the entry to fill; an unknown code leaves both
        // null, and the null entry key stored next makes afterCloseReg ignore the selection.
        switch (viewLocation) {
            case "1":
                caption = ResManager.loadKDString("档案顶部卡片列表", "CombiPageConfigPlugin_1", "hr-hpbs-formplugin");
                entryEntityKey = "headentry";
                // Only the header location sets single selection here; beforeF7Select separately
                // sets multi-select from the cached entry key.
                pageRegF7.setF7MultipleSelect(false);
                break;
            case "2":
                caption = ResManager.loadKDString("主页卡片列表", "CombiPageConfigPlugin_2", "hr-hpbs-formplugin");
                entryEntityKey = "mainentry";
                break;
            case "3":
                caption = ResManager.loadKDString("侧边栏页签列表", "CombiPageConfigPlugin_3", "hr-hpbs-formplugin");
                entryEntityKey = "tabentry";
                break;
            case "4":
                caption = ResManager.loadKDString("侧边栏关联信息项列表", "CombiPageConfigPlugin_4", "hr-hpbs-formplugin");
                entryEntityKey = "associinfoentry";
                break;
            default:break;
        }
        // 记录是哪个分录触发了打开注册卡片
        pageCache.put("entryentity", entryEntityKey);

        // 设置F7列表标题
        pageRegF7.setDisplayProp(caption);
        pageRegF7.addBeforeF7SelectListener(this);
        // The click raises beforeF7Select for pageregf7, which reads the cache entry stored just
        // above and opens the list with the close callback that leads to afterCloseReg.
        pageRegF7.click();
    }
}
