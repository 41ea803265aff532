/*
 * Input for SalaryStdQueryService.getStdTableData: one table id, the item ids to read from it and
 * a unionId.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;

/**
 * 薪酬标准表数据的查询入参
 */
public class StdTableDataQueryParam {

    private String unionId;

    private Long stdTableId;

    /**
     * Kept by reference and unchecked; a null or empty list is passed on as is.
     */
    private List<Long> itemIds;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public List<Long> getItemIds() {
        return itemIds;
    }

    public void setItemIds(List<Long> itemIds) {
        this.itemIds = itemIds;
    }
}
