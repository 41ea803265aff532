/*
 * Notification scenes for the candidate salary activity. Each constant pairs a scene code with a
 * localized default title and content. The entity number, type and URL are the same for every
 * constant.
 */
package kd.swc.hcdm.common.enums;

import kd.swc.hsbp.common.entity.SWCI18NParam;

/**
 * 业务活动的通知场景：场景编码（也用作错误码）、默认标题和内容
 */
public enum ActivityMsgSceneEnum {

    GENERATE_NUMBER_ERROR("hcdm_act_generate_number_error",
            new SWCI18NParam("候选人定薪活动编号生成失败", "ActivityMsgSceneEnum_0", "swc-hcdm-common"),
            new SWCI18NParam("候选人定薪活动编号生成失败，请检查编码规则后重试。", "ActivityMsgSceneEnum_1", "swc-hcdm-common")),
    GENERATE_START_ERROR("hcdm_act_generate_start_error",
            new SWCI18NParam("候选人定薪活动启动失败", "ActivityMsgSceneEnum_2", "swc-hcdm-common"),
            new SWCI18NParam("候选人定薪活动启动失败，请联系管理员处理。", "ActivityMsgSceneEnum_3", "swc-hcdm-common"));

    private final String sceneCode;

    private final SWCI18NParam title;

    private final SWCI18NParam content;

    ActivityMsgSceneEnum(String sceneCode, SWCI18NParam title, SWCI18NParam content) {
        this.sceneCode = sceneCode;
        this.title = title;
        this.content = content;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public String getDefaultTitle() {
        // The text is loaded from the SWCI18NParam on each call rather than stored as a String.
        return title.loadKDString();
    }

    public String getDefaultContent() {
        return content.loadKDString();
    }

    /**
     * 通知关联的业务单据：入职单
     */
    public String getEntityNumber() {
        return "hom_onbrdinfo";
    }

    public String getType() {
        return "warning";
    }

    /**
     * 无链接
     */
    public String getUrl() {
        // Returns an empty string rather than null.
        return "";
    }
}
