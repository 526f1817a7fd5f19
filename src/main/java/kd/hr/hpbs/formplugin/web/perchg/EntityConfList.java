/*
 * After a successful delete, disable or unaudit on the list, passes the primary keys of the
 * selected rows to the singleton EntityConfService so it can update its configuration for those
 * records.
 */
package kd.hr.hpbs.formplugin.web.perchg;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hpbs.business.perchg.config.entityconf.EntityConfService;

public class EntityConfList extends HRDataBaseList {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Runs only when the operation succeeded and its key is one of these three; a failed
        // operation or any other key leaves the service untouched.
        if((StringUtils.equals(operateKey, "delete") || "disable".equals(operateKey)
                || "unaudit".equals(operateKey))
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {

            // Keys come from the list selection, not from the operation result, so every selected
            // row is passed on.
            Object[] operateRowId = ((FormOperate)afterDoOperationEventArgs.getSource())
                    .getListSelectedData().getPrimaryKeyValues();
            EntityConfService.getInstance().updateCnf(operateRowId);
        }
    }
}
