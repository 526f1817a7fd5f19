/*
 * Header frame plugin that copies the pagebelong custom parameter into the lblpagebelong label
 * after data binding; when the parameter is null or empty the label keeps whatever text it already
 * had.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.EventObject;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/*
 * 头部框架页面插件
 */
public class DynFileFakeHeadPlugin extends AbstractFormPlugin {

    private static final String LBL_PAGEBELONG = "lblpagebelong";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 显示档案归属
        IFormView view = getView();
        String pageBelong = (String) view.getFormShowParameter().getCustomParam("pagebelong");
        if (StringUtils.isEmpty(pageBelong)){
            return;
        }
        Label pageBelongLbl = this.getControl(LBL_PAGEBELONG);
        pageBelongLbl.setText(pageBelong);

    }
}
