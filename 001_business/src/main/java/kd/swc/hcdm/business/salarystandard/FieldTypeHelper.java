/*
 * Decides the field type of each cell in a salary standard table, with one path for grouped
 * tables, keyed by item and rank, and one for tabular tables, keyed by item only. The static
 * default methods build a key from the table type code, the item and rank identities where the
 * case needs them, and the cell's sequence number. They look that key up in one of six static maps
 * filled once at class load. When no entry matches, special items fall back on their variable
 * prediction type, and every other item gets amountfield, so the defaults only ever return
 * amountfield or decimalfield. The instance methods instead hand the same inputs to extension
 * plugins through an event and return only what a plugin sets; they do not call the default
 * methods.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldParamEvent;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;

/**
 * 获取薪酬标准表项目、档级对应的字段及单元格的类型
 */
public class FieldTypeHelper {
	
	/**宽表型薪酬标准表-标准项目、标准档 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> stdItemRankFieldTypeMapOfGroup = new HashMap<>(32);
	
	/**宽表型薪酬标准表-特殊档的标准项目 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> stdItemSpRankFieldTypeMapOfGroup = new HashMap<>(32);
	
	/**宽表型薪酬标准表-普通档、特殊项目 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> spItemStRankFieldTypeMapOfGroup = new HashMap<>(32);
	
	/**宽表型薪酬标准表-特殊项目、特殊档 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> spItemRankFieldTypeMapOfGroup = new HashMap<>(32);
	
	/**分列型薪酬标准表-标准项目 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> stdItemFieldTypeMapOfTabular = new HashMap<>(16);
	
	/**分列型薪酬标准表-特殊项目 与 单元格字段类型 之间的对应关系
	 */
	private static Map<String, String> spItemFieldTypeMapOfTabular = new HashMap<>(16);

	static {
		// 键格式：标准表类型编码[-项目标识][-档级标识]-字段序号
		stdItemRankFieldTypeMapOfGroup.put("A-1",  "amountfield");
		// Worked key: a standard item and standard rank in a table whose type code is A, at
		// sequence 2, formats to A-2 and reads amountfield, while sequence 0 gives A-0 and reads
		// decimalfield.
		stdItemRankFieldTypeMapOfGroup.put("A-2",  "amountfield");
		stdItemRankFieldTypeMapOfGroup.put("A-3",  "amountfield");
		stdItemRankFieldTypeMapOfGroup.put("A-0",  "decimalfield");
		
		stdItemRankFieldTypeMapOfGroup.put("C-1", "amountfield");
		stdItemRankFieldTypeMapOfGroup.put("C-0", "decimalfield");
		
		// Three-part keys here put the rank identity between the type code and the sequence, so
		// rank identity 1000000000002 at sequence 1 in type C gives C-1000000000002-1.
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000001-1", "amountfield");
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000002-1", "decimalfield");
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000003-1", "decimalfield");
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000004-1", "amountfield");
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000005-1", "decimalfield");
		stdItemSpRankFieldTypeMapOfGroup.put("C-1000000000006-1", "decimalfield");
		
		// Same key shape as the special-rank map, but the middle part is the item identity; equal
		// strings in the two maps never meet because the item and rank labels pick which map is
		// read.
		spItemStRankFieldTypeMapOfGroup.put("C-1000000000001-1", "decimalfield");
		spItemStRankFieldTypeMapOfGroup.put("C-1000000000002-1", "amountfield");
		spItemStRankFieldTypeMapOfGroup.put("C-1000000000003-1", "amountfield");
		
		spItemStRankFieldTypeMapOfGroup.put("A-1000000000001-1", "decimalfield");
		spItemStRankFieldTypeMapOfGroup.put("A-1000000000002-1", "amountfield");
		spItemStRankFieldTypeMapOfGroup.put("A-1000000000003-1", "amountfield");
		
		spItemRankFieldTypeMapOfGroup.put("C-1000000000002-1000000000001-1", "amountfield");
		spItemRankFieldTypeMapOfGroup.put("C-1000000000003-1000000000001-1", "amountfield");
		
		
		// Tabular tables have no rank, so keys carry only the type code and sequence, plus the
		// item identity for special items.
		stdItemFieldTypeMapOfTabular.put("A-1",  "amountfield");
		stdItemFieldTypeMapOfTabular.put("A-0",  "decimalfield");
		
		stdItemFieldTypeMapOfTabular.put("C-1", "amountfield");
		stdItemFieldTypeMapOfTabular.put("C-0", "decimalfield");
		
		spItemFieldTypeMapOfTabular.put("A-1000000000001-1", "amountfield");
		spItemFieldTypeMapOfTabular.put("A-1000000000001-0", "decimalfield");
		spItemFieldTypeMapOfTabular.put("A-1000000000002-1", "amountfield");
		spItemFieldTypeMapOfTabular.put("A-1000000000003-0", "decimalfield");
		spItemFieldTypeMapOfTabular.put("A-1000000000003-1", "amountfield");
		
		spItemFieldTypeMapOfTabular.put("C-1000000000001-1", "decimalfield");
		spItemFieldTypeMapOfTabular.put("C-1000000000002-1", "amountfield");
		spItemFieldTypeMapOfTabular.put("C-1000000000003-1", "amountfield");		
	}

	
	/**
	 * These templates use %d, so sequence numbers and item and rank identities must be integral
	 * values, or String.format throws instead of building a key.
	 */
	private static final String TWO_PART_TPL = "%s-%d";
	private static final String THREE_PART_TPL = "%s-%d-%d";
	private static final String FOUR_PART_TPL = "%s-%d-%d-%d";
	
	/**
	 * Each helper instance builds its own proxies, with DefaultStdTableExtPlugin as the default,
	 * which is why the WithExt methods are instance methods while the default lookups are static.
	 */
	private HRPluginProxy<IStdTableExtPlugin> fieldTypeForGroupItemProxy = HRPlugInProxyFactory.create(
			new DefaultStdTableExtPlugin(),
			IStdTableExtPlugin.class, 
			"kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldTypeForGroupItem", null);
	
	private HRPluginProxy<IStdTableExtPlugin> fieldTypeForTabularProxy = HRPlugInProxyFactory.create(
			new DefaultStdTableExtPlugin(),
			IStdTableExtPlugin.class, 
			"kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldTypeForTabular", null);

	/**宽表型薪酬标准表 获取单元格的字段类型。
	 * 支持外部扩展。
	 * 
	 * @return 扩展插件给出的字段类型，未给出时为 null
	 */
	public String getFieldTypeForGroupItemWithExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
		
		String fieldType = null;
		
		OnGetFieldParamEvent evt = new OnGetFieldParamEvent(type);
		evt.setType(type);
		evt.setItemEntity(item);
		evt.setRankEntity(rank);
		evt.setSeq(seq);
		
		// Plugins report their answer by setting the field type on evt; the lambda's null return
		// value is not used.
		fieldTypeForGroupItemProxy.callAfter(obj -> {
			obj.onGetFieldTypeForGroupItem(evt);
			return null;
		});
		
		// A null from the event leaves the result null, so the caller can tell that no plugin
		// chose a type.
		if (evt.getFieldType() != null) {
			fieldType = evt.getFieldType();
		}
		return fieldType;
	}
	
	
	/**宽表型薪酬标准表 获取单元格的字段类型。默认逻辑。
	 * @return 单元格的字段类型。
	 */
	public static String getDefaultFieldTypeForGroupItem(SalaryStandardTypeEnum type,  SalaryStdItemEntity item, SalaryRankEntity rank, int seq) {
		
		// item and rank must be non-null and carry labels, since both labels are read without
		// checks.
		SalaryItemLabelEnum itemLabel = item.getItemLabel();
		SalaryRankLabelEnum rankLabel = rank.getRankLabel();
		String fieldType = null;
		
		if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
			if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
				// 标准项目 且 普通档
				fieldType = stdItemRankFieldTypeMapOfGroup.get(String.format(TWO_PART_TPL, type.getCode(), seq));
			} else {
				// 标准项目 且 特殊档
				fieldType = stdItemSpRankFieldTypeMapOfGroup.get(String.format(THREE_PART_TPL, type.getCode(), rank.getRankIdentity(), seq));
			}
		} else {
			// Any item label other than STANDARD takes this branch, while the prediction fallback
			// below applies only to SPECIAL.
			if (rankLabel.equals(SalaryRankLabelEnum.STANDARD)) {
				// 特殊项目 且 普通档
				fieldType = spItemStRankFieldTypeMapOfGroup.get(String.format(THREE_PART_TPL, type.getCode(), item.getItemIdentity(), seq));	
			} else {
				// 特殊项目 且 特殊档
				fieldType = spItemRankFieldTypeMapOfGroup.get(String.format(FOUR_PART_TPL, type.getCode(), item.getItemIdentity(), rank.getRankIdentity(), seq));
			}
		}
		
		// 特殊项目未找到对应的字段类型时，按变量预测类型决定
		if (fieldType == null && itemLabel.equals(SalaryItemLabelEnum.SPECIAL)) {
			// 预测型特殊项目为金额型，否则为数值型。
			if (VarPredictItemType.predict == SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity())) {
				fieldType = "amountfield";
			} else {
				fieldType = "decimalfield";
			}
		}
		// 都找不到时，单元格字段类型为金额型
		if (fieldType == null) {
			// Only reached for items that are not SPECIAL, because the block above always sets a
			// type for those; for example a standard item and standard rank in type C at sequence
			// 3 builds C-3, finds nothing and ends here as amountfield.
			fieldType = "amountfield";
		}
		
		return fieldType;
	}


	
	/**分列型薪酬标准表 获取单元格的字段类型。
	 * 支持外部扩展。
	 * 
	 * @return 扩展插件给出的字段类型，未给出时为 null
	 */
	public String getFieldTypeForTabularWithExt(SalaryStandardTypeEnum type, SalaryStdItemEntity item, int seq) {
		
		String fieldType = null;
		
		OnGetFieldParamEvent evt = new OnGetFieldParamEvent(type);
		evt.setType(type);
		evt.setItemEntity(item);
		// The rank is set to null because tabular tables have no ranks, so a plugin receives no
		// rank entity.
		evt.setRankEntity(null);
		evt.setSeq(seq);
		
		fieldTypeForTabularProxy.callAfter(obj -> {
			obj.onGetFieldTypeForTabular(evt);
			return null;
		});
		
		if (evt.getFieldType() != null) {
			fieldType = evt.getFieldType();
		}
		return fieldType;
	}
	
	
	/**分列型薪酬标准表 获取单元格的字段类型。默认逻辑。
	 */
	public static String getDefaultFieldTypeForTabular(SalaryStandardTypeEnum type, SalaryStdItemEntity item, int seq) {
		
		SalaryItemLabelEnum itemLabel = item.getItemLabel();
		String fieldType = null;
		
		if (itemLabel.equals(SalaryItemLabelEnum.STANDARD)) {
			// 标准项目 
			fieldType = stdItemFieldTypeMapOfTabular.get(String.format(TWO_PART_TPL, type.getCode(), seq));
		} else {
			// 特殊项目
			fieldType = spItemFieldTypeMapOfTabular.get(String.format(THREE_PART_TPL, type.getCode(), item.getItemIdentity(), seq));
		}
		
		// 特殊项目未找到对应的字段类型时，按变量预测类型决定
		if (fieldType == null && itemLabel.equals(SalaryItemLabelEnum.SPECIAL)) {
			// 预测型特殊项目为金额型，否则为数值型。
			if (VarPredictItemType.predict == SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity())) {
				// Reached for special items with no map entry; for example type A, item identity
				// 1000000000002, sequence 0 builds A-1000000000002-0, which the tabular map lacks,
				// so the prediction type from SalaryStdItemHelper decides.
				fieldType = "amountfield";
			} else {
				fieldType = "decimalfield";
			}
		}
		// 都找不到时，单元格字段类型为金额型
		if (fieldType == null) {
			fieldType = "amountfield";
		}
		
		return fieldType;
}
	
}
