/*
 * Wraps an ItemConfig array so Swing drag and drop or the clipboard can carry it, returning the
 * same array for either of the two flavors it advertises and null for any other flavor.
 */
package com.garvozo.factorysql.designer.model.dnd;

import com.garvozo.factorysql.common.config.ItemConfig;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Just a simple implementation of Transferable so the DataFlavor ITEM_CONFIG_ARRAY can be used if need be.
 */
public class ItemConfigTransferable implements Transferable {

    public static final DataFlavor ITEM_CONFIG_ARRAY = new DataFlavor(
            com.garvozo.factorysql.common.config.ItemConfig[].class, null);
    public static final DataFlavor ACTIONITEM_ARRAY = new DataFlavor(
            com.garvozo.factorysql.common.config.ItemConfig[].class, null);

    /**
     * Both flavors use ItemConfig[] as their representation class, so a receiver asking for either
     * one gets the same array back.
     */
    private static final DataFlavor[] _FLAVORS = new DataFlavor[]{ITEM_CONFIG_ARRAY, ACTIONITEM_ARRAY};
    private ItemConfig[] data;

    public ItemConfigTransferable(ItemConfig[] data){
        this.data = data;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            return data;
        }
        return null;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return _FLAVORS;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // The check compares by reference, so only these exact constant instances match; a
        // DataFlavor built elsewhere with the same class is not recognized, and getTransferData
        // then returns null rather than throwing.
        return flavor==ITEM_CONFIG_ARRAY || flavor==ACTIONITEM_ARRAY;

    }
}
