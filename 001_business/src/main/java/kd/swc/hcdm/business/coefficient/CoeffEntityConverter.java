/*
 * Builds coefficient domain entities from loaded DynamicObject records. The table converter reads
 * the integer dimension code and maps it through DimensionEnum. The coefficient converter first
 * turns its nested coefficienttab reference into a table entity, then adds the division number and
 * name, the org id and the value. Both share getBaseFieldValue for id, number and name.
 */
package kd.swc.hcdm.business.coefficient;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.common.entity.basedata.BaseDataEntity;
import kd.swc.hcdm.common.entity.coefficient.CoefficientEntity;
import kd.swc.hcdm.common.entity.coefficient.CoefficientTabEntity;
import kd.swc.hcdm.common.enums.DimensionEnum;

/**
 * @Description Entity转换
 */
public class CoeffEntityConverter {

    public static CoefficientTabEntity dynamicObjToCoefficientTabEntity(DynamicObject obj){
        int code = obj.getInt("dimension");
        DimensionEnum dimension = DimensionEnum.getDimensionEnumByCode(code);
        return new CoefficientTabEntity(getBaseFieldValue(obj), dimension);
    }

    public static CoefficientEntity dynamicObjToCoefficientEntity(DynamicObject obj){
        // The coefficienttab reference is dereferenced here, so its id, number, name and dimension
        // must be loaded on obj.
        CoefficientTabEntity table = dynamicObjToCoefficientTabEntity(obj.getDynamicObject("coefficienttab"));
        String admindivisionNumber = obj.getString("admindivision.number");
        String admindivisionName = obj.getString("admindivision.name");
        long adminOrgId = obj.getLong("adminorg.id");
        BigDecimal coefficientValue = obj.getBigDecimal("coefficientvalue");
        return new CoefficientEntity(getBaseFieldValue(obj), table, admindivisionNumber, admindivisionName, adminOrgId, coefficientValue);
    }

    private static BaseDataEntity getBaseFieldValue(DynamicObject obj){
        return new BaseDataEntity(obj.getLong("id"), obj.getString("number"), obj.getString("name"));
    }
}
