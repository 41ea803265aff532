/*
 * Validates the adjust-salary sync setting on save, submit and enable. Each record first gets a
 * default sync strategy of "1" when blank, then must pass the country helper's required-field
 * check. Only after that is the setting checked for uniqueness: no other enabled
 * hcdm_adjsalarysynset record may share the same creating org and country.
 */
package kd.swc.hcdm.opplugin.validator.adjsalarysyn;

import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.country.CountryHelper;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.opplugin.validator.SWCDataBaseValidator;

import org.apache.commons.lang3.StringUtils;

public class AdjSalarySynSetValidator  extends SWCDataBaseValidator {

    @Override
    public void validate() {	
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length < 1) {
            return;
        }
        if (StringUtils.equals(getOperateKey(), "save")
                || StringUtils.equals(getOperateKey(), "submit")
                || StringUtils.equals(getOperateKey(), "enable")){
            // One helper is built per call and reused for every record's query.
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalarysynset");
            for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                String syncstrategy = dataEntity.getString("syncstrategy");
                if (kd.bos.dataentity.utils.StringUtils.isEmpty(syncstrategy)) {
                    // The default is written onto the entity itself, so the record carries "1"
                    // when the strategy was left blank.
                    dataEntity.set("syncstrategy","1");
                }
                StringJoiner validate = CountryHelper.validate(dataEntity);
                // A non-empty joiner lists what is missing; that record is reported and skips the
                // duplicate check.
                if(validate.length()>0){
                    addErrorMessage(extendedDataEntity, HCDMErrInfoEnum.COMMON_MUST_INPUT_VALUE.getMsg(validate.toString()));
                    continue;
                }
                Long createOrgId = dataEntity.getLong("createorg.id");
                long countryId = dataEntity.getLong("country.id");
                String createOrgName = dataEntity.getString("createorg.name");
                String countryName = dataEntity.getString("country.name");

                dataEntity.getString("number");
                Long id = dataEntity.getLong("id");
                QFilter qFilterCreateOrg = new QFilter("createorg", "=", createOrgId);
                QFilter qFilterCountry = new QFilter("country", "=", countryId);
                // Only id and enable are loaded, which is all the loop below reads.
                DynamicObject[] adjSalarySynSetDyObjCol = serviceHelper.query("id, enable", new QFilter[]{
                        qFilterCreateOrg,
                        qFilterCountry
                });
                for(DynamicObject adjSalarySynSetDyObj:adjSalarySynSetDyObjCol){
                	// Excluding the record's own id lets an existing setting be saved again
                	// without matching itself.
                	if(adjSalarySynSetDyObj.getLong("id")==id) {
                		//自己不查询
                		continue;
                	}
                	if("1".equals(adjSalarySynSetDyObj.getString("enable"))) {//适用国家为空表示为非法人国家内员工，同一个法人不允许出现多个非法人国家统称。
                		String errMsg="";
                		// A country id of 0 means no country was set, so the message names only
                		// the org; otherwise it names both org and country. Each enabled match
                		// adds its own message.
                		if(countryId==0L) {
                			errMsg=HCDMErrInfoEnum.ADJ_TMPL_AREA_TYPE_EXISTS.getMsg(createOrgName);
                		}else {
                			errMsg=HCDMErrInfoEnum.ADJ_TMPL_COUNTRY_EXISTS.getMsg(createOrgName,countryName);
                		}
                		addMessage(extendedDataEntity, errMsg);
                	}
                }
            }
        }
    }
}
