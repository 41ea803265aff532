// Stand-in for the platform class kd.bos.entity.QueryEntityType: only the members this project calls.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.mulentities.QuerySelectField;

/** The type of flat query rows: one select field (and property) per selected column. */
public class QueryEntityType extends MainEntityType {
    private final List<QuerySelectField> selectFields = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
