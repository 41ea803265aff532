// Stand-in for the platform class kd.swc.hsbp.common.entity.SWCI18NParam: only the members this project calls.
package kd.swc.hsbp.common.entity;

import kd.bos.dataentity.resource.ResManager;

public class SWCI18NParam {
    private final String text;
    private final String key;
    private final String project;

    public SWCI18NParam(String text, String key, String project) {
        this.text = text;
        this.key = key;
        this.project = project;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, key, project);
    }
}
