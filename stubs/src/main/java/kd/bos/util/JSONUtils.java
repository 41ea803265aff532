// Stand-in for the platform class kd.bos.util.JSONUtils: only the members this project calls.
package kd.bos.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static String toString(Object o) throws IOException {
        return JSON.toJSONString(o);
    }
}
