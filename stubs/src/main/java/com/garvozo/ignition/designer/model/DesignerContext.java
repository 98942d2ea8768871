// Stand-in for the host platform's designer context.
package com.garvozo.ignition.designer.model;

import com.garvozo.ignition.client.util.gui.progress.ClientProgressManager;
import com.garvozo.ignition.common.browsing.BrowseFilter;
import com.garvozo.ignition.common.browsing.Results;
import com.garvozo.ignition.common.expressions.FunctionFactory;
import com.garvozo.ignition.common.opc.BrowseElement;
import com.garvozo.ignition.common.tags.browsing.NodeDescription;
import com.garvozo.ignition.common.tags.model.TagPath;
import com.garvozo.ignition.common.xmlserialization.SerializationException;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.designer.findreplace.SearchProvider;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.project.DesignableProject;
import com.jidesoft.docking.DockingManager;
import java.awt.Component;
import java.util.concurrent.CompletableFuture;
import javax.swing.JFrame;
import org.apache.log4j.Logger;

public interface DesignerContext {
    DesignableProject getProject();

    JFrame getFrame();

    Component getStatusBar();

    AbstractNavTreeNode getProjectBrowserRoot();

    void registerResourceWorkspace(ResourceWorkspace workspace);

    void registerSearchProvider(SearchProvider provider);

    SearchProvider getSearchProvider(String id);

    /** The module with that id, or null when it is not installed. */
    Object getModule(String moduleId);

    ClientProgressManager getProgressManager();

    UIEventBus getUIEventBus();

    XMLSerializer createSerializer();

    <T> T deserialize(byte[] data, Logger log) throws SerializationException;

    String getDefaultDatasourceName();

    FunctionFactory getExpressionFunctionFactory();

    TagManager getTagManager();

    OPCBrowser getOPCBrowser();

    QueryBrowser getQueryBrowserPanel();

    DockingManager getDockingManager();

    TagBrowser getTagBrowser();

    /** Opens the editor of the resource's documentation. */
    void editResourceDocs(com.garvozo.ignition.common.resourcecollection.Resource resource);

    /** The host's event bus for UI events such as editors opening and closing. */
    interface UIEventBus {
        void post(Object event);
    }

    /** The designer's view of the gateway's tags. */
    interface TagManager {
        CompletableFuture<Results<NodeDescription>> browseAsync(TagPath path, BrowseFilter filter);

        CompletableFuture<Results<BrowseElement>> browseTagDataSourcesAsync(String server, String path, BrowseFilter filter);
    }

    interface OPCBrowser {
        void showBrowser(String template);
    }

    interface QueryBrowser {
        void runDefaultView(String datasource, String table);
    }

    interface TagBrowser {
        String getKey();
    }
}
