package kd.hr.hpbs.common.multiview;

/**
 * @Description 呈现视图常量类
 */
public interface PageBelongConstants {

	/**
	 * 发文类别-档案类别视图值
	 */
	public final long DISPATCH_FILE_PAGE_BELONG = 1250L;

	/**
	 * 外派类别-档案类别视图值
	 */
	public final long DISPATCH_OVERSEA_FILE_PAGE_BELONG = 1260L;

}
