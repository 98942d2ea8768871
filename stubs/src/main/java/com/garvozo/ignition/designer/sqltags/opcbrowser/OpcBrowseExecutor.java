// Stand-in for the host platform's OPC browse executor.
package com.garvozo.ignition.designer.sqltags.opcbrowser;

import com.garvozo.ignition.common.browsing.BrowseFilter;
import com.garvozo.ignition.common.browsing.Results;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.designer.model.DesignerContext;
import java.util.List;

public class OpcBrowseExecutor {
    private final DesignerContext context;

    private OpcBrowseExecutor(DesignerContext context) {
        this.context = context;
    }

    public static OpcBrowseExecutor newLocalGatewayExecutor(DesignerContext context) {
        return new OpcBrowseExecutor(context);
    }

    /** The details of the requested element, from the gateway's browse. */
    public List<BrowseElement> browse(BrowseElement request) throws Exception {
        Results<BrowseElement> r = context.getTagManager()
                .browseTagDataSourcesAsync(request.getServer(), request.getItemId(), BrowseFilter.NONE).get();
        return r.getResults();
    }
}
