/*
 * Enumerates the event types recorded for salary adjustment data, each with a string code and a
 * localizable name; getNameByCode maps a stored code back to its display text.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 事件类型
 */
public enum EventTypeEnum
{

    INIT("1", new SWCI18NParam("初始化", "EventTypeEnum_0", "swc-hcdm-common")),
    CAND("2", new SWCI18NParam("候选人", "EventTypeEnum_1", "swc-hcdm-common")),
    DECADJ("3", new SWCI18NParam("员工定调薪申请单", "EventTypeEnum_2", "swc-hcdm-common")),
    /**
     * Codes do not follow declaration order ("11" precedes "10" and "7" precedes "6"), so lookups
     * must go by code value, never by ordinal.
     */
    ADJFILE_ABANDON("11", new SWCI18NParam("档案废弃", "EventTypeEnum_3", "swc-hcdm-common")),
    ADJFILE_UNABLE("10", new SWCI18NParam("档案失效", "EventTypeEnum_4", "swc-hcdm-common")),
    SALARYADJRECORD_REVISION("5", new SWCI18NParam("定调薪数据修正", "EventTypeEnum_5", "swc-hcdm-common")),
    SALARYADJRECORD_REVISION_ADDNEW("7", new SWCI18NParam("定调薪数据新增", "EventTypeEnum_04", "swc-hcdm-common")),
    SALARYADJRECORD_REVISION_DEL("6", new SWCI18NParam("定调薪数据删除", "EventTypeEnum_6", "swc-hcdm-common")),
    SALARYADJRECORD_IMPORT("8", new SWCI18NParam("定调薪数据引入", "EventTypeEnum_8", "swc-hcdm-common"));

    private String code;

    private SWCI18NParam localeName;

    EventTypeEnum(String code, SWCI18NParam localeName){
        this.code = code;
        this.localeName = localeName;
    }
    public String getCode(){
        return code;
    }

    public SWCI18NParam getLocaleName(){
        return localeName;
    }

    public String getCurName()
    {
        // The text is resolved through the SWCI18NParam on every call rather than cached in the
        // enum.
        return localeName.loadKDString();
    }

    /**
     * Scans the constants in declaration order and returns the name of the first one whose code
     * equals the argument; for example "10" gives the ADJFILE_UNABLE name. An unknown or null code
     * yields null rather than an exception.
     */
    public static String getNameByCode(String code){
        for(EventTypeEnum data: EventTypeEnum.values()){
            if(data.getCode().equals(code)){
                return data.getCurName();
            }
        }
        return null;
    }
}
