/*
 * Uniqueness check for sync template settings, registered through the annotation for the same
 * entity that entityName returns. It builds on the base repeat service. selectProperties adds the
 * fields that repeatMsg reads from the existing record. bizKeyPropertiesExcludeOrg supplies the
 * country id as the key compared beyond the organisation.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.List;

import kd.bos.bd.annotation.BaseDataCtrlBusinessSPIParam;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.util.StringUtils;
import kd.swc.hcdm.common.enums.HCDMErrInfoEnum;
import kd.swc.hsbp.business.ctrldata.AbstractSwcBizRepeatService;

/** <p> 薪酬福利管理云 - 薪酬调整核定 - 薪酬调整同步配置 - 检查唯一性</p>
 * 同一组织下每个国家/地区只允许设置一个同步模板
 */
@BaseDataCtrlBusinessSPIParam(
    order = 20,
    entityIds = "hcdm_adjsalarysynset",
    templateNumbers = {})
public class AdjSalSynTmplBizRepeatService extends AbstractSwcBizRepeatService {

    /**
     * 重复时提示已存在模板的创建组织及国家/地区；未设置国家时取区域类型为1的名称
     */
    @Override
    protected String repeatMsg(DynamicObject newData, DynamicObject cacheData){

        String countryName = cacheData.getString("country.name");
        // When the existing record has no country name, the label of the "areatype" combo item
        // whose value is "1" is used instead; the loop does not stop, so the last matching item
        // wins.
        if (StringUtils.isEmpty(countryName)) {
            ComboProp areaTypeProp = (ComboProp) newData.getDataEntityType().getProperties().get("areatype");
            List<ValueMapItem> itemList = areaTypeProp.getComboItems();
            for (ValueMapItem valueMapItem : itemList) {
                if ("1".equals(valueMapItem.getValue())) {
                    countryName = valueMapItem.getName().toString();
                }
            }
        }
        // The message names the organisation that created the existing record, taken from
        // cacheData and not from the new data.
        return HCDMErrInfoEnum.ADJ_TMPL_COUNTRY_EXISTS.getMsg(cacheData.getString("createorg.name"), countryName);
    }

    /**
     * 查询此实体相关字段,默认查询ID,若要加效验条件需提前添加
     */
    @Override
    protected String selectProperties() {
        // Adds areatype and country.name to the base selection so cacheData carries the fields
        // that repeatMsg reads.
        return super.selectProperties() + ",areatype,country.name";
    }

    @Override
    protected String[] bizKeyPropertiesExcludeOrg(){
        // Only the country id is listed here, so two settings clash when their country ids match
        // within the organisation handling done by the base class.
        return new String[]{"country.id"};
    }


    @Override
    protected String entityName(){
        return "hcdm_adjsalarysynset";
    }

}
