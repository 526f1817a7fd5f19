/*
 * Edit page plugin for affair strategies that narrows post state choices after a post type field
 * changes. Changes to mainpost and newpostype both go to one handler. The handler looks up, in the
 * hbss database, the post states whose entry rows point to the new value. For mainpost it fills
 * poststate with every matching state and limits that picker to them. For newpostype it only
 * limits the newpoststate picker. When nothing matches, the filter on the affected picker is
 * cleared. When the field is cleared to null, nothing is changed.
 */
package kd.hr.hpbs.formplugin.web.affairaction;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 事项策略编辑页
 */
public class AffairStrategyEdit extends HRDataBaseEdit {

    private static final String FIELD_ID = "id";
    private static final String FIELD_MAINPOST = "mainpost";
    private static final String FIELD_POSTSTATE = "poststate";
    private static final String FIELD_NEWPOSTYPE = "newpostype";
    private static final String FIELD_NEWPOSTSTATE = "newpoststate";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Any other field change does nothing beyond the base handling.
        switch (fieldKey) {
            case FIELD_MAINPOST:
                handleMainPost(e);
                break;
            case FIELD_NEWPOSTYPE:
                handleMainPost(e);
                break;
        }
    }

    /**
     * Serves both fields and reads the property name again below to choose which picker to update.
     */
    private void handleMainPost(PropertyChangedArgs e) {
        // Only the first entry of the change set is read, so a change that covers several rows
        // acts on the first one only.
        DynamicObject postType = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (postType != null) {
            long postTypePK = (long) postType.getPkValue();
            //根据岗位类别获取岗位状态
            String sql = "select fid id from t_hbss_poststate where fid in (select fid from t_hbss_poststate_entry where fbasedataid = ?)";
            List<Long> doc = HRDBUtil.query(new DBRoute("hbss"), sql, new Object[]{postTypePK}, new ResultSetHandler<List<Long>>() {
                @Override
                public List<Long> handle(ResultSet rs) throws Exception {
                    List<Long> dataList = new ArrayList<>(10);
                    while (rs.next()) {
                        dataList.add(rs.getLong("id"));
                    }
                    return dataList;
                }
            });
            MulBasedataEdit poststate = this.getControl(FIELD_POSTSTATE);
            MulBasedataEdit newpoststate = this.getControl(FIELD_NEWPOSTSTATE);
            if (doc != null && doc.size() > 0) {
                QFilter filter = new QFilter(FIELD_ID, QCP.in, doc);
                // Only mainpost also writes the matched state ids into the poststate field, so
                // every allowed state starts out selected.
                if (FIELD_MAINPOST.equals(e.getProperty().getName())) {
                    getModel().setValue(FIELD_POSTSTATE, doc.toArray());
                    poststate.setQFilter(filter);
                }
                // A newpostype change leaves newpoststate's current value alone and only restricts
                // what can be picked.
                if (FIELD_NEWPOSTYPE.equals(e.getProperty().getName())) {
                    newpoststate.setQFilter(filter);
                }
            } else {
                // When no states match, the picker of the changed field loses its filter, so
                // every state can be chosen there again.
                List<QFilter> qfs = new ArrayList<>();
                if (FIELD_MAINPOST.equals(e.getProperty().getName())) {
                    poststate.setQFilters(qfs);
                }
                if (FIELD_NEWPOSTYPE.equals(e.getProperty().getName())) {
                    newpoststate.setQFilters(qfs);
                }
            }
        }
    }
}
