/*
 * Represents one drop-down item: a number, a display name and optional merchant and terminal ids.
 * These are set only through the constructors, since no setters exist. Several getters are second
 * names for the same four fields, so callers can read the item number as a code or area code and
 * the name as an area name.
 */
package com.welbera.payelectricitycard.entity;

import java.io.Serializable;

/**
 * 类SelectData 的功能介绍：
 * <p>
 * 下拉框数据
 *
 */
public class SelectData implements Serializable {
    private String itemNo="";
    private String itemName="";
    private String itemMerId="";
    private String itemMerTermId="";
    
    public SelectData() {
        super();
    }
    
    /**
     * Leaves itemMerId and itemMerTermId at "", so getMerId and getTerminalId return "" for items
     * built this way.
     */
    public SelectData(String itemNo, String itemName) {
        super();
        this.itemNo = itemNo;
        this.itemName = itemName;
    }
    
    /**
     * Null arguments are stored as given and override the "" defaults.
     */
    public SelectData(String itemNo, String itemName, String itemMerId, String itemMerTermId) {
        super();
        this.itemNo = itemNo;
        this.itemName = itemName;
        this.itemMerId = itemMerId;
        this.itemMerTermId = itemMerTermId;
    }

    public String getItemMerId() {
        return this.itemMerId;
    }

    public String getItemMerTermId() {
        return this.itemMerTermId;
    }

    public String getItemName() {
        return this.itemName;
    }

    public String getItemNo() {
        return this.itemNo;
    }

    @Override
    public String toString() {
        return "SelectData [itemNo=" + itemNo + ", itemName=" + itemName + ", itemMerId=" + itemMerId + ", itemMerTermId=" + itemMerTermId + "]";
    }

    public String getCode() {
        return itemNo;
    }

    public String getAreaCode() {
        return itemNo;
    }

    public String getName() {
        return itemName;
    }

    public String getAreaName() {
        return itemName;
    }

    public String getMerId() {
        return itemMerId;
    }

    public String getMerchantId() {
        return itemMerId;
    }

    public String getMerTermId() {
        return itemMerTermId;
    }

    public String getTerminalId() {
        return itemMerTermId;
    }
}
