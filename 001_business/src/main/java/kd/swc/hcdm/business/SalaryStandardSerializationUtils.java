package kd.swc.hcdm.business;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SalaryStandardSerializationUtils {

    /**
     * obj 转Json
     * @param obj
     * @return
     */
    public static String toJsonString(Object obj) {
        // A null object gives null rather than a JSON text.
        if (obj == null) {
            return null;
        }
        return SerializationUtils.toJsonString(obj);
    }

    /**
     * string 转对象
     * @param content
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> T fromJsonString(String content, Class<? extends T> clazz) {
        // Empty content gives null, so callers must handle null instead of an empty object.
        if (SWCStringUtils.isEmpty(content)) {
            return null;
        }
        return (T) SerializationUtils.fromJsonString(content,  clazz);
    }

    /**
     * string -> list
     * @param content
     * @param itemType
     * @return
     */
    public static List<?> fromJsonStringToList(String content, Class<?> itemType) {
        // Empty content gives null, not an empty list.
        if (SWCStringUtils.isEmpty(content)) {
            return null;
        }
        return SerializationUtils.fromJsonStringToList(content, itemType);
    }

}
