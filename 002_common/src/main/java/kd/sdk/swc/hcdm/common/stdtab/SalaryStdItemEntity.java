/*
 * Plain holder for one item row of a standard table: its ids, name, position, label, form,
 * prediction type and three int flags. All behavior lives in callers. Its itemIdentity has the
 * same name and type as SalaryStdDataEntity.itemIdentity, the key toItemLevelStdDataStr groups
 * cells under.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准项目
 */
public class SalaryStdItemEntity {

    /**
     * The entry id is separate from salaryItemId and itemIdentity. The three Long ids are set on
     * their own and are null until set.
     */
    private Long entryid;

    private Long salaryStandardId;

    private Long itemIdentity;

    private Long salaryItemId;

    private String itemName;

    /**
     * Primitive int, so an unset item reads position 0.
     */
    private int itemIndex;

    /**
     * The label, itemType and varPredictItemType are null until set. itemType reuses
     * SalaryStandardTypeEnum, so an item reads as SALARYCOUNT or BROADBAND in the same way the
     * header's type does.
     */
    private SalaryItemLabelEnum itemLabel;

    private SalaryStandardTypeEnum itemType;

    private VarPredictItemType varPredictItemType;

    /**
     * These three int flags default to 0. Unlike SalaryStandardBaseEntity they have no boolean
     * helper, so each caller decides how to read them, e.g. whether only 1 or any positive value
     * means on.
     */
    private int isFixedItem;

    private int itemIsUseSalaryRank;

    private int itemIsUseSalaryCount;

    public Long getEntryid() {
        return entryid;
    }

    public void setEntryid(Long entryid) {
        this.entryid = entryid;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public Long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(Long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public SalaryItemLabelEnum getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(SalaryItemLabelEnum itemLabel) {
        this.itemLabel = itemLabel;
    }

    public SalaryStandardTypeEnum getItemType() {
        return itemType;
    }

    public void setItemType(SalaryStandardTypeEnum itemType) {
        this.itemType = itemType;
    }

    public VarPredictItemType getVarPredictItemType() {
        return varPredictItemType;
    }

    public void setVarPredictItemType(VarPredictItemType varPredictItemType) {
        this.varPredictItemType = varPredictItemType;
    }

    public int getIsFixedItem() {
        return isFixedItem;
    }

    public void setIsFixedItem(int isFixedItem) {
        this.isFixedItem = isFixedItem;
    }

    public int getItemIsUseSalaryRank() {
        return itemIsUseSalaryRank;
    }

    public void setItemIsUseSalaryRank(int itemIsUseSalaryRank) {
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
    }

    public int getItemIsUseSalaryCount() {
        return itemIsUseSalaryCount;
    }

    public void setItemIsUseSalaryCount(int itemIsUseSalaryCount) {
        this.itemIsUseSalaryCount = itemIsUseSalaryCount;
    }
}
