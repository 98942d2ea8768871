// Stand-in for the host platform's OPC browse element.
package com.garvozo.ignition.common.opc;

public class BrowseElement {
    private final String server;
    private final String itemId;
    private final String name;
    private String dataType;

    public BrowseElement(String server, String itemId, String name) {
        this.server = server;
        this.itemId = itemId;
        this.name = name;
    }

    public String getServer() { return server; }

    public String getItemId() { return itemId; }

    public String getName() { return name; }

    public String getDataType() { return dataType; }

    /** The name of the item's data type, as a browse of its details tells it. */
    public void setDataType(String dataType) { this.dataType = dataType; }

    /** A request element for this node, asking for the given detail level. */
    public BrowseElement createRequestElement(int detail) {
        return new BrowseElement(server, itemId, name);
    }

    /** Copies the details of a browse answer into this element. */
    public void fillInDetails(BrowseElement details) {
        this.dataType = details.dataType;
    }
}
