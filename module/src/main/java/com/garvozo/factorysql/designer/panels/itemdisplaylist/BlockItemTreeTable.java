package com.garvozo.factorysql.designer.panels.itemdisplaylist;

import com.garvozo.factorysql.designer.model.controllers.ConfigController;
import com.garvozo.factorysql.designer.model.datamodels.GeneralItemConfigFilter;

import java.util.Arrays;

/**
 * The block items of a block group: the standard item table over the items of type "block_item".
 * Their rows show the block item's name, live values, target and data type; the segments that make
 * up each block are edited on the item's own pages.
 */
public class BlockItemTreeTable extends StandardItemDisplayList {

    public BlockItemTreeTable(ConfigController controller) {
        super(controller, null, false, true,
                new GeneralItemConfigFilter().setTypeKeyFilter(Arrays.asList("block_item")));
    }
}
