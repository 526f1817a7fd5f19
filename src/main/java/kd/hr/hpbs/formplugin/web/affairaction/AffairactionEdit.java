/*
 * Drives the edit form of an affair action, whose settings come from an affair strategy record of
 * entity hpbs_affairstrategy. When the affair type changes, handleAffairType loads the matching
 * strategy and stores its id in affstraid. It also copies the strategy's dimension rows into the
 * form, caches the explanation and example texts per page, and rebuilds the rank option lists. On
 * load, afterBindData hides the detail panels and initInfo restores the option lists and reminders
 * from the stored strategy id. Clicks on the dimension headings show that dimension's texts, and
 * the two post-type fields narrow the selectable post states through a direct SQL lookup.
 */
package kd.hr.hpbs.formplugin.web.affairaction;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * <p>
 * 事务操作编辑页面插件，主要逻辑如下：
 * </p>
 * <p>
 * 用户在页面选择事务类型，系统根据所选择的事务类型获取事务策略，并将策略带入人员维、任职维、职位维、职级维分录。
 * </p>
 * <p>
 * 点击各维度的目录时，显示该维度策略的说明和样例信息。
 * </p>
 * <p>
 * 若策略配置了档案提醒，显示相应的提醒信息。
 * </p>
 */
public class AffairactionEdit extends HRDataBaseEdit {

    /**
     * 事务策略实体
     */
    private static final String PAGE_AFFAIRSTRATEGY = "hpbs_affairstrategy";

    /**
     * 事务类型属性
     */
    private static final String PORPERTIIES_AFFAIRSTYPE = "affairstype";

    /**
     * 事务类型字段
     */
    private static final String KEY_AFFAIRTYPE = "affairtype";

    /**
     * 事务策略“新增子集”按钮
     */
    private static final String KEY_BTNPREADD = "btnpreadd";

    /**
     * Person-dimension entry. handleAffairType clears it and adds one row per strategy row,
     * whereas the labor, post and rank entries only have their first row overwritten.
     */
    private static final String KEY_PREENTRY = "preentry";

    /**
     * Labor-dimension entry; only its first row is written, from the first labor row of the
     * strategy.
     */
    private static final String KEY_LABORENTRY = "laborentry";

    /**
     * Post-dimension entry; like the labor entry, only its first row is overwritten from the
     * strategy's first post row.
     */
    private static final String KEY_POSTENTRY = "postentry";

    /**
     * Rank entry. The first strategy row supplies both the copied op values and the six allow
     * flags from which the combo option lists are built.
     */
    private static final String KEY_RANKENTRY = "rankentry";

    /**
     * Reminder entry of the strategy; handleErfile reads only its first row.
     */
    private static final String KEY_ERFILEENTRY = "erfileentry";
    
    /**
     * The four value collections of a person row; the row's condition code picks the one that is
     * copied: 01 uses strprelabortval, 02 strprelaborsval, 03 strprepposttval and 04
     * strpreppostsval.
     */
    private static final String KEY_STRPRELABORTVAL = "strprelabortval";
    
    private static final String KEY_STRPRELABORSVAL = "strprelaborsval";

    private static final String KEY_STRPREPPOSTTVAL = "strprepposttval";

    private static final String KEY_STRPREPPOSTSVAL = "strpreppostsval";
    
    /**
     * 标题标签名称
     */
    private static final String KEY_NAMELABEL = "namelabel";

    /**
     * The six numbered labels and namelabel all receive the same name text in handleNameLabel.
     */
    private static final String KEY_NAMELABEL_1 = "namelabel1";

    private static final String KEY_NAMELABEL_2 = "namelabel2";

    private static final String KEY_NAMELABEL_3 = "namelabel3";

    private static final String KEY_NAMELABEL_4 = "namelabel4";

    private static final String KEY_NAMELABEL_5 = "namelabel5";

    private static final String KEY_NAMELABEL_6 = "namelabel6";

    /**
     * 人员维策略一级目录面板
     */
    private static final String KEY_PREFLEXP = "preflexp";

    /**
     * 人员维策略二级目录标签
     */
    private static final String KEY_VIEWPREINFO = "viewpreinfo";

    /**
     * 任职维策略一级目录面板
     */
    private static final String KEY_LABORFLEXP = "laborflexp";

    /**
     * 任职维策略二级目录标签
     */
    private static final String KEY_VIEWLABORINFO = "viewlaborinfo";

    /**
     * 职位维策略一级目录面板
     */
    private static final String KEY_POSTFLEXP = "postflexp";

    /**
     * 职位维策略二级目录标签
     */
    private static final String KEY_VIEWPOSTINFO = "viewpostinfo";

    /**
     * 职级维策略一级目录面板
     */
    private static final String KEY_RANKFLEXP = "rankflexp";

    /**
     * 职级维策略二级目录标签
     */
    private static final String KEY_VIEWRANKINFO = "viewrankinfo";

    /**
     * 说明信息FlexPanel标签名称
     */
    private static final String KEY_EXPLAINFLEXP = "explainflexp";


    /**
     * 样例信息FlexPanel标签名称
     */
    private static final String KEY_EXAMPLEFLEXP = "exampleflexp";

    /**
     * 停用档案提醒FlexPanel标签名称
     */
    private static final String KEY_DISERFILEFLEXP = "diserfileflexp";

    /**
     * 生效档案提醒FlexPanel标签名称
     */
    private static final String KEY_EFFERFILEFLEXP = "efferfileflexp";

    /**
     * 提醒FlexPanel标签名称
     */
    private static final String KEY_REMINDFLEXP = "remindflexp";

    /**
     * 策略说明信息标签
     */
    private static final String KEY_EXPLAINTEXT = "explaintext";

    /**
     * 策略样例信息标签
     */
    private static final String KEY_EXAMPLETEXT = "exampletext";

    /**
     * 名称属性
     */
    private static final String FIELD_NAME = "name";

    /**
     * 主键属性
     */
    private static final String FIELD_ID = "id";

    /**
     * 事务策略属性
     */
    private static final String FIELD_AFFSTRAID = "affstraid";

    /**
     * 事务策略“允许新增子集”属性
     */
    private static final String FIELD_PREALLOWADD = "preallowadd";

    /**
     * Condition code of a person row. The four VAL_CONDITION codes below select the matching value
     * collection, and any other code copies no collection at all.
     */
    private static final String FIELD_CONDITION = "condition";

    private static final String VAL_CONDITION_01 = "01";

    private static final String VAL_CONDITION_02 = "02";
    
    private static final String VAL_CONDITION_03 = "03";

    private static final String VAL_CONDITION_04 = "04";

    /**
     * Comparison and allow-edit are copied unchanged onto each rebuilt person row; allowedit is
     * written a second time after the row has been appended.
     */
    private static final String FIELD_COMPARISON = "comparison";

    private static final String FIELD_ALLOWEDIT = "allowedit";



    /**
     * Labor-dimension fields. Each value field is paired with an ...edit field, and the pairs are
     * copied from the strategy's first labor row to the form's first labor row.
     */
    private static final String FIELD_LABORRELTOOP = "laborreltoop";

    private static final String FIELD_LABORRELTOOPEDIT = "laborreltoopedit";

    private static final String FIELD_LABORRELSOOP = "laborrelsoop";


    private static final String FIELD_LABORRELSOOPEDIT = "laborrelsoopedit";

    private static final String FIELD_LABORRELTNOP = "laborreltnop";

    private static final String FIELD_LABORRELTNOPEDIT = "laborreltnopedit";

    private static final String FIELD_LABORRELNTYPE = "laborrelntype";

    private static final String FIELD_LABORRELNTYPEEDIT = "laborrelntypeedit";

    private static final String FIELD_LABORRELSNOP = "laborrelsnop";

    private static final String FIELD_LABORRELSNOPEDIT = "laborrelsnopedit";

    private static final String FIELD_LABORRELNSTATE = "laborrelnstate";

    private static final String FIELD_LABORRELNSTATEEDIT = "laborrelnstateedit";

    /**
     * Post-dimension fields, copied the same way as the labor fields. A change to mainpost or
     * newpostype runs handleMainPost, and poststate and newpoststate also serve as the keys of the
     * multi-select controls that method filters.
     */
    private static final String FIELD_MAINPOST = "mainpost";

    private static final String FIELD_MAINPOSTEDIT = "mainpostedit";

    private static final String FIELD_MAINPOSTOP = "mainpostop";

    private static final String FIELD_MAINPOSTOPEDIT = "mainpostopedit";

    private static final String FIELD_POSTYPE = "postype";

    private static final String FIELD_POSTYPEOOP = "postypeoop";

    private static final String FIELD_POSTYPEOOPEDIT = "postypeoopedit";

    private static final String FIELD_POSTSTATE = "poststate";

    private static final String FIELD_POSTSTATEEDIT = "poststateedit";

    private static final String FIELD_POSTSTATEOOP = "poststateoop";

    private static final String FIELD_POSTSTATEOOPEDIT = "poststateoopedit";

    private static final String FIELD_MAINPOSTNOP = "mainpostnop";

    private static final String FIELD_MAINPOSTNOPEDIT = "mainpostnopedit";

    private static final String FIELD_POSTYPENOP = "postypenop";

    private static final String FIELD_POSTYPENOPEDIT = "postypenopedit";

    private static final String FIELD_NEWPOSTYPE = "newpostype";

    private static final String FIELD_NEWPOSTYPEEDIT = "newpostypeedit";

    private static final String FIELD_POSTSTATENOP = "poststatenop";

    private static final String FIELD_POSTSTATENOPEDIT = "poststatenopedit";

    private static final String FIELD_NEWPOSTSTATE = "newpoststate";

    private static final String FIELD_NEWPOSTSTATEEDIT = "newpoststateedit";

    /**
     * Rank allow flags read from the strategy's first rank row. The pri* flags decide which of 01,
     * 02 and 03 the old-side combos offer, and the ti* flags decide the same for the new-side
     * combos.
     */
    private static final String FIELD_TIEMPTYALLOW = "tiemptyallow";

    private static final String FIELD_TIINVARALLOW = "tiinvarallow";

    private static final String FIELD_TIADDALLOW = "tiaddallow";

    private static final String FIELD_PRIEMPTYALLOW = "priemptyallow";

    private static final String FIELD_PRIINVARALLOW = "priinvarallow";

    private static final String FIELD_PRITERMIALLOW = "pritermiallow";

    /**
     * 为“空”值
     */
    private static final String VAL_01 = "01";

    /**
     * 为“不变”值
     */
    private static final String VAL_02 = "02";

    /**
     * 代表“终止”、“新增”值
     */
    private static final String VAL_03 = "03";

    /**
     * Rank op fields. Each key names both an entry field copied from the strategy and the
     * ComboEdit control whose options are rebuilt: op* controls get the pri*-based list and np*
     * controls the ti*-based list.
     */
    private static final String FIELD_OPOSTOP = "opostop";

    private static final String FIELD_OPOSTOPEDIT = "opostopedit";

    private static final String FIELD_OPRANKOP = "oprankop";

    private static final String FIELD_OPRANKOPEDIT = "oprankopedit";

    private static final String FIELD_OPLVOP = "oplvop";

    private static final String FIELD_OPLVOPEDIT = "oplvopedit";

    private static final String FIELD_NPOSTOP = "npostop";

    private static final String FIELD_NPOSTOPEDIT = "npostopedit";

    private static final String FIELD_NPRANKOP = "nprankop";

    private static final String FIELD_NPRANKOPEDIT = "nprankopedit";

    private static final String FIELD_NPLVOP = "nplvop";

    private static final String FIELD_NPLVOPEDIT = "nplvopedit";

    /**
     * Explanation and example text fields, one pair per dimension, with the pexplain pair used for
     * rank. The same key names serve as page cache keys, written in handleAffairType and read in
     * showInfoInK when affstraid is empty.
     */
    private static final String FIELD_PREPKEXPLAIN = "prepkexplain";

    private static final String FIELD_PREPKEXAMPLE = "prepkexample";

    private static final String FIELD_LABORKEXPLAIN = "laborkexplain";

    private static final String FIELD_LABOREXAMPLE = "laborexample";

    private static final String FIELD_POSTKEXPLAIN = "postkexplain";

    private static final String FIELD_POSTEXAMPLE = "postexample";

    private static final String FIELD_PEXPLAIN = "pexplain";

    private static final String FIELD_PEXAMPLE = "pexample";

    /**
     * Reminder fields of the first erfile row. The four type keys also name the Label controls
     * that display the joined type names.
     */
    private static final String FIELD_SHOWDISABLEDCARD = "showdisabledcard";

    private static final String FIELD_SHOWEFFCARD = "showeffcard";

    private static final String FIELD_DISERFILETYPE = "diserfiletype";

    private static final String FIELD_DISPOSTYPE = "dispostype";

    private static final String FIELD_EFFERFILETYPE = "efferfiletype";

    private static final String FIELD_EFFPOSTYPE = "effpostype";

    /**
     * Separator between joined type names, giving texts such as A/B/C.
     */
    private static final String DIVIS = "/";
    
    /**
     * Registers click handling on both the heading panel and the label of each of the four
     * dimensions, so either target reaches click and then showInfoInK.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        Container preflexp = this.getControl(KEY_PREFLEXP);
        Label viewpreinfo = this.getControl(KEY_VIEWPREINFO);
        Container laborflexp = this.getControl(KEY_LABORFLEXP);
        Label viewlaborinfo = this.getControl(KEY_VIEWLABORINFO);
        Container postlexp = this.getControl(KEY_POSTFLEXP);
        Label viewpostinfo = this.getControl(KEY_VIEWPOSTINFO);
        Container rankflexp = this.getControl(KEY_RANKFLEXP);
        Label viewrankinfo = this.getControl(KEY_VIEWRANKINFO);

        viewpreinfo.addClickListener(this);
        viewlaborinfo.addClickListener(this);
        viewpostinfo.addClickListener(this);
        viewrankinfo.addClickListener(this);

        preflexp.addClickListener(this);
        laborflexp.addClickListener(this);
        postlexp.addClickListener(this);
        rankflexp.addClickListener(this);
    }

    /**
     * Dispatches on the changed property's name. A name change refreshes the header labels.
     * mainpost and newpostype share handleMainPost, which tells them apart again by the property
     * name. Other properties, including affstraid when handleAffairType sets it, fall through to
     * the empty default.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        String name;
        
        switch (fieldKey) {
            case KEY_AFFAIRTYPE:
                // 处理事务类型字段，根据选择的事务类型获取策略进行显示
                handleAffairType(e);
                break;
            case FIELD_NAME:
                // The cast assumes the name field holds an OrmLocaleValue; its locale value is the
                // text the labels show.
                name = ((OrmLocaleValue) this.getModel().getValue(FIELD_NAME)).getLocaleValue();
                this.handleNameLabel(name);
                break;
            case FIELD_MAINPOST:
                this.handleMainPost(e);
                break;
            case FIELD_NEWPOSTYPE:
                this.handleMainPost(e);
                break;
            default:
        }
    }

    /**
     * 根据选择的主要职类查询其可选择的职位状态，并以此过滤职位状态字段；
     * 主要职类变化时同时将查询到的职位状态带入职位状态字段。
     * 未查询到职位状态时清除过滤条件。
     *
     * @param e 属性变化事件参数
     */
    private void handleMainPost(PropertyChangedArgs e) {
        // Only the first change row is read. A cleared value (null) does nothing, so any filter
        // and poststate value set by an earlier change stay as they were. The long cast assumes a
        // Long primary key.
        DynamicObject postType = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (postType != null) {
            long postTypePK = (long) postType.getPkValue();
            // Selects the ids of post states whose entry rows reference the chosen post type. For
            // example, if post type 1001 appears in the entries of states 11 and 12, the result is
            // [11, 12]. Because the outer select reads t_hbss_poststate, each state id comes back
            // once.
            String sql = "select fid id from t_hbss_poststate where fid in (select fid from t_hbss_poststate_entry where fbasedataid = ?)";
            // The query runs on the hbss database route through HRDBUtil rather than through the
            // ORM service helper.
            DBRoute key = new DBRoute("hbss");

            // The handler reads the id column of every row into a list; a result with no rows
            // gives an empty list, which the size check below sends to the else branch.
            List<Long> doc = HRDBUtil.query(key, sql, new Object[] {postTypePK}, new ResultSetHandler<List<Long>>() {

                @Override
                public List<Long> handle(ResultSet rs) throws Exception {
                    List<Long> dataList = new ArrayList<>(10);
                    while (rs.next()) {
                        dataList.add(rs.getLong("id"));
                    }
                    return dataList;
                }
            });
            // The same keys name both the model fields and these MulBasedataEdit controls.
            MulBasedataEdit poststate = this.getControl(FIELD_POSTSTATE);
            MulBasedataEdit newpoststate = this.getControl(FIELD_NEWPOSTSTATE);
            if (doc != null && doc.size() > 0) {
                QFilter filter = new QFilter(FIELD_ID, "in", doc);
                // For mainpost the found states also become the poststate value, so the field is
                // prefilled with every allowed state. For newpostype only the newpoststate filter
                // changes, and the field's current value is kept.
                if (FIELD_MAINPOST.equals(e.getProperty().getName())) {
                    // doc.toArray() hands the ids over as an Object array for the multi-select
                    // value.
                    this.getModel().setValue(FIELD_POSTSTATE, doc.toArray());
                    poststate.setQFilter(filter);
                }
                if (FIELD_NEWPOSTYPE.equals(e.getProperty().getName())) {
                    newpoststate.setQFilter(filter);
                }
            } else {
                // With no matching states, only the control of the changed field gets an empty
                // filter list.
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

    /**
     * Hides all five detail and reminder panels before initInfo runs. This way handleErfile,
     * called from initInfo, is the only step here that can show the reminder panels again. The
     * explain and example panels stay hidden until a dimension is clicked.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置描述详细信息布局不可见
        this.getView().setVisible(false, new String[] {KEY_EXPLAINFLEXP});
        // 设置样例详细信息布局不可见
        this.getView().setVisible(false, new String[] {KEY_EXAMPLEFLEXP});
        this.getView().setVisible(false, new String[] {KEY_DISERFILEFLEXP});
        this.getView().setVisible(false, new String[] {KEY_EFFERFILEFLEXP});
        this.getView().setVisible(false, new String[] {KEY_REMINDFLEXP});
        this.initInfo();
    }

    /**
     * Restores display state for a loaded record. It sets the header labels from the name and,
     * when a strategy id is stored, the add-button visibility, reminders and rank combo options
     * from that strategy. No entry values are copied here; only option lists, label texts and
     * visibility change.
     */
    private void initInfo() {
        
        String name = ((OrmLocaleValue) this.getModel().getValue(FIELD_NAME)).getLocaleValue();
        this.handleNameLabel(name);

        DynamicObject affstr = (DynamicObject) this.getModel().getValue(FIELD_AFFSTRAID);
        
        // A zero primary key is treated the same as no strategy. The long cast assumes a Long key.
        if (affstr != null && (long) affstr.getPkValue() != 0) {
            // Loads only the add flag, the six rank allow flags and the reminder entry, which are
            // the parts needed to rebuild view state.
            String setFields = FIELD_PREALLOWADD + ","
                    // 职级维
                    + KEY_RANKENTRY + "," + KEY_RANKENTRY + "." + FIELD_PRIEMPTYALLOW + "," + KEY_RANKENTRY + "."
                    + FIELD_PRIINVARALLOW + "," + KEY_RANKENTRY + "." + FIELD_PRITERMIALLOW + "," + KEY_RANKENTRY + "."
                    + FIELD_TIEMPTYALLOW + "," + KEY_RANKENTRY + "." + FIELD_TIINVARALLOW + "," + KEY_RANKENTRY + "."
                    + FIELD_TIADDALLOW + ","
                    // 提醒
                    + KEY_ERFILEENTRY + "," + KEY_ERFILEENTRY + "." + FIELD_SHOWDISABLEDCARD + "," + KEY_ERFILEENTRY
                    + "." + FIELD_SHOWEFFCARD + "," + KEY_ERFILEENTRY + "." + FIELD_DISERFILETYPE + "," + KEY_ERFILEENTRY
                    + "." + FIELD_DISPOSTYPE + "," + KEY_ERFILEENTRY + "." + FIELD_EFFERFILETYPE + "," + KEY_ERFILEENTRY
                    + "." + FIELD_EFFPOSTYPE;
            HRBaseServiceHelper affairstrategyHelper = new HRBaseServiceHelper(PAGE_AFFAIRSTRATEGY);
            // Queries by primary key; if no record matches, the result is null and all of the view
            // setup below is skipped.
            DynamicObject affairstrategy = affairstrategyHelper.queryOne(setFields, affstr.getPkValue());
            if (affairstrategy != null) {

                boolean preAllowAdd = affairstrategy.getBoolean(FIELD_PREALLOWADD);
                // This only hides the button. When adding is allowed, the button's visibility is
                // left as it is, unlike handleAffairType, which sets it both ways.
                if (!preAllowAdd) {
                    this.getView().setVisible(false, new String[] {KEY_BTNPREADD});
                }

                // Handled only when the strategy has reminder rows; otherwise the panels keep the
                // hidden state set in afterBindData.
                DynamicObjectCollection erfile = affairstrategy.getDynamicObjectCollection(KEY_ERFILEENTRY);
                if (erfile != null && erfile.size() > 0) {
                    this.handleErfile(erfile);
                }

                DynamicObjectCollection strRank = affairstrategy.getDynamicObjectCollection(KEY_RANKENTRY);
                if (strRank != null && strRank.size() > 0) {
                    ComboEdit opostop = this.getControl(FIELD_OPOSTOP);

                    ComboEdit oprankop = this.getControl(FIELD_OPRANKOP);
    
                    ComboEdit oplvop = this.getControl(FIELD_OPLVOP);
                    // Example: priemptyallow true, priinvarallow false and pritermiallow true give
                    // the options 01 (empty) and 03 (terminate), always in that fixed order. If
                    // all three flags are false, an empty option list is set.
                    List<ComboItem> itemList = new ArrayList<>();
                    if (strRank.get(0).getBoolean(FIELD_PRIEMPTYALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("为空", "AffairactionEdit_1", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_01);
                        itemList.add(ci);
                    } 
                    if (strRank.get(0).getBoolean(FIELD_PRIINVARALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("不变", "AffairactionEdit_2", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_02);
                        itemList.add(ci);
                    } 
                    if (strRank.get(0).getBoolean(FIELD_PRITERMIALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("终止", "AffairactionEdit_9", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_03);
                        itemList.add(ci);
                    }
                    // One list instance is set on all three old-side combos, so they offer
                    // identical options.
                    opostop.setComboItems(itemList);
                    oprankop.setComboItems(itemList);
                    oplvop.setComboItems(itemList);
    
                    ComboEdit npostop = this.getControl(FIELD_NPOSTOP);
                    
                    ComboEdit nprankop = this.getControl(FIELD_NPRANKOP);
                    
                    ComboEdit nplvop = this.getControl(FIELD_NPLVOP);
                    // The new-side list is built from the ti* flags; here code 03 is captioned as
                    // add instead of terminate.
                    List<ComboItem> comboItemList = new ArrayList<>();
    
                    if (strRank.get(0).getBoolean(FIELD_TIEMPTYALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("为空", "AffairactionEdit_1", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_01);
                        comboItemList.add(ci);
                    }
                    if (strRank.get(0).getBoolean(FIELD_TIINVARALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("不变", "AffairactionEdit_2", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_02);
                        comboItemList.add(ci);
                    }
                    if (strRank.get(0).getBoolean(FIELD_TIADDALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("新增 ", "AffairactionEdit_3", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_03);
                        comboItemList.add(ci);
                    }
                    npostop.setComboItems(comboItemList);
                    nprankop.setComboItems(comboItemList);
                    nplvop.setComboItems(comboItemList);
                }
            }
        }
    }

    /**
     * Reacts only to the eight dimension keys registered in registerListener; a click from any
     * other control does nothing in this method.
     */
    @Override
    public void click(EventObject evt) {

        Control source = (Control) evt.getSource();
        String key = source.getKey();

        if (StringUtils.equals(KEY_PREFLEXP, key) || StringUtils.equals(KEY_VIEWPREINFO, key)
                || StringUtils.equals(KEY_LABORFLEXP, key) || StringUtils.equals(KEY_VIEWLABORINFO, key)
                || StringUtils.equals(KEY_POSTFLEXP, key) || StringUtils.equals(KEY_VIEWPOSTINFO, key)
                || StringUtils.equals(KEY_RANKFLEXP, key) || StringUtils.equals(KEY_VIEWRANKINFO, key)) {
            this.showInfoInK(key);
        }
    }

    /**
     * Shows the explanation and example texts of one dimension. Both panels are hidden first, so a
     * dimension with no text leaves nothing from an earlier click on screen. The texts come from
     * the affstraid object when the model holds one, and otherwise from the page cache that
     * handleAffairType fills.
     */
    private void showInfoInK(String key) {
        
        String explain = null;

        String example = null;
        
        // The cache is keyed by this view's page id, so each open form reads only the texts cached
        // for its own page.
        HRPageCache hrpc = new HRPageCache(this.getView().getPageId());

        this.getView().setVisible(false, new String[] {KEY_EXPLAINFLEXP});
        this.getView().setVisible(false, new String[] {KEY_EXAMPLEFLEXP});

        // This is whatever basedata object affstraid currently holds; after handleAffairType it is
        // the strategy chosen for the affair type.
        DynamicObject affstr = (DynamicObject) this.getModel().getValue(FIELD_AFFSTRAID);

        // The four key groups are disjoint, so at most one of these branches runs for a given
        // click.
        if (StringUtils.equals(KEY_PREFLEXP, key) || StringUtils.equals(KEY_VIEWPREINFO, key)) {
            
            if (affstr != null) {
                explain = affstr.getString(FIELD_PREPKEXPLAIN);
                example = affstr.getString(FIELD_PREPKEXAMPLE);
            } else {
                // After handleAffairType the cached values are strings, empty when the strategy
                // had no text, so the isEmpty checks below keep such panels hidden.
                explain = hrpc.get(FIELD_PREPKEXPLAIN, String.class);
                example = hrpc.get(FIELD_PREPKEXAMPLE, String.class);
            }
        }
        if (StringUtils.equals(KEY_LABORFLEXP, key) || StringUtils.equals(KEY_VIEWLABORINFO, key)) {
            
            if (affstr != null) {
                explain = affstr.getString(FIELD_LABORKEXPLAIN);
                example = affstr.getString(FIELD_LABOREXAMPLE);
            } else {
                explain = hrpc.get(FIELD_LABORKEXPLAIN, String.class);
                example = hrpc.get(FIELD_LABOREXAMPLE, String.class);
            }
        }
        if (StringUtils.equals(KEY_POSTFLEXP, key) || StringUtils.equals(KEY_VIEWPOSTINFO, key)) {
            
            if (affstr != null) {
                explain = affstr.getString(FIELD_POSTKEXPLAIN);
                example = affstr.getString(FIELD_POSTEXAMPLE);
            } else {
                explain = hrpc.get(FIELD_POSTKEXPLAIN, String.class);
                example = hrpc.get(FIELD_POSTEXAMPLE, String.class);
            }
        }
        if (StringUtils.equals(KEY_RANKFLEXP, key) || StringUtils.equals(KEY_VIEWRANKINFO, key)) {
            
            if (affstr != null) {
                explain = affstr.getString(FIELD_PEXPLAIN);
                example = affstr.getString(FIELD_PEXAMPLE);
            } else {
                explain = hrpc.get(FIELD_PEXPLAIN, String.class);
                example = hrpc.get(FIELD_PEXAMPLE, String.class);
            }
        }
        // Each panel is shown only for non-empty text; for example, an explanation with no example
        // shows just the explain panel.
        if (!StringUtils.isEmpty(explain)) {
            Label explaintext = this.getControl(KEY_EXPLAINTEXT);
            explaintext.setText(explain);
            this.getView().setVisible(true, new String[] {KEY_EXPLAINFLEXP});
        }
        if (!StringUtils.isEmpty(example)) {
            Label explaintext = this.getControl(KEY_EXAMPLETEXT);
            explaintext.setText(example);
            this.getView().setVisible(true, new String[] {KEY_EXAMPLEFLEXP});
        }
    } 

    /**
     * Writes the same name into all seven header labels. An empty or null name returns early,
     * leaving the labels with whatever text they showed before.
     */
    private void handleNameLabel(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }

        Label nameLabel = this.getControl(KEY_NAMELABEL);
        Label nameLabel1 = this.getControl(KEY_NAMELABEL_1);
        Label nameLabel2 = this.getControl(KEY_NAMELABEL_2);
        Label nameLabel3 = this.getControl(KEY_NAMELABEL_3);
        Label nameLabel4 = this.getControl(KEY_NAMELABEL_4);
        Label nameLabel5 = this.getControl(KEY_NAMELABEL_5);
        Label nameLabel6 = this.getControl(KEY_NAMELABEL_6);

        nameLabel.setText(name);
        nameLabel1.setText(name);
        nameLabel2.setText(name);
        nameLabel3.setText(name);
        nameLabel4.setText(name);
        nameLabel5.setText(name);
        nameLabel6.setText(name);



    }

    /**
     * 处理事务类型字段
     * 
     * @param e
     */
    private void handleAffairType(PropertyChangedArgs e) {

        // Only the first change row is read; clearing the affair type (null) leaves the strategy
        // id, entries, cached texts and panels unchanged. The long cast below assumes a Long key.
        DynamicObject affairType = (DynamicObject) e.getChangeSet()[0].getNewValue();
        if (affairType != null) {
            
            HRBaseServiceHelper affairstrategyHelper = new HRBaseServiceHelper(PAGE_AFFAIRSTRATEGY);
            // 获取事务类型主键
            long affairTypePK = (long) affairType.getPkValue();

            // Strategies are matched by their affairstype property; queryOne returns a single
            // record even if several strategies refer to the same type.
            QFilter filter = new QFilter(PORPERTIIES_AFFAIRSTYPE, "=", affairTypePK);
            //@formatter:off
            // 查询事务策略
            String setFields = FIELD_PREALLOWADD + ","
                    + FIELD_PREPKEXPLAIN + "," + FIELD_PREPKEXAMPLE + "," 
                    + FIELD_LABORKEXPLAIN + "," + FIELD_LABOREXAMPLE + ","
                    + FIELD_POSTKEXPLAIN + "," + FIELD_POSTEXAMPLE + ","
                    + FIELD_PEXPLAIN + "," + FIELD_PEXAMPLE + ","
                    // 人员维
                    + KEY_PREENTRY + "," + KEY_PREENTRY + "." + FIELD_CONDITION + "," + KEY_PREENTRY + "."
                    + FIELD_COMPARISON + ","
                    + KEY_PREENTRY + "." + FIELD_ALLOWEDIT + "," + KEY_PREENTRY + "." + KEY_STRPRELABORTVAL
                    + "," + KEY_PREENTRY + "." + KEY_STRPRELABORSVAL + "," + KEY_PREENTRY + "." + KEY_STRPREPPOSTTVAL
                    + "," + KEY_PREENTRY + "." + KEY_STRPREPPOSTSVAL + ","
                    // 任职维
                    + KEY_LABORENTRY + "," + KEY_LABORENTRY + "." + FIELD_LABORRELTOOP + ","
                    + KEY_LABORENTRY + "." + FIELD_LABORRELTOOPEDIT + "," + KEY_LABORENTRY + "." + FIELD_LABORRELSOOP + ","
                    + KEY_LABORENTRY + "." + FIELD_LABORRELSOOPEDIT + "," + KEY_LABORENTRY + "." + FIELD_LABORRELTNOP + ","
                    + KEY_LABORENTRY + "." + FIELD_LABORRELTNOPEDIT  + "," + KEY_LABORENTRY + "." + FIELD_LABORRELNTYPE + ","
                    + KEY_LABORENTRY + "." + FIELD_LABORRELNTYPEEDIT + "," + KEY_LABORENTRY + "." + FIELD_LABORRELSNOP + ","
                    + KEY_LABORENTRY + "." + FIELD_LABORRELSNOPEDIT + "," + KEY_LABORENTRY + "." + FIELD_LABORRELNSTATE
                    + "," + KEY_LABORENTRY + "." + FIELD_LABORRELNSTATEEDIT + ","
                    // 职位维
                    + KEY_POSTENTRY + "," + KEY_POSTENTRY + "." + FIELD_MAINPOST + "," + KEY_POSTENTRY + "." +
                    FIELD_MAINPOSTEDIT + ","
                    + KEY_POSTENTRY + "." + FIELD_MAINPOSTOP + "," + KEY_POSTENTRY + "." + FIELD_MAINPOSTOPEDIT + ","
                    + KEY_POSTENTRY + "." + FIELD_POSTYPE + ","
                    + KEY_POSTENTRY + "." + FIELD_POSTYPEOOP + "," + KEY_POSTENTRY + "." + FIELD_POSTYPEOOPEDIT + ","
                    + KEY_POSTENTRY + "." + FIELD_POSTYPEOOPEDIT + "," + KEY_POSTENTRY + "." + FIELD_POSTYPEOOPEDIT + ","
                    + KEY_POSTENTRY + "." + FIELD_POSTSTATE + "," + KEY_POSTENTRY + "." + FIELD_POSTSTATEEDIT + "," 
                    + KEY_POSTENTRY + "." + FIELD_POSTSTATEOOP + "," + KEY_POSTENTRY + "." + FIELD_POSTSTATEOOP + "," 
                    + KEY_POSTENTRY + "." + FIELD_POSTSTATEOOPEDIT + "," + KEY_POSTENTRY + "." + FIELD_POSTSTATEOOP + "," 
                    + KEY_POSTENTRY + "." + FIELD_MAINPOSTNOP + "," + KEY_POSTENTRY + "." + FIELD_MAINPOSTNOPEDIT + "," 
                    + KEY_POSTENTRY + "." + FIELD_POSTYPENOP + ","
                    + KEY_POSTENTRY + "." + FIELD_POSTYPENOPEDIT + "," + KEY_POSTENTRY + "." + FIELD_NEWPOSTYPE + "," 
                    + KEY_POSTENTRY + "." + FIELD_NEWPOSTYPEEDIT + "," + KEY_POSTENTRY + "." + FIELD_POSTSTATENOP
                    + "," + KEY_POSTENTRY + "." + FIELD_POSTSTATENOPEDIT + "," + KEY_POSTENTRY + "." +FIELD_NEWPOSTSTATE
                    + "," + KEY_POSTENTRY + "." + FIELD_NEWPOSTSTATEEDIT + ","
                    // 职级维
                    + KEY_RANKENTRY + "," + KEY_RANKENTRY + "." + FIELD_PRIEMPTYALLOW + "," + KEY_RANKENTRY + "." +
                    FIELD_PRIINVARALLOW + "," + KEY_RANKENTRY + "." + FIELD_PRITERMIALLOW + ","
                    + KEY_RANKENTRY + "." + FIELD_TIEMPTYALLOW + "," + KEY_RANKENTRY + "." + FIELD_TIINVARALLOW + "," + KEY_RANKENTRY + "." + FIELD_TIADDALLOW + ","
                    + KEY_RANKENTRY + "." + FIELD_OPOSTOP + "," + KEY_RANKENTRY + "."
                    + FIELD_OPOSTOPEDIT + "," + KEY_RANKENTRY + "." + FIELD_OPRANKOP + "," + KEY_RANKENTRY + "."
                    + FIELD_OPRANKOPEDIT + "," + KEY_RANKENTRY +"." + FIELD_OPLVOP + "," + KEY_RANKENTRY + "."
                    + FIELD_OPLVOPEDIT + "," + KEY_RANKENTRY  +"." + FIELD_NPOSTOP + "," + KEY_RANKENTRY + "."
                    + FIELD_NPOSTOPEDIT + "," + KEY_RANKENTRY + "." + FIELD_NPRANKOP + "," + KEY_RANKENTRY + "."
                    + FIELD_NPRANKOPEDIT + "," + KEY_RANKENTRY +"." + FIELD_NPLVOP+ "," + KEY_RANKENTRY + "."
                    + FIELD_NPLVOPEDIT + ","
                    // 提醒
                    + KEY_ERFILEENTRY + "," + KEY_ERFILEENTRY + "." + FIELD_SHOWDISABLEDCARD + "," + KEY_ERFILEENTRY + "."
                    + FIELD_SHOWEFFCARD + "," + KEY_ERFILEENTRY + "." + FIELD_DISERFILETYPE + "," + KEY_ERFILEENTRY + "."
                    + FIELD_DISPOSTYPE + "," + KEY_ERFILEENTRY +"." + FIELD_EFFERFILETYPE + "," + KEY_ERFILEENTRY + "."
                    + FIELD_EFFPOSTYPE; 

            //@formatter:on
            DynamicObject affairstrategy = affairstrategyHelper.queryOne(setFields, new QFilter[] {filter});
            // If no strategy exists for the type, the form stays as it was: affstraid, entries and
            // cached texts keep the values from any earlier type.
            if (affairstrategy != null) {
                
                // Stores the strategy id, which showInfoInK and initInfo read later.
                this.getModel().setValue(FIELD_AFFSTRAID, affairstrategy.getPkValue());

                boolean preAllowAdd = affairstrategy.getBoolean(FIELD_PREALLOWADD);
                // Unlike initInfo, visibility here follows the flag both ways, so switching to a
                // type that allows adding shows the button again.
                this.getView().setVisible(preAllowAdd, new String[] {KEY_BTNPREADD});

                // Each text is an OrmLocaleValue. A null becomes an empty string, so none of the
                // eight cached values is null once a strategy has been found.
                String prekexplain = affairstrategy.get(FIELD_PREPKEXPLAIN)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_PREPKEXPLAIN)).getLocaleValue();

                String prekexample = affairstrategy.get(FIELD_PREPKEXAMPLE)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_PREPKEXAMPLE)).getLocaleValue();

                String laborkexplain = affairstrategy.get(FIELD_LABORKEXPLAIN)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_LABORKEXPLAIN)).getLocaleValue();

                String laborexample = affairstrategy.get(FIELD_LABOREXAMPLE)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_LABOREXAMPLE)).getLocaleValue();

                String postkexplain = affairstrategy.get(FIELD_POSTKEXPLAIN)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_POSTKEXPLAIN)).getLocaleValue();

                String postexample = affairstrategy.get(FIELD_POSTEXAMPLE)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_POSTEXAMPLE)).getLocaleValue();

                String pexplain = affairstrategy.get(FIELD_PEXPLAIN)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_PEXPLAIN)).getLocaleValue();

                String pexample = affairstrategy.get(FIELD_PEXAMPLE)==null?"":((OrmLocaleValue) affairstrategy.get(FIELD_PEXAMPLE)).getLocaleValue();

                // The texts are cached under the same keys that showInfoInK reads when affstraid
                // is empty.
                HRPageCache hrpc = new HRPageCache(this.getView().getPageId());

                hrpc.put(FIELD_PREPKEXPLAIN, prekexplain);
                hrpc.put(FIELD_PREPKEXAMPLE, prekexample);
                hrpc.put(FIELD_LABORKEXPLAIN, laborkexplain);
                hrpc.put(FIELD_LABOREXAMPLE, laborexample);
                hrpc.put(FIELD_POSTKEXPLAIN, postkexplain);
                hrpc.put(FIELD_POSTEXAMPLE, postexample);
                hrpc.put(FIELD_PEXPLAIN, pexplain);
                hrpc.put(FIELD_PEXAMPLE, pexample);

                DynamicObjectCollection strPres = affairstrategy.getDynamicObjectCollection(KEY_PREENTRY);
                if (strPres != null && strPres.size() > 0) {
                    // Existing person rows are deleted only when the strategy has person rows; a
                    // strategy without any keeps the rows left by the previous type.
                    this.getModel().deleteEntryData(KEY_PREENTRY);
                    DynamicObjectCollection pres = this.getModel().getEntryEntity(KEY_PREENTRY);
                    DynamicObjectType prestype = pres.getDynamicObjectType();
                    // One form row is built per strategy row, in the strategy's order, as a fresh
                    // object of the entry's type.
                    for (DynamicObject pre : strPres) {
                        DynamicObject pentry = new DynamicObject(prestype);
                        pentry.set(FIELD_CONDITION, pre.getString(FIELD_CONDITION));
                        pentry.set(FIELD_COMPARISON, pre.getString(FIELD_COMPARISON));
                        pentry.set(FIELD_ALLOWEDIT, pre.getBoolean(FIELD_ALLOWEDIT));     
                        // 根据条件类型确定对应的取值字段
                        String condition = null;
                        switch (pre.getString(FIELD_CONDITION)) {
                            case VAL_CONDITION_01:
                                condition = KEY_STRPRELABORTVAL;
                                break;
                            case VAL_CONDITION_02:
                                condition = KEY_STRPRELABORSVAL;
                                break;
                            case VAL_CONDITION_03:
                                condition = KEY_STRPREPPOSTTVAL;
                                break;
                            case VAL_CONDITION_04:
                                condition = KEY_STRPREPPOSTSVAL;
                                break;
                            default:
                                break;
                        }

                        // Example: condition 03 copies the strprepposttval collection. An unknown
                        // code or an empty collection leaves the row's value collections unset.
                        DynamicObjectCollection strPresVal = null;
                        if (condition != null) {
                            strPresVal = pre.getDynamicObjectCollection(condition);
                        }
                        if (strPresVal != null && strPresVal.size() > 0) {
                            pentry.set(condition, strPresVal);
                        }                                           
                        // allowedit is written again on the row at the returned index. That row is
                        // taken from the collection fetched before the loop, after
                        // createNewEntryRow has appended it.
                        int index = this.getModel().createNewEntryRow(KEY_PREENTRY, pentry);
                        pres.get(index).set(FIELD_ALLOWEDIT, pre.getBoolean(FIELD_ALLOWEDIT));
                    }
                    // The entry is redrawn once, after all rows exist.
                    this.getView().updateView(KEY_PREENTRY);
                }

                DynamicObjectCollection strLabor = affairstrategy.getDynamicObjectCollection(KEY_LABORENTRY);
                if (strLabor != null && strLabor.size() > 0) {
                    // Only the first strategy row is used, and it overwrites the form's first
                    // labor row in place, so that row must already exist. Each value travels
                    // together with its ...edit partner.
                    DynamicObjectCollection laborentry = this.getModel().getEntryEntity(KEY_LABORENTRY);
                    // Values are set on the row object directly instead of through
                    // getModel().setValue, and the updateView call after the copies redraws the
                    // entry.
                    laborentry.get(0).set(FIELD_LABORRELTOOP, strLabor.get(0).get(FIELD_LABORRELTOOP));
                    laborentry.get(0).set(FIELD_LABORRELTOOPEDIT, strLabor.get(0).get(FIELD_LABORRELTOOPEDIT));
                    laborentry.get(0).set(FIELD_LABORRELSOOP, strLabor.get(0).get(FIELD_LABORRELSOOP));
                    laborentry.get(0).set(FIELD_LABORRELSOOPEDIT, strLabor.get(0).get(FIELD_LABORRELSOOPEDIT));
                    laborentry.get(0).set(FIELD_LABORRELTNOP, strLabor.get(0).get(FIELD_LABORRELTNOP));
                    laborentry.get(0).set(FIELD_LABORRELTNOPEDIT, strLabor.get(0).get(FIELD_LABORRELTNOPEDIT));
                    laborentry.get(0).set(FIELD_LABORRELNTYPE, strLabor.get(0).get(FIELD_LABORRELNTYPE));
                    laborentry.get(0).set(FIELD_LABORRELNTYPEEDIT, strLabor.get(0).get(FIELD_LABORRELNTYPEEDIT));
                    laborentry.get(0).set(FIELD_LABORRELSNOP, strLabor.get(0).get(FIELD_LABORRELSNOP));
                    laborentry.get(0).set(FIELD_LABORRELSNOPEDIT, strLabor.get(0).get(FIELD_LABORRELSNOPEDIT));
                    laborentry.get(0).set(FIELD_LABORRELNSTATE, strLabor.get(0).get(FIELD_LABORRELNSTATE));
                    laborentry.get(0).set(FIELD_LABORRELNSTATEEDIT, strLabor.get(0).get(FIELD_LABORRELNSTATEEDIT));
                    this.getView().updateView(KEY_LABORENTRY);
                }

                DynamicObjectCollection strPost = affairstrategy.getDynamicObjectCollection(KEY_POSTENTRY);
                if (strPost != null && strPost.size() > 0) {
                    // Same in-place copy for the post dimension, from the strategy's first post
                    // row into the form's first post row.
                    DynamicObjectCollection postentry = this.getModel().getEntryEntity(KEY_POSTENTRY);
                    postentry.get(0).set(FIELD_MAINPOST, strPost.get(0).get(FIELD_MAINPOST));
                    postentry.get(0).set(FIELD_MAINPOSTEDIT, strPost.get(0).get(FIELD_MAINPOSTEDIT));
                    postentry.get(0).set(FIELD_MAINPOSTOP, strPost.get(0).get(FIELD_MAINPOSTOP));
                    postentry.get(0).set(FIELD_MAINPOSTOPEDIT, strPost.get(0).get(FIELD_MAINPOSTOPEDIT));
                    postentry.get(0).set(FIELD_POSTYPE, strPost.get(0).get(FIELD_POSTYPE));
                    postentry.get(0).set(FIELD_POSTYPEOOP, strPost.get(0).get(FIELD_POSTYPEOOP));
                    postentry.get(0).set(FIELD_POSTYPEOOPEDIT, strPost.get(0).get(FIELD_POSTYPEOOPEDIT));
                    postentry.get(0).set(FIELD_POSTSTATE, strPost.get(0).get(FIELD_POSTSTATE));
                    postentry.get(0).set(FIELD_POSTSTATEEDIT, strPost.get(0).get(FIELD_POSTSTATEEDIT));
                    postentry.get(0).set(FIELD_POSTSTATEOOP, strPost.get(0).get(FIELD_POSTSTATEOOP));
                    postentry.get(0).set(FIELD_POSTSTATEOOPEDIT, strPost.get(0).get(FIELD_POSTSTATEOOPEDIT));
                    postentry.get(0).set(FIELD_MAINPOSTNOP, strPost.get(0).get(FIELD_MAINPOSTNOP));
                    postentry.get(0).set(FIELD_MAINPOSTNOPEDIT, strPost.get(0).get(FIELD_MAINPOSTNOPEDIT));
                    postentry.get(0).set(FIELD_POSTYPENOP, strPost.get(0).get(FIELD_POSTYPENOP));
                    postentry.get(0).set(FIELD_POSTYPENOPEDIT, strPost.get(0).get(FIELD_POSTYPENOPEDIT));
                    postentry.get(0).set(FIELD_NEWPOSTYPE, strPost.get(0).get(FIELD_NEWPOSTYPE));
                    postentry.get(0).set(FIELD_NEWPOSTYPEEDIT, strPost.get(0).get(FIELD_NEWPOSTYPEEDIT));
                    postentry.get(0).set(FIELD_POSTSTATENOP, strPost.get(0).get(FIELD_POSTSTATENOP));
                    postentry.get(0).set(FIELD_POSTSTATENOPEDIT, strPost.get(0).get(FIELD_POSTSTATENOPEDIT));
                    postentry.get(0).set(FIELD_NEWPOSTSTATE, strPost.get(0).get(FIELD_NEWPOSTSTATE));
                    postentry.get(0).set(FIELD_NEWPOSTSTATEEDIT, strPost.get(0).get(FIELD_NEWPOSTSTATEEDIT));
                    this.getView().updateView(KEY_POSTENTRY);
                }

                DynamicObjectCollection strRank = affairstrategy.getDynamicObjectCollection(KEY_RANKENTRY);
                if (strRank != null && strRank.size() > 0) {
                    // Copies the rank op values and then rebuilds the option lists the same way
                    // initInfo does, so the combos follow the allow flags of the newly chosen
                    // strategy.
                    DynamicObjectCollection rankentry = this.getModel().getEntryEntity(KEY_RANKENTRY);
                    rankentry.get(0).set(FIELD_OPOSTOP, strRank.get(0).get(FIELD_OPOSTOP));
                    rankentry.get(0).set(FIELD_OPOSTOPEDIT, strRank.get(0).get(FIELD_OPOSTOPEDIT));
                    rankentry.get(0).set(FIELD_OPRANKOP, strRank.get(0).get(FIELD_OPRANKOP));
                    rankentry.get(0).set(FIELD_OPRANKOPEDIT, strRank.get(0).get(FIELD_OPRANKOPEDIT));
                    rankentry.get(0).set(FIELD_OPLVOP, strRank.get(0).get(FIELD_OPLVOP));
                    rankentry.get(0).set(FIELD_OPLVOPEDIT, strRank.get(0).get(FIELD_OPLVOPEDIT));
                    rankentry.get(0).set(FIELD_NPOSTOP, strRank.get(0).get(FIELD_NPOSTOP));
                    rankentry.get(0).set(FIELD_NPOSTOPEDIT, strRank.get(0).get(FIELD_NPOSTOPEDIT));
                    rankentry.get(0).set(FIELD_NPRANKOP, strRank.get(0).get(FIELD_NPRANKOP));
                    rankentry.get(0).set(FIELD_NPRANKOPEDIT, strRank.get(0).get(FIELD_NPRANKOPEDIT));
                    rankentry.get(0).set(FIELD_NPLVOP, strRank.get(0).get(FIELD_NPLVOP));
                    rankentry.get(0).set(FIELD_NPLVOPEDIT, strRank.get(0).get(FIELD_NPLVOPEDIT));

                    ComboEdit opostop = this.getControl(FIELD_OPOSTOP);

                    ComboEdit oprankop = this.getControl(FIELD_OPRANKOP);
    
                    ComboEdit oplvop = this.getControl(FIELD_OPLVOP);
                    List<ComboItem> itemList = new ArrayList<>();
                    if (strRank.get(0).getBoolean(FIELD_PRIEMPTYALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("为空", "AffairactionEdit_1", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_01);
                        itemList.add(ci);
                    } 
                    if (strRank.get(0).getBoolean(FIELD_PRIINVARALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("不变", "AffairactionEdit_2", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_02);
                        itemList.add(ci);
                    } 
                    if (strRank.get(0).getBoolean(FIELD_PRITERMIALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("终止", "AffairactionEdit_9", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_03);
                        itemList.add(ci);
                    }
                    opostop.setComboItems(itemList);
                    oprankop.setComboItems(itemList);
                    oplvop.setComboItems(itemList);
    
                    ComboEdit npostop = this.getControl(FIELD_NPOSTOP);
                    
                    ComboEdit nprankop = this.getControl(FIELD_NPRANKOP);
                    
                    ComboEdit nplvop = this.getControl(FIELD_NPLVOP);
                    List<ComboItem> comboItemList = new ArrayList<>();
    
                    if (strRank.get(0).getBoolean(FIELD_TIEMPTYALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("为空", "AffairactionEdit_1", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_01);
                        comboItemList.add(ci);
                    }
                    if (strRank.get(0).getBoolean(FIELD_TIINVARALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("不变", "AffairactionEdit_2", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_02);
                        comboItemList.add(ci);
                    }
                    if (strRank.get(0).getBoolean(FIELD_TIADDALLOW)) {
                        ComboItem ci = new ComboItem();
                        ci.setCaption(new LocaleString(ResManager.loadKDString("新增 ", "AffairactionEdit_3", "hr-hpbs-formplugin", new Object[0])));
                        ci.setValue(VAL_03);
                        comboItemList.add(ci);
                    }
                    npostop.setComboItems(comboItemList);
                    nprankop.setComboItems(comboItemList);
                    nplvop.setComboItems(comboItemList);
                    // The rank entry is redrawn only after both the values and the combo options
                    // are set.
                    this.getView().updateView(KEY_RANKENTRY);
                }

                // Reminders are handled last. With no reminder rows, handleErfile is not called
                // and the reminder panels keep their previous visibility.
                DynamicObjectCollection erfile = affairstrategy.getDynamicObjectCollection(KEY_ERFILEENTRY);
                if (erfile != null && erfile.size() > 0) {
                    this.handleErfile(erfile);
                }
            }
        }
    }

    /**
     * Builds the reminder texts from the first reminder row. All three panels are hidden first.
     * The disabled card then shows diserfileflexp and the effective card shows efferfileflexp, and
     * each also shows remindflexp, so that shared panel is visible when either card is on.
     */
    private void handleErfile(DynamicObjectCollection erfile) {

        // 将提醒布局设置为不可见
        this.getView().setVisible(false,new String[] {KEY_DISERFILEFLEXP});
        this.getView().setVisible(false,new String[] {KEY_EFFERFILEFLEXP});
        this.getView().setVisible(false,new String[] {KEY_REMINDFLEXP});

        // Disabled-archive types are joined with the separator, skipping rows whose object at
        // index 1, or its name, is null. For example, names A, B and C give A/B/C. If every row is
        // skipped, the label gets an empty text.
        if (erfile.get(0).getBoolean(FIELD_SHOWDISABLEDCARD)) {
            DynamicObjectCollection diserfiletypes = erfile.get(0).getDynamicObjectCollection(FIELD_DISERFILETYPE);
            StringBuilder diserfiletypeStr = new StringBuilder();
            if (diserfiletypes.size() > 0) {
                for (DynamicObject dc : diserfiletypes) {
                    if (dc.getDynamicObject(1) != null) {
                        if (dc.getDynamicObject(1).getLocaleString("name") != null) {
                            if (diserfiletypeStr.length() == 0) {
                                diserfiletypeStr.append(dc.getDynamicObject(1).getLocaleString("name"));
                                continue;
                            } else {
                                diserfiletypeStr.append(DIVIS).append(dc.getDynamicObject(1).getLocaleString("name"));
                            }
                        }
                    }
                }
            }else {
                // An empty type collection shows the all-archive-types text instead of names.
                diserfiletypeStr.append(ResManager.loadKDString("所有类型档案", "AffairactionEdit_4", "hr-hpbs-formplugin", new Object[0]));
            }
            Label diserfiletype = this.getControl(FIELD_DISERFILETYPE);
            diserfiletype.setText(diserfiletypeStr.toString());

            // The original prefix is added once, before the first name only: types A and B give
            // the prefix followed by A/B. If there are no post types, the text for all original
            // post types is shown instead.
            DynamicObjectCollection dispostypes = erfile.get(0).getDynamicObjectCollection(FIELD_DISPOSTYPE);
            StringBuilder dispostypeStr = new StringBuilder();
            if (dispostypes != null && dispostypes.size() > 0) {
                for (DynamicObject dc : dispostypes) {
                    if (dc.getDynamicObject(1) != null) {
                        if (dc.getDynamicObject(1).getLocaleString("name") != null) {
                            if (dispostypeStr.length() == 0 ) {
                                dispostypeStr.append(ResManager.loadKDString("原", "AffairactionEdit_5", "hr-hpbs-formplugin", new Object[0]));
                                dispostypeStr.append(dc.getDynamicObject(1).getLocaleString("name"));
                                continue;
                            } else {
                                dispostypeStr.append(DIVIS).append(dc.getDynamicObject(1).getLocaleString("name"));
                            }
                        }
                    }
                }
            } else {
                dispostypeStr.append(ResManager.loadKDString("原所有类型任职", "AffairactionEdit_6", "hr-hpbs-formplugin", new Object[0]));
            }

            Label dispostype = this.getControl(FIELD_DISPOSTYPE);
            dispostype.setText(dispostypeStr.toString());
            // The disabled card's own panel and the shared reminder panel are shown together.
            this.getView().setVisible(true,new String[] {KEY_DISERFILEFLEXP});
            this.getView().setVisible(true,new String[] {KEY_REMINDFLEXP});
        }
        // The effective card mirrors the disabled one, except that empty collections show the text
        // for none and the post-type names take the target prefix.
        if (erfile.get(0).getBoolean(FIELD_SHOWEFFCARD)) {
            
            DynamicObjectCollection efferfiletypes = erfile.get(0).getDynamicObjectCollection(FIELD_EFFERFILETYPE);
            StringBuilder efferfiletypeStr = new StringBuilder();
            if (efferfiletypes.size() > 0) {
                for (DynamicObject dc :efferfiletypes ) {
                    if (dc.getDynamicObject(1) != null) {
                        if (dc.getDynamicObject(1).getLocaleString("name") != null) {
                            if (efferfiletypeStr.length() == 0) {
                                efferfiletypeStr.append(dc.getDynamicObject(1).getLocaleString("name"));
                                continue;
                            } else {
                                efferfiletypeStr.append(DIVIS).append(dc.getDynamicObject(1).getLocaleString("name"));
                            }
                        }
                    }
                }
            } else {
                efferfiletypeStr.append(ResManager.loadKDString("无", "AffairactionEdit_8", "hr-hpbs-formplugin", new Object[0]));
            }

            // The Label control shares its key with the entry field it describes.
            Label efferfiletype = this.getControl(FIELD_EFFERFILETYPE);
            efferfiletype.setText(efferfiletypeStr.toString());

            DynamicObjectCollection effpostypes = erfile.get(0).getDynamicObjectCollection(FIELD_EFFPOSTYPE);
            StringBuilder effpostypeStr = new StringBuilder();
            if (effpostypes != null && effpostypes.size() > 0) {
                for (DynamicObject dc : effpostypes) {
                    if (dc.getDynamicObject(1) != null) {
                        if (dc.getDynamicObject(1).getLocaleString("name") != null) {
                            if (effpostypeStr.length() == 0) {
                                // The target prefix goes before the first name only; for example,
                                // types C and D give the prefix followed by C/D.
                                effpostypeStr.append(ResManager.loadKDString("目标", "AffairactionEdit_7", "hr-hpbs-formplugin", new Object[0]));
                                effpostypeStr.append(dc.getDynamicObject(1).getLocaleString("name"));
                                continue;
                            } else {
                                effpostypeStr.append(DIVIS).append(dc.getDynamicObject(1).getLocaleString("name"));
                            }
                        }
                    }
                }                
            } else {
                effpostypeStr.append(ResManager.loadKDString("无", "AffairactionEdit_8", "hr-hpbs-formplugin", new Object[0]));
            }
            Label effpostype = this.getControl(FIELD_EFFPOSTYPE);
            effpostype.setText(effpostypeStr.toString());
            // Shows the effective card panel and the shared reminder panel; remindflexp may
            // already be visible from the disabled card.
            this.getView().setVisible(true,new String[] {KEY_EFFERFILEFLEXP});
            this.getView().setVisible(true,new String[] {KEY_REMINDFLEXP});
        }
    }
}
