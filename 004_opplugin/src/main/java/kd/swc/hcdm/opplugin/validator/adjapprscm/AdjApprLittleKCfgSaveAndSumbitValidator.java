/*
 * Blocks save and submit of an approval scheme that has the little-K flag set but an empty entry
 * collection, by adding a fatal error to that entity. An empty or null batch and any other
 * operation key pass without checks.
 */
package kd.swc.hcdm.opplugin.validator.adjapprscm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.swc.hcdm.common.constants.AdjApprScmConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 小K审批流配置保存、提交校验
 */
public class AdjApprLittleKCfgSaveAndSumbitValidator extends AbstractValidator {
	/**
	 * Runs only for save and submit, on the fields AdjApprLittleKCfgSaveAndSumbitOp loads.
	 */
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();

		// A null or empty batch returns at once without errors.
		if (dataEntities == null || dataEntities.length < 1) {
			return;
		}

		// StringUtils.equals tolerates a null operate key, which simply matches neither operation.
		if (StringUtils.equals(getOperateKey(), "submit") ||
			StringUtils.equals(getOperateKey(), "save")) {
			for (ExtendedDataEntity dataEntity : dataEntities) {
				// 小K审批流配置分录不为空校验
				checkLittleKEntryMustInput(dataEntity);
			}
		}
	}

	/**
	 * 启用小K审批时，小K审批流配置分录不能为空
	 */
	private void checkLittleKEntryMustInput(ExtendedDataEntity dataEntity) {
		DynamicObject dynamicObject = dataEntity.getDataEntity();

		boolean isLittleK = dynamicObject.getBoolean(AdjApprScmConstants.KEY_ISLITTLEK);
		// The entries are only checked when the flag is on; with the flag off, an empty collection
		// is accepted.
		if (isLittleK) {
			DynamicObjectCollection littleKEnt = dynamicObject.getDynamicObjectCollection(AdjApprScmConstants.KEY_ENTRYENTITY);
			if (littleKEnt.isEmpty()) {
				// The error is attached to this entity only, so the loop still checks every
				// remaining entity in the batch.
				this.addFatalErrorMessage(dataEntity,
						ResManager.loadKDString("小K审批流配置不能为空。", "AdjApprLittleKCfgSaveAndSumbitValidator_0", "swc-hcdm-opplugin", new Object[] {}));
			}
		}
	}

}
