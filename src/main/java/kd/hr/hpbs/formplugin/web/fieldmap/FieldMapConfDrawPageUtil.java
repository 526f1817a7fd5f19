/*
 * Builds the form-layout descriptions (flex panels and labels) that draw a field-mapping page,
 * where each field appears as a row of table name, display name, type name and an "extended"
 * marker. Single-field rows go through combineSelected/UnselectedUnmappedFieldAp, which create a
 * bordered panel and then fill it with doCombine. Mapped pairs go through
 * combineSelected/UnselectedMappedFieldAp, which place a source half, a small cable graphic and a
 * target half inside one row. Control keys are built by joining fixed prefixes with position and
 * field names, so the same inputs always give the same keys. The only shared state is the
 * read-only type-name map filled at class load.
 */
package kd.hr.hpbs.formplugin.web.fieldmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.control.HRLabelAp;
import kd.hr.hbp.common.util.HRStringUtils;

public class FieldMapConfDrawPageUtil {

	/**
	 * Border specs are this prefix plus a colour, e.g. "1px_solid_#5582F3" for the blue border.
	 */
	private static final String SOLID_1PX = "1px_solid_";

	/**
	 * Alpha is 0, so a border or label in this colour takes up space but is not seen.
	 */
	private static final String COLOR_INVISIBLE = "rgba(86,170,255,0)";

	public static final String COLOR_BLUE = "#5582F3";

	private static final String BLUE_SOLID_BORDER = SOLID_1PX + COLOR_BLUE;

	public static final String COLOR_GRAY = "#e5e5e5";

	private static final String GRAY_SOLID_BORDER = SOLID_1PX + COLOR_GRAY;

	public static final String COLOR_GREEN = "#18BC71";

	private static final String GREEN_SOLID_BORDER = SOLID_1PX + COLOR_GREEN;

	public static final String COLOR_LIGHT_GREEN = "rgba(24,188,113,0.1)";

	private static final String FIELDFLEX_PREFIX = "flex_field";

	/**
	 * Every key made from this prefix, and from the mapped prefixes below, starts with
	 * "flex_field", and both the "mm" and "ms" keys also start with the "m" prefix.
	 */
	public static final String FIELDFLEXUNMAPPED_PREFIX = FIELDFLEX_PREFIX + "um";

	public static final String FIELDFLEXMAPPED_PREFIX = FIELDFLEX_PREFIX + "m";

	public static final String FIELDFLEXMAPPEDMAIN_PREFIX = FIELDFLEX_PREFIX + "mm";

	public static final String FIELDFLEXMAPPEDSUB_PREFIX = FIELDFLEX_PREFIX + "ms";

	private static final String LABEL = "lbl_";

	private static final String TABLE_NAME = "tn";

	private static final String FIELD_NAME = "fn";

	private static final String FIELD_TYPE = "ft";

	private static final String FIELD_ISEXTEND = "ext";

	public static final String SOURCE = "source";

	public static final String TARGET = "target";

	private static final String CABLE = "cable";

	// 字段对应类型
	public static final Map<String, String> FIELD_TYPE_MAP;

	static {
		// The map holds 21 entries; capacity 24 rounds up to a table of 32 with a threshold of 30
		// at load factor 0.95, so filling it never triggers a resize.
		final Map<String, String> temp = new HashMap<>(24, 0.95f);

		// Keys are exact runtime class names, and the localized labels are read once here when the
		// class initializes, not on each lookup.
		temp.put("kd.bos.entity.property.MuliLangTextProp", ResManager.loadKDString("多语言文本", "FieldMapConfDrawPageUtil_0",
				"hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.TextProp",
				ResManager.loadKDString("文本", "FieldMapConfDrawPageUtil_1", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.ComboProp",
				ResManager.loadKDString("下拉列表", "FieldMapConfDrawPageUtil_2", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.DateProp",
				ResManager.loadKDString("时间", "FieldMapConfDrawPageUtil_3", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.CreateDateProp",
				ResManager.loadKDString("时间", "FieldMapConfDrawPageUtil_3", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.ModifyDateProp",
				ResManager.loadKDString("时间", "FieldMapConfDrawPageUtil_3", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.DateTimeProp",
				ResManager.loadKDString("时间", "FieldMapConfDrawPageUtil_3", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.BooleanProp",
				ResManager.loadKDString("复选框", "FieldMapConfDrawPageUtil_4", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.DecimalProp",
				ResManager.loadKDString("浮点数", "FieldMapConfDrawPageUtil_5", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.BigIntProp",
				ResManager.loadKDString("长整数", "FieldMapConfDrawPageUtil_6", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.LongProp",
				ResManager.loadKDString("长整数", "FieldMapConfDrawPageUtil_6", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.IntegerProp",
				ResManager.loadKDString("整数", "FieldMapConfDrawPageUtil_7", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.BasedataProp",
				ResManager.loadKDString("基础资料", "FieldMapConfDrawPageUtil_8", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.CreaterProp",
				ResManager.loadKDString("创建人", "FieldMapConfDrawPageUtil_9", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.ModifierProp",
				ResManager.loadKDString("修改人", "FieldMapConfDrawPageUtil_10", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.PictureProp",
				ResManager.loadKDString("图片", "FieldMapConfDrawPageUtil_11", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.BillStatusProp",
				ResManager.loadKDString("状态", "FieldMapConfDrawPageUtil_12", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.UserProp",
				ResManager.loadKDString("用户", "FieldMapConfDrawPageUtil_13", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.CityProp",
				ResManager.loadKDString("城市", "FieldMapConfDrawPageUtil_15", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.AdminDivisionProp", ResManager.loadKDString("行政区划",
				"FieldMapConfDrawPageUtil_16", "hr-hpbs-formplugin", new Object[0]));
		temp.put("kd.bos.entity.property.MainOrgProp", ResManager.loadKDString("主业务单元",
				"FieldMapConfDrawPageUtil_17", "hr-hpbs-formplugin", new Object[0]));

		// Wrapped as unmodifiable so callers sharing this static map cannot add or replace
		// entries.
		FIELD_TYPE_MAP = Collections.unmodifiableMap(temp);
	}

	/**
	 * 组合字段映射关系控件
	 */
	public static FlexPanelAp combineUnselectedMappedFieldAp(DynamicProperty sourceProperty, String sourceTabelName,
			boolean sourceIsExtend, DynamicProperty targetProperty, String targetTabelName, boolean targetIsExtend) {

		// Outer row key joins both names, e.g. source "name" and target "code" give
		// "flex_fieldmmname_code".
		String flexKey = FIELDFLEXMAPPEDMAIN_PREFIX + sourceProperty.getName() + "_" + targetProperty.getName();
		FlexPanelAp mappedFlex = createUnselectedMappedFieldAp(flexKey);
		return conbineMappedFieldAp(sourceProperty, sourceTabelName, sourceIsExtend, targetProperty, targetTabelName,
				targetIsExtend, mappedFlex);
	}

	public static FlexPanelAp combineSelectedMappedFieldAp(DynamicProperty sourceProperty, String sourceTabelName,
			boolean sourceIsExtend, DynamicProperty targetProperty, String targetTabelName, boolean targetIsExtend) {
		String flexKey = FIELDFLEXMAPPEDMAIN_PREFIX + sourceProperty.getName() + "_" + targetProperty.getName();
		FlexPanelAp mappedFlex = createSelectedMappedFieldAp(flexKey);
		return conbineMappedFieldAp(sourceProperty, sourceTabelName, sourceIsExtend, targetProperty, targetTabelName,
				targetIsExtend, mappedFlex);
	}

	/**
	 * Fills the given outer row left to right with the source half, the cable and the target half,
	 * and returns that same panel object.
	 */
	private static FlexPanelAp conbineMappedFieldAp(DynamicProperty sourceProperty, String sourceTabelName,
			boolean sourceIsExtend, DynamicProperty targetProperty, String targetTabelName, boolean targetIsExtend,
			FlexPanelAp mappedFlex) {

		// 字段名
		String fieldName = sourceProperty.getName();
		// For source field "name" this gives "flex_fieldmssourcename", and its labels use the key
		// "sourcename".
		String sourceKey = FIELDFLEXMAPPEDSUB_PREFIX + SOURCE + fieldName;
		FlexPanelAp mappedSourceFlex = createMappedFieldAp(sourceKey);
		mappedSourceFlex = doCombine(sourceProperty, sourceTabelName, sourceIsExtend, SOURCE + fieldName,
				mappedSourceFlex);

		// The order of these adds sets the left-to-right order of the row, since the outer panel
		// is laid out as a row.
		mappedFlex.getItems().add(mappedSourceFlex);

		// 组合两个柔性容器之间的连线
		String cableFlexKey = mappedSourceFlex.getKey() + CABLE;
		mappedFlex.getItems().add(createCableFlex(cableFlexKey));

		String targetKey = FIELDFLEXMAPPEDSUB_PREFIX + TARGET + fieldName;
		FlexPanelAp mappedTargetFlex = createMappedFieldAp(targetKey);
		// The target panel reuses the source fieldName in its key, e.g. "flex_fieldmstargetname";
		// its labels take the target field's name, e.g. "lbl_tntargetcode", so no two labels of a
		// row share a key.
		mappedTargetFlex = doCombine(targetProperty, targetTabelName, targetIsExtend,
				TARGET + targetProperty.getName(), mappedTargetFlex);

		mappedFlex.getItems().add(mappedTargetFlex);

		return mappedFlex;
	}

	/**
	 * Draws a connector as two 5px blue rings joined by a 9px by 1px blue line, centred in a row
	 * with 3px margins on each side.
	 */
	private static FlexPanelAp createCableFlex(String cableFlexKey) {
		FlexPanelAp cableFlex = new HRFlexPanelAp.Builder(cableFlexKey).setWrap(false).setDirection("row")
				.setJustifyContent("center").setAlignItems("center").setGrow(0).setShrink(1).setMarginLeft("3px")
				.setMarginRight("3px").build();

		// 圆圈1
		FlexPanelAp circleFlex1 = createCircleFlexAp(cableFlexKey + "circle1");

		// Grow and shrink are 0 so the line stays exactly 9px wide between the two rings.
		FlexPanelAp lineFlex = new HRFlexPanelAp.Builder(cableFlexKey + "line").setWrap(true).setBackColor(COLOR_BLUE)
				.setGrow(0).setShrink(0).setHeight("1px").setWidth("9px").build();
		// 圆圈2
		FlexPanelAp circleFlex2 = createCircleFlexAp(cableFlexKey + "circle2");

		cableFlex.getItems().add(circleFlex1);
		cableFlex.getItems().add(lineFlex);
		cableFlex.getItems().add(circleFlex2);

		return cableFlex;
	}

	public static FlexPanelAp createCircleFlexAp(String key) {
		// A 50px radius on a 5px box rounds it into a circle; the four blue borders draw the ring.
		return new HRFlexPanelAp.Builder(key).setDirection("row").setWrap(true).setJustifyContent("center")
				.setAlignItems("center").setGrow(0).setShrink(1).setRadius("50px").setBorderBottom(BLUE_SOLID_BORDER)
				.setBorderTop(BLUE_SOLID_BORDER).setBorderLeft(BLUE_SOLID_BORDER).setBorderRight(BLUE_SOLID_BORDER)
				.setHeight("5px").setWidth("5px").build();
	}

	/**
	 * Each half of a mapped row is 518px wide with a light green fill and grows to share the row;
	 * it is not clickable, while the outer row built below is.
	 */
	private static FlexPanelAp createMappedFieldAp(String sourceKey) {
		return createFieldApBuilder(sourceKey).setBackColor(COLOR_LIGHT_GREEN).setWidth("518px").setMarginTop("0px")
				.setGrow(1).setShrink(1).setWrap(false).setClickable(false).build();
	}

	/**
	 * Shared base for the outer mapped row: 39px high with 5px top and bottom margins, clickable,
	 * and without borders until a caller adds them.
	 */
	private static HRFlexPanelAp.Builder createMappedFieldApBuilder(String flexKey) {
		return new HRFlexPanelAp.Builder(flexKey).setDirection("row").setJustifyContent("center").setAlignItems("center")
				.setGrow(0).setShrink(0).setMarginTop("5px").setMarginBottom("5px").setHeight("39px").setClickable(true);
	}

	/**
	 * 创建未选择的已映射字段控件
	 */
	private static FlexPanelAp createUnselectedMappedFieldAp(String flexKey) {
		return createMappedFieldApBuilder(flexKey).build();
	}

	/**
	 * 创建勾选的已映射字段控件
	 */
	private static FlexPanelAp createSelectedMappedFieldAp(String flexKey) {
		// Selection is shown only by the green border; the unselected variant has no border at
		// all.
		return createMappedFieldApBuilder(flexKey).setBorderBottom(GREEN_SOLID_BORDER).setBorderTop(GREEN_SOLID_BORDER)
				.setBorderLeft(GREEN_SOLID_BORDER).setBorderRight(GREEN_SOLID_BORDER).build();
	}

	/**
	 * 组合单个未勾选的字段信息控件
	 */
	public static FlexPanelAp combineUnselectedUnmappedFieldAp(DynamicProperty property, String tableName,
			String position, boolean isExtend) {
		// The key is the position followed by the field name, e.g. "source" and "name" give
		// "sourcename", and the panel key becomes "flex_fieldumsourcename".
		String fieldName = property.getName();
		String key = getUnmappedCommonKey(position, fieldName);
		String flexKey = getUnmappedFlexKey(key);
		FlexPanelAp ummappedFlex = createUnselectedUnmappedFieldAp(flexKey);
		// doCombine adds the labels to this same panel and returns it, so the reassignment keeps
		// the same object.
		ummappedFlex = doCombine(property, tableName, isExtend, key, ummappedFlex);

		return ummappedFlex;
	}

	/**
	 * 组合单个勾选的字段信息控件
	 */
	public static FlexPanelAp combineSelectedUnmappedFieldAp(DynamicProperty property, String tableName, String position,
			boolean isExtend) {
		String fieldName = property.getName();
		String key = getUnmappedCommonKey(position, fieldName);

		String flexKey = getUnmappedFlexKey(key);

		// Same layout as the unselected form; only the border colour differs (green instead of
		// gray).
		FlexPanelAp flexUmmappedFlex = createSelectedUnmappedFieldAp(flexKey);

		flexUmmappedFlex = doCombine(property, tableName, isExtend, key, flexUmmappedFlex);

		return flexUmmappedFlex;
	}

	/**
	 * Public so other code can rebuild the exact key of an unmapped field panel from the same key
	 * used here.
	 */
	public static String getUnmappedFlexKey(String key) {
		return FIELDFLEXUNMAPPED_PREFIX + key;
	}

	public static String getUnmappedCommonKey(String position, String fieldName) {
		return position + fieldName;
	}

	/**
	 * Appends four children in a fixed order: table name (120px), display name (120px), type name
	 * (90px) and the extended marker. Every child key ends with the given key, so two calls with
	 * the same key on one page would produce duplicate control keys.
	 */
	public static FlexPanelAp doCombine(DynamicProperty property, String tableName, boolean isExtend, String key,
			FlexPanelAp flexUmmappedFlex) {

		// 添加表名
		String labelKeyTableName = LABEL + TABLE_NAME + key;
		// Produces e.g. "lbl_tnsourcename" for key "sourcename"; the other labels use "fn" and
		// "ft" in place of "tn".
		flexUmmappedFlex.getItems().add(createFieldLabelAp(labelKeyTableName, tableName, "120px"));

		// 添加属性名
		String labelKeyFieldName = LABEL + FIELD_NAME + key;
		flexUmmappedFlex.getItems().add(createFieldLabelAp(labelKeyFieldName, getPropDisplayName(property), "120px"));

		// 添加类型
		String labelKeyFieldType = LABEL + FIELD_TYPE + key;
		// Unknown property classes get an empty type label rather than no label, so the column
		// stays in place.
		flexUmmappedFlex.getItems().add(createFieldLabelAp(labelKeyFieldType, getFieldTypeName(property), "90px"));

		// 添加扩展字段
		flexUmmappedFlex.getItems().add(buildIsExtendField(key, isExtend));
		return flexUmmappedFlex;
	}

	/**
	 * 获取属性的显示名称，显示名称为空时返回属性名
	 *
	 * @param property 动态属性
	 * @return 文本值
	 */
	public static String getPropDisplayName(DynamicProperty property) {
		LocaleString displayName = property.getDisplayName();
		// A null LocaleString, or one without a value for the current locale, falls back to the
		// property name.
		if (null != displayName && HRStringUtils.isNotEmpty(displayName.getLocaleValue())) {
			// Example: a display name with no value for the current locale and property name
			// "code" shows "code".
			return displayName.getLocaleValue();
		}
		return property.getName();
	}

	/**
	 * 创建未映射且未勾选的字段描述控件容器
	 */
	public static FlexPanelAp createUnselectedUnmappedFieldAp(String apKey) {
		// Unselected unmapped rows get a light gray border; the border width stays 1px in both
		// states, so switching selection does not shift the layout.
		return createFieldApBuilder(apKey).setBorderBottom(GRAY_SOLID_BORDER)
				.setBorderTop(GRAY_SOLID_BORDER).setBorderLeft(GRAY_SOLID_BORDER).setBorderRight(GRAY_SOLID_BORDER)
				.build();
	}

	/**
	 * 创建未映射且勾选的字段描述控件容器
	 */
	public static FlexPanelAp createSelectedUnmappedFieldAp(String apKey) {
		return createFieldApBuilder(apKey).setBorderBottom(GREEN_SOLID_BORDER)
				.setBorderTop(GREEN_SOLID_BORDER).setBorderLeft(GREEN_SOLID_BORDER).setBorderRight(GREEN_SOLID_BORDER)
				.build();
	}

	public static HRFlexPanelAp.Builder createFieldApBuilder(String apKey) {
		// Shared base for field rows: 37px high, 15px side padding, 3px corner radius and
		// space-between, which spreads the four children across the row.
		return new HRFlexPanelAp.Builder(apKey).setWrap(false).setDirection("row").setJustifyContent("space-between")
				.setAlignItems("center").setGrow(0).setShrink(0).setMarginTop("10px").setPaddingLeft("15px")
				.setPaddingRight("15px").setRadius("3px").setHeight("37px").setClickable(true);
	}

	/**
	 * 创建动态字段描述标签控件
	 *
	 * @param apKey ap键值
	 * @return 标签控件
	 */
	public static LabelAp createFieldLabelAp(String apKey, String text, String width) {
		// The width string such as "120px" is wrapped in a LocaleString, and the text is passed as
		// the label's name.
		return new HRLabelAp.Builder(apKey).setWidth(new LocaleString(width)).setFontSize(12).setName(text)
				.build();
	}

	/**
	 * 组合制定是否为扩展字段
	 */
	public static FlexPanelAp buildIsExtendField(String fieldName, boolean isExtend) {

		String color;
		// Blue when extended; otherwise the transparent colour, so the 20px box and its label
		// still take their place and rows line up whether or not the field is extended.
		if (isExtend) {
			color = COLOR_BLUE;
		} else {
			color = COLOR_INVISIBLE;
		}

		String borderStyle = SOLID_1PX + color;
		// For key "sourcename" the box key is "flex_fieldextsourcename" and its label key is
		// "lbl_extsourcename".
		FlexPanelAp flex = new HRFlexPanelAp.Builder(FIELDFLEX_PREFIX + FIELD_ISEXTEND + fieldName).setDirection("row")
				.setJustifyContent("center").setAlignItems("center").setGrow(0).setShrink(0).setHeight("20px")
				.setWidth("20px").setOverflow("visible").setBorderBottom(borderStyle).setBorderTop(borderStyle)
				.setBorderLeft(borderStyle).setBorderRight(borderStyle).build();

		// The label uses the same colour as the border, so it is hidden together with the box when
		// the field is not extended.
		LabelAp label = new HRLabelAp.Builder(LABEL + FIELD_ISEXTEND + fieldName).setFontSize(12).setForeColor(color)
				.setName(ResManager.loadKDString("扩", "FieldMapConfDrawPageUtil_14", "hr-hpbs-formplugin", new Object[0]))
				.build();
		flex.getItems().add(label);

		return flex;

	}

	/**
	 * 获取字段类型中文描述
	 */
	private static String getFieldTypeName(DynamicProperty property) {
		// The lookup uses the exact runtime class, so a subclass of a listed property type that is
		// not itself in the map gets an empty string.
		String className = property.getClass().getName();
		if (FIELD_TYPE_MAP.get(className) == null) {
			return "";
		}

		return FIELD_TYPE_MAP.get(className);
	}

	/**
	 * 字段容器描述构建
	 */
	public static FlexPanelAp createUnmappedFieldsContainerFlex(String apKey) {
		// Column that stacks unmapped field rows top to bottom, stretching them to its width; it
		// grows but does not shrink.
		return new HRFlexPanelAp.Builder(apKey).setWrap(false).setDirection("column")
				.setJustifyContent("flex-start").setAlignItems("stretch").setGrow(1).setShrink(0).build();
	}

	/**
	 * 构造映射关系容器柔性容器
	 */
	public static FlexPanelAp createMappedFieldsContainerFlex(String apKey) {
		// Column for mapped rows; unlike the unmapped column it may also shrink, and it adds 5px
		// vertical and 15px horizontal padding.
		return new HRFlexPanelAp.Builder(apKey).setWrap(false).setDirection("column")
				.setJustifyContent("flex-start").setAlignItems("stretch").setGrow(1).setShrink(1).setPaddingBottom("5px")
				.setPaddingTop("5px").setPaddingLeft("15px").setPaddingRight("15px").build();
	}

}
