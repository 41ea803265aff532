// Stand-in for the platform class kd.bos.designer.query.QueryEntityTreeNode: only the members this project calls.
package kd.bos.designer.query;

/** A node of a query entity's tree: one joined entity. */
public class QueryEntityTreeNode {
    private String entityNumber;
    private String entityName;
    private String entityAlias;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityAlias() {
        return entityAlias;
    }

    public void setEntityAlias(String entityAlias) {
        this.entityAlias = entityAlias;
    }
}
