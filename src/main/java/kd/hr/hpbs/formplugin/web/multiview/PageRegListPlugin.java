/*
 * After the "deleteop" operation succeeds for at least one record, this list plugin invokes the
 * list's "delete" operation. For any other operation, or when no primary key succeeded, nothing
 * further happens.
 */
package kd.hr.hpbs.formplugin.web.multiview;

import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 组合分录页面注册信息列表插件
 *
 */
public class PageRegListPlugin extends HRDataBaseList {

	private static final String DELETE_OP = "deleteop";

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		if (StringUtils.equals(operateKey, DELETE_OP)) {
			List<Object> successPkIds = afterDoOperationEventArgs.getOperationResult().getSuccessPkIds();

			if (successPkIds == null || successPkIds.size() <= 0) {
				return;
			}
			getView().invokeOperation("delete");

		}
	}
}
