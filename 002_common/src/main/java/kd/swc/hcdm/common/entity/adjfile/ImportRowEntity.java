/*
 * Collects one imported record as it is processed: its Excel row span, the raw JSON data, the
 * operation, one DynamicObject per entity number and a free key-value store. Both maps are created
 * empty with the object and are reached only through the put and get methods.
 */
package kd.swc.hcdm.common.entity.adjfile;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 引入的一条数据：所在的 Excel 行、原始数据、各实体生成的数据对象、操作和附带的值（如暂存状态 status）
 */
public class ImportRowEntity {

    private int rowIndex;

    /**
     * Both row indexes read 0 until set.
     */
    private int endRowIndex;

    private JSONObject data;

    private String operation;

    private final Map<String, DynamicObject> entityDyobjs = new HashMap<>(4);

    private final Map<String, Object> storeMap = new HashMap<>(4);

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getEndRowIndex() {
        return endRowIndex;
    }

    public void setEndRowIndex(int endRowIndex) {
        this.endRowIndex = endRowIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public DynamicObject getEntityDyobj(String entityNumber) {
        return entityDyobjs.get(entityNumber);
    }

    /**
     * A second put for the same entity number replaces the earlier object. getEntityDyobj returns
     * null for a number never put.
     */
    public void putEntityDyobj(String entityNumber, DynamicObject entityDyobj) {
        entityDyobjs.put(entityNumber, entityDyobj);
    }

    public Object getStoreMapValue(String key) {
        return storeMap.get(key);
    }

    public void putStoreMapValue(String key, Object value) {
        storeMap.put(key, value);
    }
}
