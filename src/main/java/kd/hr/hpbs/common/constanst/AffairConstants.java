/*
 * Defines the string keys for the affair-strategy configuration form: entry-list keys, header
 * fields, subentry fields with their option codes, change-reason fields and field-mapping keys.
 * Most option keys in the subentry block have a companion key spelled the same with edit appended.
 * The output-value keys split into original (leading o) and current (leading n) variants. The
 * class has no methods or state. Every member is a public static final String set from a literal,
 * so Java treats each as a compile-time constant and copies its value into any class that reads
 * it; those classes must be recompiled when a value changes.
 */
package kd.hr.hpbs.common.constanst;

/**
 * hpbs 事务范畴常量
 */
public class AffairConstants {
    /**
     * KEY_ constants name entry lists rather than single fields, and each value is the lowercase
     * form of the name after the prefix, e.g. KEY_RANKENTRY gives "rankentry"; KEY_PMODELENTRY
     * further down follows the same pattern.
     */
    public static final String KEY_PREENTRY = "preentry";
    public static final String KEY_LABORENTRY = "laborentry";
    public static final String KEY_POSTENTRY = "postentry";
    public static final String KEY_RANKENTRY = "rankentry";
    public static final String KEY_ERFILEENTRY = "erfileentry";
    /**
     * These four keys differ from one another only by labor versus ppost and by a final t versus
     * s, so a one-letter typo still compiles and quietly points at a sibling key.
     */
    public static final String KEY_STRPRELABORTVAL = "strprelabortval";
    public static final String KEY_STRPRELABORSVAL = "strprelaborsval";
    public static final String KEY_STRPREPPOSTTVAL = "strprepposttval";
    public static final String KEY_STRPREPPOSTSVAL = "strpreppostsval";

    /**
     * 主表字段
     */

    // 事务战略ID。记录已录入的事务战略。
    public static final String FIELD_AFFSTRAID = "affstraid";

    // 人员相关数据输出配置
    public static final String FIELD_PREALLOWADD = "preallowadd";


    // 子体分录字段
    public static final String FIELD_CONDITION = "condition";
    /**
     * Condition codes are zero-padded two-character strings, so comparing against "1" instead of
     * "01" would not match. VAL_01 to VAL_04 further down reuse the very same strings, so a stored
     * value alone does not show which code set produced it.
     */
    public static final String VAL_CONDITION_01 = "01";
    public static final String VAL_CONDITION_02 = "02";
    public static final String VAL_CONDITION_03 = "03";
    public static final String VAL_CONDITION_04 = "04";
    public static final String FIELD_COMPARISON = "comparison";

    /**
     * The value "allowedit" is a standalone key, unlike the keys below that merely end in edit as
     * companions of a base key.
     */
    public static final String FIELD_ALLOWEDIT = "allowedit";
    // 集团范畴-工作关系-任职情况【开始日期】
    public static final String FIELD_LABORRELTOOP = "laborreltoop";
    /**
     * This is a companion key: its value is the base key "laborreltoop" with edit appended. Each
     * XXXEDIT constant in this block uses the same base-plus-edit spelling, so changing a base
     * value means changing its companion too.
     */
    public static final String FIELD_LABORRELTOOPEDIT = "laborreltoopedit";
    // 集团范畴-工作关系-岗位信息【开始日期】
    public static final String FIELD_LABORRELSOOP = "laborrelsoop";
    public static final String FIELD_LABORRELSOOPEDIT = "laborrelsoopedit";
    // 集团范畴-工作关系-任职情况【结束日期】
    public static final String FIELD_LABORRELTNOP = "laborreltnop";
    public static final String FIELD_LABORRELTNOPEDIT = "laborreltnopedit";
    // 集团范畴-工作关系-任职情况【业务状态】
    public static final String FIELD_LABORRELNTYPE = "laborrelntype";
    public static final String FIELD_LABORRELNTYPEEDIT = "laborrelntypeedit";
    // 集团范畴-工作关系-岗位信息【结束日期】
    public static final String FIELD_LABORRELSNOP = "laborrelsnop";
    public static final String FIELD_LABORRELSNOPEDIT = "laborrelsnopedit";
    // 集团范畴-工作关系-岗位信息【业务状态】
    public static final String FIELD_LABORRELNSTATE = "laborrelnstate";
    public static final String FIELD_LABORRELNSTATEEDIT = "laborrelnstateedit";
    // 集团范畴-任职-是否主要任职【开始日期】
    public static final String FIELD_MAINPOST = "mainpost";
    public static final String FIELD_MAINPOSTEDIT = "mainpostedit";
    // 集团范畴-任职-是否主要任职【结束日期】
    public static final String FIELD_MAINPOSTOP = "mainpostop";
    public static final String FIELD_MAINPOSTOPEDIT = "mainpostopedit";
    // 集团范畴-任职-任职类型【开始日期】
    public static final String FIELD_POSTYPE = "postype";
    // 集团范畴-任职-任职类型【结束日期】
    public static final String FIELD_POSTYPEOOP = "postypeoop";
    /**
     * This pairs with the end-date key postypeoop, not with postype; the start-date key above has
     * no edit companion in this class.
     */
    public static final String FIELD_POSTYPEOOPEDIT = "postypeoopedit";
    // 集团范畴-任职-任职状态【开始日期】
    public static final String FIELD_POSTSTATE = "poststate";
    public static final String FIELD_POSTSTATEEDIT = "poststateedit";
    // 集团范畴-任职-任职状态【结束日期】
    public static final String FIELD_POSTSTATEOOP = "poststateoop";
    public static final String FIELD_POSTSTATEOOPEDIT = "poststateoopedit";
    // 采编范畴-工作关系-任职【是否主要任职】
    public static final String FIELD_MAINPOSTNOP = "mainpostnop";
    public static final String FIELD_MAINPOSTNOPEDIT = "mainpostnopedit";
    // 采编范畴-工作关系-任职【任职类型】
    public static final String FIELD_POSTYPENOP = "postypenop";
    public static final String FIELD_POSTYPENOPEDIT = "postypenopedit";
    // 集团范畴-工作关系-任职情况【集团-任职类型】
    public static final String FIELD_NEWPOSTYPE = "newpostype";
    public static final String FIELD_NEWPOSTYPEEDIT = "newpostypeedit";
    // 采编范畴-工作关系-任职【任职状态】
    public static final String FIELD_POSTSTATENOP = "poststatenop";
    public static final String FIELD_POSTSTATENOPEDIT = "poststatenopedit";
    // 集团范畴-工作关系-任职情况【集团范畴-任职状态】
    public static final String FIELD_NEWPOSTSTATE = "newpoststate";
    public static final String FIELD_NEWPOSTSTATEEDIT = "newpoststateedit";
    // 集团范畴—任职-任免
    public static final String FIELD_TIEMPTYALLOW = "tiemptyallow";
    // 集团范畴—任职-调动
    public static final String FIELD_TIINVARALLOW = "tiinvarallow";
    // 集团范畴—任职-新增
    public static final String FIELD_TIADDALLOW = "tiaddallow";
    // 集团范畴—任职-试用期维护
    public static final String FIELD_PRIEMPTYALLOW = "priemptyallow";
    // 集团范畴—任职-试用期调动
    public static final String FIELD_PRIINVARALLOW = "priinvarallow";
    // 集团范畴—任职-停薪留职维护
    public static final String FIELD_PRITERMIALLOW = "pritermiallow";
    // 无
    public static final String VAL_01 = "01";
    // 晋升
    public static final String VAL_02 = "02";
    // 交流
    public static final String VAL_03 = "03";
    // 取消提名
    public static final String VAL_04 = "04";
    // 免除任命
    public static final String VAL_05 = "05";
    // 原职务
    public static final String FIELD_OPOSTOP = "opostop";
    /**
     * Original post, rank and level keys start with o and the current ones with n (opostop versus
     * npostop), so one leading letter is all that separates before values from after values; each
     * again has an edit companion.
     */
    public static final String FIELD_OPOSTOPEDIT = "opostopedit";
    // 原职级
    public static final String FIELD_OPRANKOP = "oprankop";
    public static final String FIELD_OPRANKOPEDIT = "oprankopedit";
    // 原职等
    public static final String FIELD_OPLVOP = "oplvop";
    public static final String FIELD_OPLVOPEDIT = "oplvopedit";
    // 现职务
    public static final String FIELD_NPOSTOP = "npostop";
    public static final String FIELD_NPOSTOPEDIT = "npostopedit";
    // 现职级
    public static final String FIELD_NPRANKOP = "nprankop";
    public static final String FIELD_NPRANKOPEDIT = "nprankopedit";
    // 现职等
    public static final String FIELD_NPLVOP = "nplvop";
    /**
     * This is the last companion key in the subentry block; the header explanation and example
     * keys, entry keys, change-reason keys and mapping keys that follow have no edit companions.
     */
    public static final String FIELD_NPLVOPEDIT = "nplvopedit";

    //主表-引导说明
    public static final String FIELD_PREPKEXPLAIN = "prepkexplain";
    //主表-输出示例
    public static final String FIELD_PREPKEXAMPLE = "prepkexample";

    //条件设置
    //条件补充说明
    public static final String FIELD_LABORKEXPLAIN = "laborkexplain";
    //补充输出示例
    public static final String FIELD_LABOREXAMPLE = "laborexample";

    //比对设置
    //比对字段引导说明
    public static final String FIELD_POSTKEXPLAIN = "postkexplain";
    //比对字段输出示例
    public static final String FIELD_POSTEXAMPLE = "postexample";

    //输出设置
    //岗位信息引导说明
    public static final String FIELD_PEXPLAIN = "pexplain";
    //岗位信息输出示例
    public static final String FIELD_PEXAMPLE = "pexample";
    //显示禁用卡片
    public static final String FIELD_SHOWDISABLEDCARD = "showdisabledcard";
    //无效件
    public static final String FIELD_SHOWEFFCARD = "showeffcard";

    /**
     * ----分录字段----
     */
    // 文件类型维护
    public static final String FIELD_DISERFILETYPE = "diserfiletype";
    // 任职维护
    public static final String FIELD_DISPOSTYPE = "dispostype";
    // 文件类型维护
    public static final String FIELD_EFFERFILETYPE = "efferfiletype";
    // 任职维护
    public static final String FIELD_EFFPOSTYPE = "effpostype";


    /**
     * ----变动原因----
     */
    // 变动前
    public static final String FIELD_BVARIATIONREASON = "bvariationreason";
    // 变动后
    public static final String FIELD_AVARIATIONREASON = "avariationreason";
    //人员范畴
    public static final String FIELD_AFFGENERALTYPE = "affgeneraltype";

    /**
     * ---- 字段映射规则 ----
     */
    // 映射规则分录
    public static final String KEY_PMODELENTRY = "pmodelentry";

    // 人员变动前
    public static final String FIELD_BPERSON = "bperson";
    // 雇佣变动前
    public static final String FIELD_BEMP = "bemp";
    // 任职经历变动前
    public static final String FIELD_BCMP = "bcmp";
    // 工作关系变动前
    public static final String FIELD_BDEP = "bdep";
    // 人员变动后
    public static final String FIELD_APERSON = "aperson";
    // 雇佣变动后
    public static final String FIELD_AEMP = "aemp";
    // 任职经历变动后
    public static final String FIELD_ACMP = "acmp";
    // 工作关系变动后
    public static final String FIELD_ADEP = "adep";

}
