/*
 * Stops a frame registration from being saved unless its page's form metadata inherits from
 * hpbs_dynfilehomepage. On the save operation, checkPage takes the selected pageinfo and looks up
 * its parent form in bos_formmeta. On a mismatch it shows an error and cancels the save, while
 * other operations and an empty pageinfo pass unchecked.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/*
 * 档案框架注册编辑界面扩展插件
 */
public class DynFileFrameRegEdit extends HRDataBaseEdit {

    private static final String FIELD_PAGEINFO = "pageinfo";
    private static final String PAGE_FORMMETA = "bos_formmeta";
    private static final String FIELD_PARENTID = "parentid";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        if (StringUtils.equals(operate.getOperateKey(), "save")){
            checkPage(args);
        }
    }

    /*
        检查档案框架页面是否继承与动态档案主框架页面
     */
    private void checkPage(BeforeDoOperationEventArgs args){
        IDataModel model = this.getModel();
        IFormView view = this.getView();

        DynamicObject pageInfoDy = (DynamicObject) model.getValue(FIELD_PAGEINFO);
        if (pageInfoDy == null){
            return;
        }
        // The id of the pageinfo reference is used as the bos_formmeta number in getExtendFormKey.
        String pageKey = pageInfoDy.getString("id");
        String extendFormKey = getExtendFormKey(pageKey);
        // Comparing from the literal means a null parent number also fails the check instead of
        // throwing.
        if (!"hpbs_dynfilehomepage".equals(extendFormKey)){
            view.showErrorNotification(ResManager.loadKDString("档案框架页面需要继承动态档案主框架页面", "DynFileFrameRegEdit_0"
                    , "hr-hpbs-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 功能描述: 获取parentKey
     *
     * @param pageKey 标准档案key
     */
    private String getExtendFormKey(String pageKey) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_FORMMETA);
        // Only parentid is selected, and the parent form's number is then read through that
        // reference.
        DynamicObject extendObject = helper.queryOne(FIELD_PARENTID, new QFilter[]{new QFilter("number", "=", pageKey)});
        return extendObject.getString(FIELD_PARENTID + ".number");
    }
}
