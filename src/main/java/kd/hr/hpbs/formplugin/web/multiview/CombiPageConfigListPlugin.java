/*
 * Drives the combination page configuration list. A toolbar preview item opens
 * hpbs_dynfilehomepreview for exactly one selected row. Hyperlink clicks and row double-clicks are
 * cancelled and replaced by opening the chosen configuration read-only in a new main tab.
 * Successful delete, disable or unaudit operations pass the affected keys to
 * CombiPageCnfCacheService.updateCnf, so the cached configurations follow the change.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.ListRowClickEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hpbs.business.multiview.CombiPageCnfCacheService;

public class CombiPageConfigListPlugin extends HRDataBaseList {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Item clicks on the toolbar reach itemClick only after this listener is registered.
        this.addItemClickListeners("toolbar");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        if ("preview".equals(itemKey)){
            showPreview();
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the default open so that skipConfigPage opens the view instead; the
        // focused row's pk must be a Long for the cast.
        args.setCancel(true);
        long pkId = (long) ((BillList) args.getHyperLinkClickEvent().getSource()).getFocusRowPkId();
        skipConfigPage(pkId);
    }

    public void listRowDoubleClick(ListRowClickEvent evt) {
        evt.setCancel(true);
        ListSelectedRow listSelectedRow = evt.getCurrentListSelectedRow();
        long pkId = (long) listSelectedRow.getPrimaryKeyValue();
        skipConfigPage(pkId);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Failed operations and any other operation keys leave the cache alone; the keys come from
        // the rows selected for the operation.
        if ((StringUtils.equals(operateKey, "delete") || "disable".equals(operateKey)
                || "unaudit".equals(operateKey)) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            FormOperate fo = (FormOperate) afterDoOperationEventArgs.getSource();
            Object[] operateRowId = fo.getListSelectedData().getPrimaryKeyValues();
            CombiPageCnfCacheService.getInstance().updateCnf(operateRowId);
        }
    }

    /**
     * 功能描述: 预览
     */
    private void showPreview(){
        IListView listview = (IListView)this.getView();
        ListSelectedRowCollection selectedRows = listview.getSelectedRows();
        // No selection returns silently, and more than one selected row shows an error, so only a
        // single row reaches the preview.
        if(selectedRows.size() == 0){
            return;
        }
        if(selectedRows.size() > 1){
            listview.showErrorNotification(ResManager.loadKDString("只能选择一条预览", "CombiPageConfigListPlugin_1"
                    , "hr-hpbs-formplugin", new Object[0]));
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hpbs_dynfilehomepreview");
        // The id is passed as a string, and the preview converts it back with
        // getLongValOfCustomParam.
        formShowParameter.setCustomParam("id", String.valueOf(selectedRows.getPrimaryKeyValues()[0]));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listview.showForm(formShowParameter);
    }

    /**
     * 功能描述: 跳转到多视图方案详情页面
     * @param pkId 主键id
     */
    private void skipConfigPage(long pkId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpbs_combipageconfig");
        // Only name is loaded, because it is needed just for the caption, which reads as the
        // localized title, a hyphen and the configuration name.
        DynamicObject object = serviceHelper.queryOne("name", pkId);
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("hpbs_combipageconfig");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setCaption(ResManager.loadKDString("多视图方案", "CombiPageConfigListPlugin_2"
                , "hr-hpbs-formplugin", new Object[0])  + "-"  + object.getString("name"));
        baseShowParameter.setPkId(pkId);
        // VIEW status opens the saved configuration without editing.
        baseShowParameter.setStatus(OperationStatus.VIEW);
        this.getView().showForm(baseShowParameter);
    }
}
