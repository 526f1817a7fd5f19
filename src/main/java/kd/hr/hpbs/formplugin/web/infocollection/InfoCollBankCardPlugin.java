/*
 * Runs the bank card sub-form: when its picture field changes, it recognizes the uploaded image
 * through OCR, stores a detail record with an attachment, and copies the card number and expiry
 * date into the parent form. beforeBindData only shows a hint label. propertyChanged does the work
 * in order: it finds the current record, checks the page cache to skip an address it has already
 * seen, shows a loading mask, converts the image to Base64 and calls recognition. It then uploads
 * the attachment, saves the detail and calls setModelValue. Page-cache state is shared through
 * "lastUrl" on this page and a "refresh" flag on the grandparent view.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import java.text.ParseException;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.field.PictureEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpbs.business.infocollection.BankCardServiceHelper;
import kd.hr.hpbs.business.infocollection.InfoCollBankCardHelper;
import kd.hr.hpbs.business.infocollection.InfoCollectionHelper;

/**
 * hpbs-InfoCollBankCardPlugin
 * 银行卡单据插件
 *
 *
 */
public class InfoCollBankCardPlugin extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(InfoCollBankCardPlugin.class);
    /**
     * Field key of the picture control. propertyChanged reacts only to this property, and
     * beforeBindData reads it to choose the hint label.
     */
    private static final String KEY_BANKIMG = "bankurl";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // The current picture address and the localized hint text go to setLabelValue before data
        // binding.
        String url = (String) this.getModel().getValue(KEY_BANKIMG);
        InfoCollectionHelper.setLabelValue(url, this.getView(),
                ResManager.loadKDString("您可上传银行卡照片，智能识别，省时省力，快来试试吧！（支持PNG、JPG、JPEG）", "InfoCollBankCardPlugin_5", "hpbs", new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The parent view must exist and carry a BaseShowParameter. Its primary key is the page
        // id, and the page id stays 0L when the key is null.
        BaseShowParameter parentParameter =
                (BaseShowParameter) getView().getParentView().getFormShowParameter();
        Long pageId = 0L;
        if (parentParameter.getPkId() != null) {
            pageId = (Long) parentParameter.getPkId();
        }
        Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        String pageInfo = (String) this.getView().getFormShowParameter().getCustomParam("pageinfo");
        // The existing record is looked up on every property change, before the name check, so
        // both the clear branch and the recognize branch can use it.
        DynamicObject obj = InfoCollBankCardHelper.queryByPerson(personId, pageInfo, pageId);

        if (HRStringUtils.equals(e.getProperty().getName(), KEY_BANKIMG)) {
            PictureEdit bankImageAp = getControl(KEY_BANKIMG);
            String key = bankImageAp.getFieldKey();
            String url = (String) this.getModel().getValue(key);
            // The grandparent's "refresh" flag is set before branching, so it is set even when a
            // repeated address returns early.
            IPageCache pageCache =
                    this.getView().getParentView().getParentView().getService(IPageCache.class);
            pageCache.put("refresh", "true");
            if (StringUtils.isEmpty(url)) {
                // A cleared picture forgets the last address, so the same image can be recognized again.
                this.getPageCache().remove("lastUrl");
                if (obj != null) {
                    // The existing record's "appendix" is passed along so its attachment is
                    // handled together with the record.
                    InfoCollBankCardHelper.removeByPerson(personId, pageInfo, obj.getString("appendix"), pageId);
                }
            } else {
            	// 缓存上次识别的图片地址，同一图片不重复识别
            	String lastUrl = this.getPageCache().get("lastUrl");
            	// lastUrl holds the last address seen on this page. Uploading that address again
            	// returns before the loading mask and before updateView.
            	if (HRStringUtils.equals(url, lastUrl)) {
            		return ;
            	}
            	this.getPageCache().put("lastUrl", url);
                this.getView().getParentView().showLoading(new LocaleString("小k正在识别..."));
                // The three timestamps split the log into image fetch, Base64 conversion and OCR
                // call durations.
                long startTime = System.currentTimeMillis();
                String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url);
                Map<String, Object> result = null;

                //调用公共识别接口
                try {

                    long imgTime = System.currentTimeMillis();
                    logger.info("获取图片耗时:" + (imgTime - startTime));

                    //转为base64
                    String img = InfoCollectionHelper.imageToBase64ByOnline(imageFullUrl, this.getPageCache(),
                            this.getView());
                    long sendTime = System.currentTimeMillis();
                    logger.info("图片转Base64耗时:" + (sendTime - imgTime));

                    result = BankCardServiceHelper.getBankCardRecognize(img);
                    logger.info("调用OCR接口耗时:" + (System.currentTimeMillis() - sendTime));
                } catch (KDBizException kdBizException) {
                    logger.error(kdBizException);
                }

                // A null result hides the mask and returns without updateView. "lastUrl" is
                // already stored, so uploading the same address again stops at the duplicate
                // check.
                if (result == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("小K的识别有点不聪明，请手工录入数据", "InfoCollBankCardPlugin_0", "hpbs", new Object[0]));
                    this.getView().getParentView().hideLoading();
                    return;
                } else if (0 != ((Integer) result.get("errorCode"))) {
                    // 识别失败
                    String error = (String) result.get("description");
                    this.getModel().setValue(KEY_BANKIMG, null);
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("识别失败，原因：" + error, "InfoCollBankCardPlugin_1", "hpbs", new Object[0]));
                    this.getView().getParentView().hideLoading();
                    return;
                }

                Map<String, Object> data = (Map<String, Object>) result.get("data");
                String banknumber = (String) data.get("cardNo");
                String date = (String) data.get("validDate");
                Date expirationdate = null;
                try {
                    // The expected text looks like "08/2027", read as month 08 of year 2027. If
                    // parsing fails, expirationdate stays null and the parent's date is left
                    // untouched.
                    expirationdate = HRDateTimeUtils.parseDate(date, "MM/yyyy");
                } catch (ParseException ex) {
                    logger.error(ex);
                }

                // The size is read from this page's cache under the page id followed by "size".
                // For page id "p1", the key is "p1size".
                String size = this.getPageCache().get(getView().getPageId() + "size");
                String title =
                        ResManager.loadKDString("银行卡", "InfoCollBankCardPlugin_2", "hpbs", new Object[0]) + ".jpg";
                String appendix = InfoCollectionHelper.upload(pageInfo, personId, size, url, title);

                // bankInfo is taken from the top-level result, not from the "data" map.
                String bankInfo = (String) result.get("pageinfo");
                DynamicObject currentObj =
                        InfoCollBankCardHelper.newDetail(personId, pageInfo, banknumber, expirationdate, bankInfo, 0,
                                appendix, url, obj, pageId);
                // The count on the saved detail is mirrored into this form.
                this.getView().getModel().setValue("count", currentObj.getInt("count"));
                setModelValue(banknumber, expirationdate, personId, pageInfo, currentObj);
                getView().getParentView().hideLoading();
            }
            // Runs after a clear or a successful recognition, but not after any early return.
            this.getView().updateView();
            this.getView().sendFormAction(this.getView());
        }
    }

    /**
     * Writes only non-empty recognized values to the parent model, refreshes both parent fields
     * and pushes the changes. If the parent throws KDException, it passes FALSE and the saved
     * detail to updateUseStatus.
     */
    private void setModelValue(String banknumber, Date expirationdate, Long personId, String pageInfo,
            DynamicObject currentObj) {
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            try {
                IDataModel dataModel = parentView.getModel();
                if (HRStringUtils.isNotEmpty(banknumber)) {
                    dataModel.setValue("number", banknumber);
                }
                if (null != expirationdate) {
                    dataModel.setValue("expirationdate", expirationdate);
                }
                parentView.updateView("number");
                parentView.updateView("expirationdate");
                this.getView().sendFormAction(parentView);

            } catch (KDException exp) {
                logger.error(exp);
                InfoCollBankCardHelper.updateUseStatus(Boolean.FALSE, currentObj);//识别失败回滚成未采纳
            }
        }
    }
}
