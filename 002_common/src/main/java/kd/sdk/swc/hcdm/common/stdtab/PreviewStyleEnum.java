/*
 * Lists three preview styles, each carrying a fixed pair of icon keys.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.Arrays;
import java.util.List;

/**
 * 薪酬标准表预览样式；vectorapList 是切换到该样式的图标
 */
public enum PreviewStyleEnum {

    LIST("vectorap", "vectorapclick"),
    LISTSECOND("vectorap2", "vectorapclick2"),
    PREVIEW("previewap", "previewapclick");

    private final List<String> vectorapList;

    PreviewStyleEnum(String... vectoraps) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so callers can't add
        // or remove keys through getVectorapList.
        this.vectorapList = Arrays.asList(vectoraps);
    }

    public List<String> getVectorapList() {
        return vectorapList;
    }
}
