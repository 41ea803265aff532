// Stand-in for the platform class kd.bos.entity.Tips: only the members this project calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** A tip shown on a field. */
public class Tips {
    private String type;
    private LocaleString content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }
}
