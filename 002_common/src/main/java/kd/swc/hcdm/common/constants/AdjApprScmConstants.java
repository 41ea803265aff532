/*
 * Holds fixed identifiers for the nine-grid setup: the default grid's id and localized name,
 * authorization page codes, and the entity, entry and field keys of the nine-grid data. Every
 * member is static final and set once when the class loads, so callers read them without creating
 * an instance.
 */
package kd.swc.hcdm.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * Description:方案顺序相关的常量
 */
public class AdjApprScmConstants {
	/** 默认创建的九宫格ID */
	public static final String NODEID_NINEGRID = "100001";
	/** 默认创建的九宫格名称 */
	public static final SWCI18NParam NAME_NINEGRID = new SWCI18NParam("九宫格", "AdjApprScmConstants_0",
			"swc-hcdm-common");
	/** 默认授权页编码-决策树 */
	public static final String AP_TREE = "decisiontreeap";
	/** 默认授权页编码-智能表格 */
	public static final String AP_TAB = "tabap";
	/** 默认离散型编码-智能表格 */
	public static final String TAB_NINEGRID = "tabninegrid";
	/**
	 * Its value differs from DecAdjApprConstants.FLAG_CONFIRM_CHANGE, which holds
	 * flag_confirm_change, so the two names cannot be swapped without changing the key that is
	 * read or written.
	 */
	public static final String FLAG_CONFIRM_CHANGE = "flagConfirmChange";// 标记变更确认弹窗的来源
	
	/** 9宫格-离散型实体Key */
	public static final String ENT_NINEGRID = "ninegrid";
	/** 九宫格分录Key */
	public static final String KEY_ENTRYENTITY = "littlekentryentity";
	/** 九宫格标题Key */
	public static final String KEY_TITLE = "title";
	/** 九宫格点位Key */
	public static final String KEY_POSITIONTYPE = "positiontype";
	/** 九宫格名称Key */
	public static final String KEY_CONTENT = "content";
	/** 九宫格属性值Key */
	public static final String KEY_DISPLAYTEXT = "displaytext";
	/** P1\P2英才容错标识Key */
	public static final String KEY_ISLITTLEK = "islittlek";
}
