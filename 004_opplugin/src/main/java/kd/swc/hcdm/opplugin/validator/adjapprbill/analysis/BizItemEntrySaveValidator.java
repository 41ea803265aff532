/*
 * Validates business item value lists on save and submit. First, one batch query checks that each
 * bill's business item category is enabled and audited. Then, for each bill, it checks the country
 * fields and, only if those pass, runs four row checks on the value list: rows filled in, text
 * length, interval minimum not above maximum, and no equal or overlapping rows. Each row check
 * reads the bill's datatype, isinterval flag and entryentity rows on its own and adds at most one
 * error message per bill, so the checks share no state.
 */
package kd.swc.hcdm.opplugin.validator.adjapprbill.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.analysis.BizItemEntryHelper;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

public class BizItemEntrySaveValidator extends SWCDataBaseValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		// A null or empty batch returns without any message.
		if (dataEntities == null || dataEntities.length < 1) {
			return;
		}
		// Any other operation key passes through without checks.
		if (StringUtils.equals(getOperateKey(), "submit") ||
			StringUtils.equals(getOperateKey(), "save")) {
			// 业务项目类别是否有效数据
			checkBaseDataFieldEffective(dataEntities);
			// The category check has already run once for the whole batch before this loop, so a
			// bill can get both a category error and row errors.
			for (ExtendedDataEntity dataEntity : dataEntities) {
				StringJoiner errMandatoryField;
				// 校验国家属性
				if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0) {
					// CountryHelper.validate returns the names of missing country fields. A
					// non-empty result becomes one must-input error, and the four row checks are
					// skipped for that bill.
					this.addErrorMessage(dataEntity,
							HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE
									.getMsg(new Object[]{errMandatoryField.toString()}));
				} else {
					// 1、[值列表]是否有填写。
					checkValueComplete(dataEntity);
					//2、[值时] 若数据类型为文本，需要校验值字段的值不能超过数据长度
					checkValueLength(dataEntity);
					//3、[值区间] 若数据类型为数字/百分比，需要校验值字段的值的最小值不能大于最大值
					checkMinMaxValue(dataEntity);
					//4、数值是否唯一（跨行重复或重叠）
					checkValueRepeat(dataEntity);
				}
			}
		}
	}

	/**
	 * Collects the positive bizitemcategory ids of all bills and queries the category's base
	 * entity for those that are enabled ("1") and audited ("C"). Every bill whose category id is
	 * not among the returned ids gets an error showing the category number.
	 */
	private void checkBaseDataFieldEffective(ExtendedDataEntity[] dataEntities) {
		if (dataEntities.length == 0) {
			return;
		}
		// Duplicate ids from bills sharing a category collapse into one set entry.
		HashSet<Long> categoryIds = Sets.newHashSetWithExpectedSize(dataEntities.length);
		String fieldName = "bizitemcategory";
		for (ExtendedDataEntity dataEntity : dataEntities) {
			long id = dataEntity.getDataEntity().getLong(fieldName + ".id");
			// An id of 0, meaning no category set, is left out of the query.
			if (id > 0) {
				categoryIds.add(id);
			}
		}
		// 存在有效数据
		if (categoryIds.isEmpty()) {
			// If no bill has a category, no query runs and no error is added.
			return;
		}
		// The base entity is read from the first bill's type, so all bills in the batch are
		// expected to be of the same entity type.
		BasedataProp property = (BasedataProp) dataEntities[0].getDataEntity().getDataEntityType().getProperties()
				.get("bizitemcategory");
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(property.getBaseEntityId());
		QFilter enable = new QFilter("enable", "=", "1");
		QFilter audit = new QFilter("status","=", "C");
		QFilter ids = new QFilter("id","in", categoryIds);
		// One query for the whole batch, selecting only the id.
		DynamicObject[] results = serviceHelper.query("id", new QFilter[]{enable, audit, ids});
		HashMap<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(results.length);
		for (DynamicObject result : results) {
			resultMap.put(result.getLong("id"), result);
		}
		String msg = ResManager.loadKDString("业务项目类别[%s]不是已审核且启用状态，请调整。", "BizItemEntrySaveValidator_5", "swc-hcdm-opplugin", new Object[0]);
		for (ExtendedDataEntity dataEntity : dataEntities) {
			long categoryId = dataEntity.getDataEntity().getLong(fieldName + ".id");
			// Lookup is by id, so several bills sharing one failing category each get their own
			// message.
			if (!resultMap.containsKey(categoryId)) {
				this.addErrorMessage(dataEntity, String
						.format(Locale.ROOT,
								msg,
								dataEntity.getDataEntity().getString(fieldName + "." + "number")));
			}
		}
	}

	/**
	 * Compares every row's value with every other row's and groups matches under the first row of
	 * each group, then reports all groups in one message. Example, non-interval values A, B, A, A:
	 * row 0 matches rows 2 and 3, giving {0:[2,3]}; row 1 matches nothing; rows 2 and 3 are
	 * already flagged and skipped. The message is the entry name followed by "1、3、4" and the
	 * repeat text.
	 */
	private void checkValueRepeat(ExtendedDataEntity extEntity) {
		DynamicObject entity = extEntity.getDataEntity();
		DataTypeEnum datatype = DataTypeEnum.getByCode(entity.getInt("datatype"));
		boolean isInterval = entity.getBoolean("isinterval");
		DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
		LocaleString entryName = entryEntity.getDynamicObjectType().getDisplayName();
		HashMap<Integer, List<Integer>> repeatRowMap = Maps.newHashMap();
		// Flags mark rows already placed in a group. Flagged rows are skipped both as a group head
		// and as a candidate, so each row appears in at most one group.
		byte[] repeatFlags = new byte[entryEntity.size()];

		for (int i = 0; i < entryEntity.size(); i++) {
			DynamicObject row = entryEntity.get(i);
			if (repeatFlags[i] != 0) {
				continue;
			}
			String value = row.getString("value");
			for (int j = 0;j < entryEntity.size();j++) {
				if (i == j || repeatFlags[j] != 0) {
					continue;
				}
				DynamicObject anotherRow = entryEntity.get(j);
				String tempValue = anotherRow.getString("value");
				// 非区间时直接相等判断，区间时判断是否重叠
				if (this.compareEqualsOrOverlap(value, tempValue,datatype,isInterval)) {
					// Creates the group list on the first match of row i and appends j to it.
					List<Integer> targetRowIndex = repeatRowMap.getOrDefault(i, Lists.newArrayList());
					repeatRowMap.put(i, targetRowIndex);
					targetRowIndex.add(j);
					repeatFlags[i] = 0x1;
					repeatFlags[j] = 0x1;
				}
			}
		}
		if(!repeatRowMap.isEmpty()){
			String rowRepeatMsg = ResManager.loadKDString("行数据重复", "BizItemEntrySaveValidator_4", "swc-hcdm-opplugin", new Object[0]);
			StringBuilder sb = new StringBuilder();
			sb.append(entryName);
			StringJoiner stringJoiner = new StringJoiner("，");
			for (Map.Entry<Integer, List<Integer>> entry : repeatRowMap.entrySet()) {
				StringJoiner joiner = new StringJoiner("、");
				// Adding 1 turns the zero-based index into the row number shown to the user.
				joiner.add(entry.getKey() + 1 + "");
				for (Integer integer : entry.getValue()) {
					joiner.add(integer + 1 + "");
				}
				stringJoiner.add(joiner.toString() + rowRepeatMsg);
			}
			sb.append(stringJoiner);
			this.addErrorMessage(extEntity, sb.toString());
		}
	}

	/**
	 * Without intervals this is exact, case-sensitive string equality, and two null values count
	 * as equal. With intervals the helper decides overlap using the datatype.
	 */
	private boolean compareEqualsOrOverlap(String value, String tempValue, DataTypeEnum datatype, boolean isInterval) {
		if (!isInterval) {
			return StringUtils.equals(value, tempValue);
		}
		return BizItemEntryHelper.checkIntervalOverlap(value,tempValue,datatype);
	}

	/**
	 * 1、[值列表]是否有填写。
	 */
	private void checkValueComplete(ExtendedDataEntity extEntity){
		// Records a fatal error when the value list has no rows. Otherwise it lists every row
		// whose trimmed value is empty.
		DynamicObject entity = extEntity.getDataEntity();
		DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
		// The return only ends this check; validate still calls the later checks, which find no
		// rows to examine.
		if (entryEntity.isEmpty()) {
			this.addFatalErrorMessage(extEntity, ResManager.loadKDString("值列表不能为空。", "BizItemEntrySaveValidator_3", "swc-hcdm-opplugin", new Object[] {}));
			return;
		}
		StringBuilder sb = new StringBuilder();
		String overLengthMessage = ResManager.loadKDString("值列表第{0}行值字段未填写。", "BizItemEntrySaveValidator_2", "swc-hcdm-opplugin", new Object[] {});
		boolean complete = true;
		for (int i = 0; i < entryEntity.size(); i++) {
			DynamicObject row = entryEntity.get(i);
			String value = row.getString("value");
			// Trimming makes a whitespace-only value count as unfilled; a null value stays null
			// and also counts as empty.
			value = StringUtils.trim(value);
			if(org.apache.commons.lang.StringUtils.isEmpty(value)){
				complete = false;
				// MessageFormat formats the Integer as a number, so a large row number is shown
				// with grouping, for example 1,000.
				sb.append(MessageFormat.format(overLengthMessage, i + 1)).append("\r\n");
			}
		}
		// All blank rows go into one message, separated by CRLF.
		if(!complete){
			this.addErrorMessage(extEntity, sb.toString());
		}
	}

	/**
	 * [值时] 若数据类型为文本，需要校验值字段的值不能超过数据长度
	 */
	private void checkValueLength(ExtendedDataEntity extEntity) {
		DynamicObject entity = extEntity.getDataEntity();
		DataTypeEnum datatype = DataTypeEnum.getByCode(entity.getInt("datatype"));
		// Length is checked only for the text datatype.
		if (datatype == DataTypeEnum.TEXT) {
			int dataLength = entity.getInt("datalength");
			DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
			boolean overLength = false;
			StringBuilder sb = new StringBuilder();
			String overLengthMessage = ResManager.loadKDString("值列表第{0}行值字段长度超过{1}。", "BizItemEntrySaveValidator_0", "swc-hcdm-opplugin", new Object[] {});
			for (int i = 0; i < entryEntity.size(); i++) {
				DynamicObject row = entryEntity.get(i);
				String value = row.getString("value");
				// Compares the untrimmed length, with null counting as 0, and a length equal to
				// datalength passes. Example: datalength 5 and "abcdef" on the second row give the
				// message for row 2 exceeding 5.
				if(org.apache.commons.lang.StringUtils.length(value) > dataLength){
					overLength = true;
					sb.append(MessageFormat.format(overLengthMessage, i + 1, dataLength)).append("\r\n");
				}
			}
			if (overLength) {
				this.addErrorMessage(extEntity, sb.toString());
			}
		}
	}

	/**
	 * [值区间] 若数据类型为数字/百分比，需要校验值字段的值的最小值不能大于最大值
	 */
	private void checkMinMaxValue(ExtendedDataEntity extEntity) {
		DynamicObject entity = extEntity.getDataEntity();
		DataTypeEnum datatype = DataTypeEnum.getByCode(entity.getInt("datatype"));
		boolean isInterval = entity.getBoolean("isinterval");
		// Only interval lists of number or percent type have bounds to compare.
		if (isInterval && (datatype == DataTypeEnum.NUMBER || datatype == DataTypeEnum.PERCENT)) {
			DynamicObjectCollection entryEntity = entity.getDynamicObjectCollection("entryentity");
			boolean overLength = false;
			StringBuilder sb = new StringBuilder();
			String lessThanMessage = ResManager.loadKDString("值列表第{0}行最小值必须小于等于最大值。", "BizItemEntrySaveValidator_1", "swc-hcdm-opplugin", new Object[] {});
			for (int i = 0; i < entryEntity.size(); i++) {
				DynamicObject row = entryEntity.get(i);
				// The helper parses the lower bound (true) and upper bound (false) out of the same
				// value string.
				BigDecimal minValue = BizItemEntryHelper.stringToDecimalRange(row.getString("value"), true);
				BigDecimal maxValue = BizItemEntryHelper.stringToDecimalRange(row.getString("value"), false);
				// A row where either bound comes back null is skipped by this check. Equal bounds
				// pass, and compareTo treats values such as 1.0 and 1 as equal.
				if(minValue != null && maxValue != null){
					if(minValue.compareTo(maxValue) > 0){
						overLength = true;
						sb.append(MessageFormat.format(lessThanMessage, i + 1)).append("\r\n");
					}
				}
			}
			if (overLength) {
				this.addErrorMessage(extEntity, sb.toString());
			}
		}
	}



}
