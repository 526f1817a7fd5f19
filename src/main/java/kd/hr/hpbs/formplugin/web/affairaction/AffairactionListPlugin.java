/*
 * List plugin for affair actions: clicking the number link opens the focused row's
 * hpbs_affairaction bill read-only in a new main tab, in place of the list's default opening.
 */
package kd.hr.hpbs.formplugin.web.affairaction;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * @Description 事项动作列表插件
 */
public class AffairactionListPlugin extends AbstractListPlugin {

    private static final String KEY_AFFAIRACTION = "hpbs_affairaction";

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        // Links in any other column are left to the default behaviour.
        switch (fieldName) {
            case "number":
                viewAffairaction(args);
                break;
        }
    }

    private void viewAffairaction(HyperLinkClickArgs args) {
        //阻断父类的默认打开
        args.setCancel(true);
        IListView listview = (IListView) this.getView();
        // The primary key comes from the focused row, which is expected to be the row whose link
        // was clicked.
        long pkId = (long) listview.getFocusRowPkId();
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(KEY_AFFAIRACTION);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPkId(pkId);
        showParameter.setStatus(OperationStatus.VIEW);
        //以查看状态打开单据
        this.getView().showForm(showParameter);
    }
}
