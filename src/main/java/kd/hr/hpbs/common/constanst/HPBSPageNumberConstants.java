/*
 * Holds page identifiers as string constants; the file-map manager and affair action values
 * duplicate those in PersonnelChangeConstants.
 */
package kd.hr.hpbs.common.constanst;

/**
 * @Description 高频常量
 */
public class HPBSPageNumberConstants {
    public static final String PAGE_HPBS_FILEMAPMANAGER = "hpbs_filemapmanager";
    //事务范畴
    public static final String PAGE_AFFAIRSTRATEGY = "hpbs_affairstrategy";
    //事务动作
    public static final String PAGE_AFFAIRACTION = "hpbs_affairaction";
}
