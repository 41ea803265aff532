// Stand-in for the platform class kd.bos.base.utils.msg.MultiLangEnumBridge: only the members this project calls.
package kd.bos.base.utils.msg;

import kd.bos.dataentity.resource.ResManager;

/** A translatable text held by an enum constant. */
public class MultiLangEnumBridge {
    private final String text;
    private final String key;
    private final String project;

    public MultiLangEnumBridge(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
