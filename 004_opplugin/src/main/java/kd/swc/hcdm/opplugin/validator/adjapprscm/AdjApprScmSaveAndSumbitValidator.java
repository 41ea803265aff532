/*
 * Runs shared checks for adjustment approval schemes on save and submit. For each bill it first
 * checks the country fields. Only when those are complete does it require a non-empty nine-grid
 * entry, and only for bills flagged as adjustment decisions. Missing country fields produce a
 * normal error, while an empty nine-grid produces a fatal one.
 */
package kd.swc.hcdm.opplugin.validator.adjapprscm;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 调薪决策单个据保存、提交校验，做一些通用性的校验
 */
public class AdjApprScmSaveAndSumbitValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();

		if (dataEntities == null || dataEntities.length < 1) {
			return;
		}

		// Any other operation key passes through without checks.
		if (StringUtils.equals(getOperateKey(), "submit") ||
			StringUtils.equals(getOperateKey(), "save")) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				StringJoiner errMandatoryField;
				// 校验国家属性
				if ((errMandatoryField = CountryHelper.validate(dataEntity.getDataEntity())).length() > 0) {
					// A non-empty joiner of missing country field names becomes one must-input
					// error, and the nine-grid check is skipped for that bill.
					this.addErrorMessage(dataEntity,
							HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE
									.getMsg(new Object[]{errMandatoryField.toString()}));
				} else {
					// 1、[调薪决策] 九格不为空校验
					checkNineGridEntryMustInput(dataEntity);
				}
			}
		}
	}

	/**
	 * [调薪决策] 九格不为空校验
	 */
	private void checkNineGridEntryMustInput(ExtendedDataEntity dataEntity) {
		DynamicObject dynamicObject = dataEntity.getDataEntity();

		// Bills not flagged as adjustment decisions need no nine-grid rows.
		boolean isAdjDecision = dynamicObject.getBoolean("isadjdecision");
		if (isAdjDecision){
			DynamicObjectCollection nineGridEnt = dynamicObject.getDynamicObjectCollection("ninegrid");
			// An empty nine-grid entry collection blocks the bill with a fatal error.
			if (nineGridEnt.isEmpty()) {
				this.addFatalErrorMessage(dataEntity,
						ResManager.loadKDString("九宫格配置不能为空。", "AdjApprScmSaveAndSumbitValidator_0", "swc-hcdm-opplugin", new Object[] {}));
			}
		}
	}

}
