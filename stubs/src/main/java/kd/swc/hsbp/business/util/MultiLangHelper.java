// Stand-in for the platform class kd.swc.hsbp.business.util.MultiLangHelper: only the members this project calls.
package kd.swc.hsbp.business.util;

import kd.bos.dataentity.resource.ResManager;

/** List delimiters of the current language (the stand-in has one language). */
public class MultiLangHelper {
    public static String getMultiLangCommaDelimiter() {
        return ResManager.loadKDString("，", "MultiLangHelper_0", "swc-hsbp-business");
    }

    public static String getMultiLangSlightDelimiter() {
        return ResManager.loadKDString("、", "MultiLangHelper_1", "swc-hsbp-business");
    }
}
