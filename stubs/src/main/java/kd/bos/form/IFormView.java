/* Stand-in for the host platform: an opened form as its plug-ins see it. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.operate.OperationResult;

public interface IFormView {

    <T extends Control> T getControl(String key);

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IFormView getParentView();

    String getPageId();

    <T> T getService(Class<T> serviceClass);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void setStatus(OperationStatus status);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message, int duration);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener callBack);

    void showLoading(LocaleString text);

    void hideLoading();

    OperationResult invokeOperation(String operateKey);

    void updateView();

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();

    void sendFormAction(IFormView view);

    void createControlIndex(List<Control> controls);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
