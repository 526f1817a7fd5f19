/* Stand-in for the host platform: the result of an operation, with the pks it succeeded on. */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success;
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
