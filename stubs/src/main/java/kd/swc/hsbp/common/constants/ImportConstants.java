// Stand-in for the platform interface kd.swc.hsbp.common.constants.ImportConstants: only the members this project calls.
package kd.swc.hsbp.common.constants;

import kd.swc.hsbp.common.entity.SWCI18NParam;

public interface ImportConstants {
    SWCI18NParam IMPORT_TEMPLATE_ERROR = new SWCI18NParam("引入模板格式错误，请使用下载的模板引入。",
            "ImportConstants_0", "swc-hsbp-common");
    SWCI18NParam PARSED_INVALID_DATA = new SWCI18NParam("未解析到有效数据", "ImportConstants_1", "swc-hsbp-common");
    SWCI18NParam LOGGING_DATA = new SWCI18NParam("请检查引入文件中是否已填写数据。", "ImportConstants_2", "swc-hsbp-common");
}
