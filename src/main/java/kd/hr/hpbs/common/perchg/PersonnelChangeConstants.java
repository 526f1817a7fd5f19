/*
 * Gathers constants for the personnel-change model. These include entity page keys for person,
 * employment, assignment, job and work-relation records, most with a history twin whose key ends
 * in his. There are long IDs for labor-relation types, status periods, status classes and
 * statuses, and string status codes for history records, change tasks, change events and their
 * redundant copies. Field keys cover the file-change and change-mapping forms. All members are
 * public static final with literal initialisers, so referencing classes copy them in and must be
 * recompiled after a change. The status families reuse the same codes, such as "1" for effect, so
 * a code alone does not identify its family.
 */
package kd.hr.hpbs.common.perchg;

/**
 * @Description 人事异动模型常量类
 */
public class PersonnelChangeConstants {

	/**
	 * 人力云组织 hpbs
	 */
	public static final String APP_KEY = "hpbs";

	/**
	 * 人员版 hers_person
	 */
	public static final String PAGE_PERSON = "hers_person";

	/**
	 * 人员历史版 hers_personhis
	 */
	public static final String PAGE_PERSONHIS = "hers_personhis";

	/**
	 * 雇佣关系版 hers_employee
	 */
	public static final String PAGE_EMPLOYEE = "hers_employee";
	/**
	 * 雇佣关系史版 hers_employeehis
	 */
	public static final String PAGE_EMPLOYEEHIS = "hers_employeehis";
	/**
	 * 任职经历版 hers_cmpemp
	 */
	public static final String PAGE_CMPEMP = "hers_cmpemp";
	/**
	 * 任职经历史版 hers_cmpemphis
	 */
	public static final String PAGE_CMPEMPHIS = "hers_cmpemphis";
	/**
	 * 工作经历版 hers_depemp
	 */
	public static final String PAGE_DEPEMP = "hers_depemp";
	/**
	 * 工作经历史版 hers_depemphis
	 */
	public static final String PAGE_DEPEMPHIS = "hers_depemphis";

	/**
	 * 工厂版 defaultentityfactory
	 */
	public static final String PAGE_DEFAULTFACTORY = "defaultentityfactory";

	/**
	 * 任职版 hers_empposorgrel
	 */
	public static final String PAGE_EMPPOSORGREL = "hers_empposorgrel";

	/**
	 * 任职历史版 hers_empposorgrelhis
	 */
	public static final String PAGE_EMPPOSORGRELHIS = "hers_empposorgrelhis";

	/**
	 * 工作关系版 hers_emporgrelall
	 */
	public static final String PAGE_EMPORGRELALL = "hers_emporgrelall";

	/**
	 * 工作关系历史版 hers_emporgrelallhis
	 */
	public static final String PAGE_EMPORGRELALLHIS = "hers_emporgrelallhis";

	/**
	 * 岗位经历版 hers_empjobrel
	 */
	public static final String PAGE_EMPJOBREL = "hers_empjobrel";

	/**
	 * 岗位经历历史版 hers_empjobrelhis
	 */
	public static final String PAGE_EMPJOBRELHIS = "hers_empjobrelhis";

	/**
	 * hers_empjobevarec
	 */
	public static final String PAGE_EMPJOBEVAREC = "hers_empjobevarec";

	/**
	 * hers_empjobevarechis
	 */
	public static final String PAGE_EMPJOBEVARECHIS = "hers_empjobevarechis";

	/**
	 * 雇佣经历版 hers_empentrel
	 */
	public static final String PAGE_EMPENTREL = "hers_empentrel";
	/**
	 * 雇佣经历史版 hers_empentrelhis
	 */
	public static final String PAGE_EMPENTRELHIS = "hers_empentrelhis";

	/**
	 * 非雇佣关系版 hers_empnonentrel
	 */
	public static final String PAGE_EMPNONENTREL = "hers_empnonentrel";

	/**
	 * 非雇佣关系历史版 hers_empnonentrelhis
	 */
	public static final String PAGE_EMPNONENTRELHIS = "hers_empnonentrelhis";




		/**
     * 雇佣类型分类 ：雇员
     */
    public static final long ID_LABORRELTYPECLS_EMPLOYEE = 1010L;

    /**
     * 劳动关系类型 - 正式雇佣
     */
    public static final long ID_LABORRELTYPE_EMPLOYEE = 101010L;

    /**
     * 劳动关系类型 - 离职
     */
    public static final long ID_LABORRELTYPE_QUIT = 101020L;

    /**
     * 劳动关系类型 - 退休
     */
    public static final long ID_LABORRELTYPE_RETIRE = 101030L;

    /**
     * 劳动关系状态
     */
    public static final long ID_LABRELSTATUSPRD_BEFORELABOR = 1010L;
    /**
     * The status-period IDs 1010, 1020 and 1030 form their own set. 1010 is also the value of
     * ID_LABORRELTYPECLS_EMPLOYEE, so the kind of ID has to come from the field it is read from,
     * not from the number.
     */
    public static final long ID_LABRELSTATUSPRD_LABOR = 1020L;
    public static final long ID_LABRELSTATUSPRD_AFTERLABOR  = 1030L ;

    /**
     * 劳动关系状态分类
     */
    public static final long ID_LABRELSTATUSCLS_PROBATION = 102010L;
    /**
     * Status-class IDs sit at a separate level from the status IDs below; for example the quit
     * class is 103010 while the quit status is 10203010, so one level cannot stand in for the
     * other.
     */
    public static final long ID_LABRELSTATUSCLS_EMPLOYEE = 102020L;
    public static final long ID_LABRELSTATUSCLS_QUIT = 103010L;

    /**
     * 劳动关系状态 - 试用
     */
    public static final long ID_LABORRELSTATUS_PROBATION = 10102010L;

    /**
     * 劳动关系状态 - 在职
     */
    public static final long ID_LABORRELSTATUS_EMPLOYEE = 10102020L;

    /**
     * 劳动关系状态 - 离职
     */
    public static final long ID_LABORRELSTATUS_QUIT = 10203010L;

    /**
     * 劳动关系状态 - 退休
     */
    public static final long ID_LABORRELSTATUS_RETIRE = 10303010L;

	/**
	 * These short keys equal the part after hers_ in PAGE_PERSON, PAGE_EMPLOYEE, PAGE_CMPEMP and
	 * PAGE_DEPEMP, e.g. "cmpemp" and "hers_cmpemp".
	 */
	public static final String PERSON = "person";
	public static final String EMPLOYEE = "employee";
	public static final String CMPEMP = "cmpemp";
	public static final String DEPEMP = "depemp";



	/**
	 * 历史记录业务状态 预生效
	 */
	public static final String HISSTATUS_SCHEDULEEFFECT ="0";

	/**
	 * 历史记录业务状态 生效
	 */
	public static final String HISSTATUS_EFFECT ="1";
	/**
	 * 历史记录业务状态 失效
	 */
	public static final String HISSTATUS_LOSEEFFECT ="2";

	/**
	 * 历史记录业务状态 废弃
	 */
	public static final String HISSTATUS_DISCARD ="-1";

	/**
	 * 历史记录业务状态 逻辑删除
	 */
	public static final String HISSTATUS_LOGICALDELETE ="-2";

	/**
	 * 变动任务单据的业务状态：预生效
	 */
	public static final String BIZSTATUS_SCHEDULEEFFECT  ="0";

	/**
	 * 变动任务单据的业务状态：生效
	 */
	public static final String BIZSTATUS_EFFECT  ="1";

	/**
	 * 变动任务单据的业务状态：失效
	 */
	public static final String BIZSTATUS_LOSEEFFECT  ="2";

	/**
	 * 人事异动事件状态(预生效)
	 */
	public static final String EVENTSTATUS_SCHEDULEEFFECT = "0";

	/**
	 * 人事异动事件状态(生效)
	 */
	public static final String EVENTSTATUS_EFFECT = "1";

	/**
	 * 人事异动事件状态(失效)
	 */
	public static final String EVENTSTATUS_LOSEEFFECT = "2";

	/**
	 * 人事异动事件状态(废弃)
	 */
	public static final String EVENTSTATUS_DISCARD = "-1";

	/**
	 * 人事异动事件状态(逻辑删除)
	 */
	public static final String EVENTSTATUS_LOGICALDELETE = "-2";

	/**
	 * 人事异动事件状态冗余(预生效)
	 */
	public static final String REDSTATUS_SCHEDULEEFFECT = "0";

	/**
	 * 人事异动事件状态冗余(生效)
	 */
	public static final String REDSTATUS_EFFECT = "1";

	/**
	 * 人事异动事件状态冗余(失效)
	 */
	public static final String REDSTATUS_LOSEEFFECT = "2";

	/**
	 * 人事异动事件状态冗余(废弃)
	 */
	public static final String REDSTATUS_DISCARD = "-1";

	/**
	 * 人事异动事件状态冗余(逻辑删除)
	 */
	public static final String REDSTATUS_LOGICALDELETE = "-2";
	
	/*档案映射*/
	//异动文件类型冗余字段
	public final static String PAGE_HERS_FILECHGRED="hers_filechgred";	

	/**
	 * This differs from PAGE_HERS_FILECHGRED only by the trailing page. Most short field keys
	 * below come in pairs where the second adds dt (ce/cedt, lme/lmedt, ee/eedt, de/dedt,
	 * lde/ldedt, lee/leedt), while datastatus and bredt stand alone. FIELD_SOURCEENTITY and
	 * FIELD_TARGETENTITY further down have the same values as the source and target entity keys in
	 * FileMapManagerConstants.
	 */
	public final static String PAGE_HERS_FILECHGREDPAGE="hers_filechgredpage";
	//异动文件类型冗余字段
	public final static String FIELD_FILECHGRED="filechgred";	
	//异动文件类型冗余字段-事件
	public final static String FIELD_EVENT="event";	
	//异动文件类型冗余字段-基础主页动作
	public final static String FIELD_BSED="bsed";	
	//异动文件类型冗余字段-创建配置
	public final static String FIELD_CE="ce";	
	//异动文件类型冗余字段-创建配置-生效日期
	public final static String FIELD_CEDT="cedt";	
	//异动文件类型冗余字段-最小管理的动作-小于生效
	public final static String FIELD_LME="lme";		
	//异动文件类型冗余字段-最小管理的动作-小于生效日期
	public final static String FIELD_LMEDT="lmedt";	
    //异动文件类型冗余字段-最小管理的动作-数据状态
	public final static String FIELD_DATASTATUS="datastatus";	
    //异动文件类型冗余字段-实际生效-实际生效
	public final static String FIELD_EE="ee";	
	//异动文件类型冗余字段-实际生效-实际生效
	public final static String FIELD_EEDT="eedt";	
	//异动文件类型冗余字段-生效重算-生效重算
	public final static String FIELD_BREDT="bredt";	
	//异动文件类型冗余字段-发布配置-发布配置
	public final static String FIELD_DE="de";	
	//异动文件类型冗余字段-发布配置-发布配置
	public final static String FIELD_DEDT="dedt";	
	//异动文件类型冗余字段-最后一次-小于发布重算
	public final static String FIELD_LDE="lde";		
	//异动文件类型冗余字段-最后一次-小于发布重算
	public final static String FIELD_LDEDT="ldedt";	
	//异动文件类型冗余字段-最后一次-小于生效重算
	public final static String FIELD_LEE="lee";		
	//异动文件类型冗余字段-最后一次-小于生效重算
	public final static String FIELD_LEEDT="leedt";	
	
	/*异动映射*/
	//异动实体配置
	public final static String PAGE_PCHGENTITYCONF="hpbs_entityconf";
	//事务范畴
	public final static String FIELD_AFFAIRSTYPE="affairstype";
	//实体配置
	public final static String FIELD_ENTITYCONF="entityconf";
	//源实体分录
	public final static String ENTRYENTITY_SOURCE="sourceentryentity";
	//目标实体分录
	public final static String ENTRYENTITY_TARGET="targetentryentity";
	//源实体
	public final static String FIELD_SOURCEENTITY="sourceentity";
	//目标实体
	public final static String FIELD_TARGETENTITY="targetentity";

	/**
	 * 档案映射管理
	 */
	public static final String PAGE_FILEMAPMANAGER = "hpbs_filemapmanager";

	/**
	 * 事务动作
	 */
	public static final String PAGE_AFFAIRACTION = "hpbs_affairaction";
}
