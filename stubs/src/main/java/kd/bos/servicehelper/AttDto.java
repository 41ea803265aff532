// Stand-in for the platform class kd.bos.servicehelper.AttDto: only the members this project calls.
package kd.bos.servicehelper;

public class AttDto {
    private String attKey;
    private String createUserId;
    private String entityNumber;
    private String entryPkId;
    private String fileName;
    private String path;
    private long size;

    public String getAttKey() {
        return attKey;
    }

    public void setAttKey(String attKey) {
        this.attKey = attKey;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntryPkId() {
        return entryPkId;
    }

    public void setEntryPkId(String entryPkId) {
        this.entryPkId = entryPkId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
