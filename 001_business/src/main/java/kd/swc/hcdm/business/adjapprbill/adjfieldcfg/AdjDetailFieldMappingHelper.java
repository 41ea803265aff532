/*
 * Loads the adjustment detail field mapping tables in full, since there is no filter, and returns
 * each as a map keyed by detail field code. One map points to comparison property config ids and
 * the other to adjustment record field names. When two rows share a detail field code, the later
 * row in query order wins.
 */
package kd.swc.hcdm.business.adjapprbill.adjfieldcfg;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 调薪单字段映射辅助类
 */
public class AdjDetailFieldMappingHelper {

    /**
     * 查询并返回{调薪单明细字段编码: 比对属性配置id}的映射
     */
    public static Map<String, Long> getAdjDetailFieldToContrastCfg() {
        DynamicObject[] adjfdtocontrastObjArr = new SWCDataServiceHelper("hcdm_adjfdtocontrast")
                .query("id,adjdetailfield,contrastpropconf", new QFilter[0]);
        // The merge function (k1, k2) -> k2 keeps the later value, so duplicate field codes do not
        // throw.
        Map<String, Long> adjfToContrCfgIdMap = Arrays.stream(adjfdtocontrastObjArr).collect(Collectors.toMap(
                object -> object.getString("adjdetailfield"), param -> param.getLong("contrastpropconf.id"),
                (k1, k2) -> k2));
        return adjfToContrCfgIdMap;
    }

    /**
     * 查询并返回{调薪单明细字段编码: 调薪记录字段}的映射
     */
    public static Map<String, String> getAdjDetailFieldToRecordField() {
        DynamicObject[] adjfdtorecordObjArr = new SWCDataServiceHelper("hcdm_adjfdtorecord")
                .query("id,adjdetailfield,adjrecordfield", new QFilter[0]);
        // Built the same way as the contrast map above, but with the record field name as the
        // value.
        Map<String, String> adjdetailfielToRecordfielMap = Arrays.stream(adjfdtorecordObjArr).collect(Collectors.toMap(
                object -> object.getString("adjdetailfield"), param -> param.getString("adjrecordfield"),
                (k1, k2) -> k2));
        return adjdetailfielToRecordfielMap;
    }
}
