/*
 * The constructor stores an integer row ID with its item configuration, and the two getters return
 * both unchanged, since the class has no setters.
 */
package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.factorysql.common.config.ItemConfig;

/**
 * Pairs an item with its display row ID.
 */
public class ItemRowInfo {

    private int itemId;
    private ItemConfig item;

    public ItemRowInfo(int id, ItemConfig item) {
        itemId = id;
        this.item = item;
    }

    public ItemConfig getItem() {
        return item;
    }

    public int getItemId() {
        return itemId;
    }
}
