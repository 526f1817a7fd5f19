/*
 * Reads a diploma photo uploaded into the url picture field, sends it for recognition and copies
 * the recognized values into the parent form. Before binding, the url value and a hint text go to
 * InfoCollectionHelper.setLabelValue. On a property change the existing record is looked up by
 * person, page info and the parent's pk id. A cleared url calls removeByPerson with that record's
 * appendix. A new url is converted to base64 and recognized, then update uploads the image, saves
 * the detail and fills the parent model through setModelValue. The page cache key lastUrl and the
 * grandparent's refresh flag are the state these steps share.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

import java.math.BigDecimal;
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
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpbs.business.infocollection.EducationServiceHelper;
import kd.hr.hpbs.business.infocollection.InfoCollEducationHelper;
import kd.hr.hpbs.business.infocollection.InfoCollectionHelper;

public class InfoCollEducationPlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(InfoCollEducationPlugin.class);
    private static final String KEY_URL = "url";
    private static final String ERROR_CODE = "errorCode";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        String url = (String) this.getModel().getValue(KEY_URL);
        InfoCollectionHelper.setLabelValue(url, this.getView(), ResManager.loadKDString("您可上传毕业证照片，智能识别，省时省力，快来试试吧！（支持PNG、JPG、JPEG）",
                "InfoCollEducationPlugin_7", "hpbs", new Object[0]));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        BaseShowParameter parentParameter = (BaseShowParameter)this.getView().getParentView().getFormShowParameter();
        // pageId stays 0 when the parent form has no pk id; otherwise the pk id must be a Long for
        // the cast to succeed.
        Long pageId = 0L;
        if(parentParameter.getPkId() != null){
            pageId = (Long) parentParameter.getPkId();
        }
        Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        String pageInfo = (String) this.getView().getFormShowParameter().getCustomParam("pageinfo");
        // The record lookup runs on every property change, before the property name is checked,
        // and obj is null when nothing matches.
        DynamicObject obj = InfoCollEducationHelper.queryByPerson(personId, pageInfo,pageId);
        if (HRStringUtils.equals(e.getProperty().getName(), KEY_URL)) {
            PictureEdit bankImageAp = this.getControl(KEY_URL);
            String key = bankImageAp.getFieldKey();
            String url = (String)this.getModel().getValue(key);
            // The refresh flag goes two views up, to the grandparent's page cache, and is set
            // whether the picture was added or cleared.
            IPageCache pageCache = getView().getParentView().getParentView().getService(IPageCache.class);
            pageCache.put("refresh", "true");
            if (StringUtils.isEmpty(url)) {
                this.getPageCache().remove("lastUrl");
                if(obj != null){
                    InfoCollEducationHelper.removeByPerson(personId, pageInfo, obj.getString("appendix"), pageId);
                }
            } else {
                // lastUrl stops a second recognition of the same image. It holds the last
                // non-empty url and is forgotten when the picture is cleared.
                String lastUrl = this.getPageCache().get("lastUrl");
                if (HRStringUtils.equals(url, lastUrl)) {
                    return;
                }
                this.getPageCache().put("lastUrl", url);

                // The loading mask is shown on the parent view, and the null-result, error-code
                // and success branches below each hide it again.
                this.getView().getParentView().showLoading(new LocaleString("小k正在识别..."));
                String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url);
                Map<String, Object> result = null;

                // Only KDBizException is caught here; it is logged and leaves result null, which
                // leads to the ask-for-manual-entry message.
                try {
                    result = EducationServiceHelper.getEducationRecognize(InfoCollectionHelper.imageToBase64ByOnline(imageFullUrl, this.getPageCache(), this.getView()));
                } catch (KDBizException e1) {
                    logger.error(e1);
                }

                if (result == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("小K的识别有点不聪明，请手工录入数据", "InfoCollEducationPlugin_0", "hpbs", new Object[0]));
                    this.getView().getParentView().hideLoading();
                    return;
                } else {
                    // An errorCode of 0 means success, and the value must be an Integer for the
                    // cast. Any other value clears the picture field and puts the returned
                    // description into the failure message.
                    if (0 != (Integer)result.get(ERROR_CODE)) {
                        String error = (String)result.get("description");
                        this.getModel().setValue(KEY_URL, null);
                        this.getView().showErrorNotification(ResManager.loadKDString("识别失败，原因：" + error, "InfoCollEducationPlugin_1", "hpbs", new Object[0]));
                        this.getView().getParentView().hideLoading();
                        return;
                    } else {
                        update(result, pageInfo, personId, pageId, url, obj);
                        this.getView().getParentView().hideLoading();
                    }
                }
            }
            // Refreshing the view and sending the form action happen only on the cleared and
            // success paths, because the early returns above skip them.
            this.getView().updateView();
            this.getView().sendFormAction(this.getView());
        }
    }

    /**
     * Expects result to hold data and then resource as nested maps, so a missing level throws
     * NullPointerException. The recognized education text is matched to a diploma id and the image
     * is uploaded as an attachment titled after that education. newDetail then saves the detail
     * with index 0, and its count goes to the count field before the parent form is filled.
     */
    private void update(Map<String, Object> result, String pageInfo, Long personId, Long pageId, String url, DynamicObject obj){
        Map<String, Object> data = (Map)result.get("data");
        Map<String, Object> resource = (Map)data.get("resource");
        String education = (String)resource.get("education");
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("hbss_diploma");
        String selectProperties = "id,number,name";
        // Matches preset, enabled diploma entries whose name contains the recognized text. With
        // several matches the first returned is taken; with none, or no recognized text,
        // educationId stays null and the education field is left as it is.
        QFilter typeFilter = (new QFilter("issyspreset", "=", "1")).and("enable", "=", "1").and("name", "like", "%" + education + "%");
        QFilter[] filters = new QFilter[]{typeFilter};
        DynamicObject[] educationOjbects = HRStringUtils.isEmpty(education) ? null : baseServiceHelper.query(selectProperties, filters);
        String educationId = null;
        if (educationOjbects != null && educationOjbects.length > 0) {
            educationId = educationOjbects[0].getString("id");
        }

        // The size is read from this view's page cache under its page id followed by size, and is
        // null if nothing was stored under that key.
        String size = this.getPageCache().get(this.getView().getPageId() + "size");
        // Title example: with recognized education X the title is the localized diploma text, a
        // hyphen, X and .jpg; with no education it is the diploma text plus .jpg.
        String title = ResManager.loadKDString("毕业证", "InfoCollEducationPlugin_2", "hpbs", new Object[0]) + ".jpg";
        if (HRStringUtils.isNotEmpty(education)) {
            title = ResManager.loadKDString("毕业证", "InfoCollEducationPlugin_2", "hpbs", new Object[0]) + "-" + education + ".jpg";
        }

        String appendix = InfoCollectionHelper.upload(pageInfo, personId, size, url, title);
        // The appendix returned by upload is stored with the detail, and obj, which may be null,
        // is passed along with it.
        DynamicObject currentObj = InfoCollEducationHelper.newDetail(personId, pageInfo, resource, 0, appendix, url, obj, educationId, pageId);
        this.getView().getModel().setValue("count", currentObj.getInt("count"));
        this.setModelValue(resource, educationId, currentObj);
    }

    /**
     * Writes each recognized value into the parent model only when it is non-empty, or for dates
     * only when parsed to non-null, so gaps in recognition leave what the user entered. Start and
     * end years go to parseDate with different month texts. Nothing is written when there is no
     * parent view.
     */
    private void setModelValue(Map<String, Object> resource, String educationId, DynamicObject currentObj) {
        BigDecimal schoolsystem = new BigDecimal(0);
        String diplomanumber = (String)resource.get("diplomaId");
        String years = (String)resource.get("years");
        String major = (String)resource.get("discipline");
        String graduateschool = (String)resource.get("school");
        String studentname = (String)resource.get("name");
        String startTime = (String)resource.get("startYear");
        String endTime = (String)resource.get("endYear");
        Date admissiondate = InfoCollectionHelper.parseDate(startTime, "06月");
        Date gradutiondate = InfoCollectionHelper.parseDate(endTime, "09月");
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            try {
                IDataModel dataModel = parentView.getModel();
                if (HRStringUtils.isNotEmpty(diplomanumber)) {
                    dataModel.setValue("diplomanumber", diplomanumber);
                }

                if (HRStringUtils.isNotEmpty(educationId)) {
                    dataModel.setValue("education", educationId);
                }

                if (admissiondate != null) {
                    dataModel.setValue("admissiondate", admissiondate);
                }

                if (gradutiondate != null) {
                    dataModel.setValue("gradutiondate", gradutiondate);
                }

                if (HRStringUtils.isNotEmpty(major)) {
                    dataModel.setValue("major", major);
                }

                if (HRStringUtils.isNotEmpty(graduateschool)) {
                    dataModel.setValue("graduateschool", graduateschool);
                }

                if (HRStringUtils.isNotEmpty(years)) {
                    // years is written only as a plain decimal string such as "4" or "3.5"; any
                    // other text leaves the field unchanged.
                    try {
                        schoolsystem = new BigDecimal(years);
                        dataModel.setValue("schoolsystem", schoolsystem);
                    } catch (NumberFormatException ex) {
                        logger.error(ex);
                    }
                }

                String personName = (String)getView().getFormShowParameter().getCustomParam("name");
                // A recognized name that differs only warns and does not block. The
                // Integer.MAX_VALUE duration keeps the tip up until it is closed.
                if (HRStringUtils.isNotEmpty(studentname) && !HRStringUtils.equals(personName, studentname)){
                    getView().getParentView().showTipNotification(ResManager.loadKDString("图片识别的姓名", "InfoCollEducationPlugin_5", "hpbs",
                            new Object[0])+ "（"+ studentname +"）"+ResManager.loadKDString("与您的姓名不一致，请确保是本人的毕业证，如果识别错误请忽略。",
                            "InfoCollEducationPlugin_6", "hpbs",
                            new Object[0]), Integer.MAX_VALUE);
                }
                // On a KDException from these writes, the error is logged and updateUseStatus is
                // called with false on the saved detail; values already written stay in the parent
                // model.
                this.getView().sendFormAction(parentView);
            } catch (KDException e) {
                logger.error(e);
                InfoCollEducationHelper.updateUseStatus(Boolean.FALSE, currentObj);
            }
        }
    }
}
