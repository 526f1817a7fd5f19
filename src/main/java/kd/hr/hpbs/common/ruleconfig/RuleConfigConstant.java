/*
 * Field keys and form page identifiers shared by the rule configuration code, covering the filter
 * condition and result keys, the rule condition, rule result and business scene fields, and the
 * query entity key.
 */
package kd.hr.hpbs.common.ruleconfig;

/**
 * @Description 规则配置过滤条件常量
 */
public class RuleConfigConstant {

    public static final String KEY_FILTERCONDITION = "filtercondition";
    public static final String KEY_FILTERRESULT = "filterresult";
    public static final String FIELD_RULECONDITION = "rulecondition";
    public static final String FIELD_RULERESULT = "ruleresult";
    public static final String FIELD_BUSINESSSCENE = "businessscene";
    public static final String KEY_QUERYENTITY = "queryentity";


    /**
     * 缺省规则业务场景打开的页面
     */
    public static final String PAGE_HPBS_DEFAULTRULE = "hpbs_defaultrule";

    /**
     * 规则配置界面
     */
    public static final String PAGE_HPBS_CONFIGRULE = "hpbs_configrule";

}
