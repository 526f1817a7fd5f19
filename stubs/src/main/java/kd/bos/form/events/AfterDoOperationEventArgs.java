/* Stand-in for the host platform: the arguments of afterDoOperation; the source is the FormOperate. */
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperationResult;

public class AfterDoOperationEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final OperationResult operationResult;

    public AfterDoOperationEventArgs(FormOperate source, OperationResult operationResult) {
        super(source);
        this.operationResult = operationResult;
    }

    public String getOperateKey() {
        return ((FormOperate) getSource()).getOperateKey();
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
