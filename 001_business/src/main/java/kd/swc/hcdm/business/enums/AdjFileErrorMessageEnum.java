/*
 * Error kinds for salary file handling, each mapped to a Long code, with reverse lookup by code.
 */
package kd.swc.hcdm.business.enums;

public enum  AdjFileErrorMessageEnum {


      MUST_FIELD_ERROR(1000L),
      KEY_FIELD_REPEAT(1001L),
      UNICODE_REPEAT(1002L),
      STATUS_WRONG(1003L),
      DATA_WRONG(1004L),
      SAVE_FAIL(1005L),
      EFFECT_FAIL(1006L),
      UNKNOW_ERROR(1007L),
     ADJFILE_INFO_CHECK_ERROR(2000L),
     DECADJ_SAVE_ERROR(3000L),
     DECADJ_SAVEAFTERAUDIT_ERROR(3001L);

    private Long code;

    AdjFileErrorMessageEnum(Long code){
        this.code = code;
    }

    public Long getCode(){
        return code;
    }

    /**
     * Compares with Long.equals, so values match by content. A null or unknown code returns null.
     */
    public static AdjFileErrorMessageEnum getByCode(Long code){
        for (AdjFileErrorMessageEnum dataType : AdjFileErrorMessageEnum.values()) {
            if(dataType.getCode().equals(code)){
                return dataType;
            }
        }
        return null;
    }
}
