/*
 * Runs the resignation-certificate sub-form: when its picture changes, it recognizes the image
 * through OCR and fills the parent form with department, dates, position, company and a matched
 * quit reason. beforeBindData shows a hint label. propertyChanged first loads the current record.
 * An empty address clears the record. A new address is converted to Base64, recognized and matched
 * against preset quit reasons, then saved as an attachment and detail before setModelValue fills
 * the parent. The page-cache key "lastUrl" blocks recognizing the same address twice in a row. The
 * grandparent's "refresh" flag is set on every change of the picture.
 */
package kd.hr.hpbs.formplugin.web.infocollection;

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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hpbs.business.infocollection.DemissionCertificateServiceHelper;
import kd.hr.hpbs.business.infocollection.InfoCollDemissionCertificateHelper;
import kd.hr.hpbs.business.infocollection.InfoCollectionHelper;

/**
 * hpbs-InfoCollDemissionCertificatePlugin
 * 离职证明单据插件
 *
 *
 */
public class InfoCollDemissionCertificatePlugin extends HRDataBaseEdit {

    private static final Log logger = LogFactory.getLog(InfoCollDemissionCertificatePlugin.class);
    /**
     * Key of the picture field. Only changes to it trigger recognition, and beforeBindData reads
     * it for the hint label.
     */
    private static final String KEY_URL = "url";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        // Passes the current address and the localized hint text to setLabelValue before binding.
        String url = (String) this.getModel().getValue(KEY_URL);
        InfoCollectionHelper.setLabelValue(url, this.getView(),
                ResManager.loadKDString("您可上传离职证明照片，智能识别，省时省力，快来试试吧！（支持PNG、JPG、JPEG）",
                        "InfoCollDemissionCertificatePlugin_7", "hpbs", new Object[0]));

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        // Requires a parent view with a BaseShowParameter. Without a primary key, the page id
        // stays 0L.
        BaseShowParameter parentParameter =
                (BaseShowParameter) getView().getParentView().getFormShowParameter();
        Long pageId = 0L;
        if (parentParameter.getPkId() != null) {
            pageId = (Long) parentParameter.getPkId();
        }
        Long personId = (Long) this.getView().getFormShowParameter().getCustomParam("person");
        String pageInfo = (String) this.getView().getFormShowParameter().getCustomParam("pageinfo");
        // Looked up before the property name is checked, so it runs on every property change of
        // this form.
        DynamicObject obj =
                InfoCollDemissionCertificateHelper.queryByPerson(personId, pageInfo, pageId);
        if (HRStringUtils.equals(e.getProperty().getName(), KEY_URL)) {
            String url = (String) this.getModel().getValue(KEY_URL);
            IPageCache pageCache = this.getView().getParentView().getParentView()
                    .getService(IPageCache.class);
            // Set before branching, so even a duplicate address that returns early still marks the
            // grandparent for refresh.
            pageCache.put("refresh", "true");
            if (StringUtils.isEmpty(url)) {
                this.getPageCache().remove("lastUrl");
                if (obj != null) {
                    // Clearing the picture passes the existing record's attachment to
                    // removeByPerson. With no record, only "lastUrl" is dropped.
                    InfoCollDemissionCertificateHelper.removeByPerson(personId, pageInfo,
                            obj.getString("appendix"), pageId);
                }
            } else {

                // 缓存上次识别的图片地址，同一图片不重复识别
                String lastUrl = this.getPageCache().get("lastUrl");
                // lastUrl keeps the last address seen on this page and is forgotten when the
                // picture is cleared. Uploading that address again returns before the loading mask.
                if (HRStringUtils.equals(url, lastUrl)) {
                    return;
                }
                this.getPageCache().put("lastUrl", url);

                this.getView().getParentView()
                        .showLoading(new LocaleString("小k正在识别..."));
                // The timestamps split the log into image fetch, Base64 conversion and OCR call
                // durations.
                long startTime = System.currentTimeMillis();
                String imageFullUrl = HRImageUrlUtil.getImageFullUrl(url);
                Map<String, Object> result = null;

                //调用公共识别接口
                try {

                    long imgTime = System.currentTimeMillis();
                    logger.info("获取图片耗时:" + (imgTime - startTime));

                    //转为base64
                    String img = InfoCollectionHelper.imageToBase64ByOnline(imageFullUrl,
                            this.getPageCache(), this.getView());
                    long sendTime = System.currentTimeMillis();
                    logger.info("图片转Base64耗时:" + (sendTime - imgTime));

                    result = DemissionCertificateServiceHelper.getDemissionRecognize(img);

                    logger.info("调用OCR接口耗时:"
                            + (System.currentTimeMillis() - sendTime));
                } catch (KDBizException kdBizException) {
                    logger.error(kdBizException);
                }

                // None of the three branches returns, so the mask is always hidden and updateView
                // and sendFormAction always run afterwards.
                if (result == null) {
                    this.getView().showErrorNotification(
                            ResManager.loadKDString("小K的识别有点不聪明，请手工录入数据", "InfoCollDemissionCertificatePlugin_0", "hpbs", new Object[0]));
                } else if (0 != ((Integer) result.get("errorCode"))) {
                    // 识别失败
                    String error = (String) result.get("description");
                    // A nonzero errorCode empties the picture field and shows the service's own
                    // description.
                    this.getModel().setValue(KEY_URL, null);
                    this.getView().showErrorNotification(ResManager
                            .loadKDString("识别失败，原因：" + error, "InfoCollDemissionCertificatePlugin_1", "hpbs", new Object[0]));
                } else {
                    // "leaveReason" is used to look up a quit reason, and "company" is used in the
                    // attachment title. The other fields are read in setModelValue.
                    Map<String, Object> data = (Map<String, Object>) result.get("data");
                    String dimissionreason = (String) data.get("leaveReason");
                    String company = (String) data.get("company");
                    HRBaseServiceHelper baseServiceHelper =
                            new HRBaseServiceHelper("hpbs_quitreason");
                    String selectProperties = "id,number,name";
                    // Only preset, enabled quit reasons whose name contains the recognized reason
                    // match, as "%<reason>%". A null or empty reason matches no row.
                    QFilter typeFilter =
                            new QFilter("issyspreset", "=", "1").and("enable",
                                    "=",
                                    "1")
                                    .and("name", "like", "%" + dimissionreason + "%");
                    QFilter[] filters = {typeFilter};
                    // An empty reason skips the query, so dimissionId stays null and the parent's
                    // reason is not changed.
                    DynamicObject[] dimissionOjbects = HRStringUtils.isEmpty(dimissionreason) ? null
                            : baseServiceHelper.query(selectProperties, filters);
                    String dimissionId = null;
                    if (dimissionOjbects != null && dimissionOjbects.length > 0) {
                        // When several names match, the first returned row's id is taken.
                        dimissionId = dimissionOjbects[0].getString("id");
                    }
                    // The size comes from this page's cache under the page id followed by "size",
                    // for example "p1size".
                    String size = this.getPageCache()
                            .get(this.getView().getPageId() + "size");
                    String title = ResManager.loadKDString("离职证明", "InfoCollDemissionCertificatePlugin_2", "hpbs", new Object[0])+".jpg";
                    // With a recognized company "Foo", the title becomes the localized certificate
                    // label followed by "-Foo.jpg". Otherwise it is just the label followed by
                    // ".jpg".
                    if (HRStringUtils.isNotEmpty(company)) {
                        title = ResManager.loadKDString("离职证明", "InfoCollDemissionCertificatePlugin_2", "hpbs", new Object[0])+"-" + company+".jpg";
                    }
                    String appendix =
                            InfoCollectionHelper.upload(pageInfo, personId, size, url, title);

                    // The whole recognized data map, the matched reason id and the existing record
                    // go into the detail, along with the page id.
                    DynamicObject currentObj =
                            InfoCollDemissionCertificateHelper.newDetail(personId, pageInfo,
                                    data, 0, appendix, url, obj, dimissionId, pageId);
                    setModelValue(data, dimissionId, currentObj.getInt("count"), currentObj);

                }
                this.getView().getParentView().hideLoading();
            }

            this.getView().updateView();
            this.getView().sendFormAction(this.getView());
        }

    }


    /**
     * Parses the entry and leave dates with InfoCollectionHelper.parseDate, writes count to this
     * form and copies each non-empty value into the parent. If the parent throws KDException, it
     * passes FALSE and the detail to updateUseStatus.
     */
    private void setModelValue(Map<String, Object> data, String dimissionId, int count,
                               DynamicObject currentObj) {
        String position = (String) data.get("position");
        String department = (String) data.get("department");
        String name = (String) data.get("userName");
        String startTime = (String) data.get("entryDate");
        String endTime = (String) data.get("leaveDate");
        String company = (String) data.get("company");
        Date startdate = InfoCollectionHelper.parseDate(startTime);
        Date enddate = InfoCollectionHelper.parseDate(endTime);

        // count is written to this form before the parent check, so it is set even without a
        // parent view.
        this.getView().getModel().setValue("count", count);

        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            try {
                // Company goes to "unitname" and the reason id goes to "dimissionreason". A null
                // or empty value leaves the parent field as it was.
                IDataModel model = parentView.getModel();
                if (HRStringUtils.isNotEmpty(department)) {
                    model.setValue("department", department);
                }
                if (null != startdate) {
                    model.setValue("startdate", startdate);
                }
                if (null != enddate) {
                    model.setValue("enddate", enddate);
                }
                if (HRStringUtils.isNotEmpty(position)) {
                    model.setValue("position", position);
                }
                if (HRStringUtils.isNotEmpty(company)) {
                    model.setValue("unitname", company);
                }
                if (HRStringUtils.isNotEmpty(dimissionId)) {
                    model.setValue("dimissionreason", dimissionId);
                }
                String personName =
                        (String) this.getView().getFormShowParameter().getCustomParam("name");
                // A recognized name that differs only warns; the recognized values already
                // written stay. The largest int is passed as the tip's duration.
                if (HRStringUtils.isNotEmpty(name) && !HRStringUtils.equals(personName, name)) {
                    this.getView().getParentView().showTipNotification(
                            ResManager.loadKDString("图片识别的姓名",
                                    "InfoCollDemissionCertificatePlugin_5", "hpbs", new Object[0]) + "（" + name + "）"
                            + ResManager.loadKDString("与您的姓名不一致，请确保是本人的离职证明，如果识别错误请忽略。", "InfoCollDemissionCertificatePlugin_6", "hpbs", new Object[0]),
                            Integer.MAX_VALUE);
                }
                // Pushes the parent's pending changes. Unlike the count, these writes happen only
                // when the parent exists.
                this.getView().sendFormAction(parentView);
            } catch (KDException exp) {
                logger.error(exp);
                InfoCollDemissionCertificateHelper.updateUseStatus(Boolean.FALSE, currentObj);//识别失败回滚成未采纳
            }
        }
    }
}
