// Stand-in for the host platform's designer context whose target is set later.
package com.garvozo.ignition.designer;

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
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.ResourceWorkspace;
import com.garvozo.ignition.designer.navtree.model.AbstractNavTreeNode;
import com.garvozo.ignition.designer.project.DesignableProject;
import com.jidesoft.docking.DockingManager;
import java.awt.Component;
import javax.swing.JFrame;
import org.apache.log4j.Logger;

/** Hands every call to the context set through {@link #setContext}. */
public class DesignerContextProxy implements DesignerContext {
    private DesignerContext context;

    public void setContext(DesignerContext context) {
        this.context = context;
    }

    public DesignerContext getContext() {
        return context;
    }

    public DesignableProject getProject() { return context.getProject(); }

    public JFrame getFrame() { return context.getFrame(); }

    public Component getStatusBar() { return context.getStatusBar(); }

    public AbstractNavTreeNode getProjectBrowserRoot() { return context.getProjectBrowserRoot(); }

    public void registerResourceWorkspace(ResourceWorkspace workspace) { context.registerResourceWorkspace(workspace); }

    public void registerSearchProvider(SearchProvider provider) { context.registerSearchProvider(provider); }

    public SearchProvider getSearchProvider(String id) { return context.getSearchProvider(id); }

    public Object getModule(String moduleId) { return context.getModule(moduleId); }

    public ClientProgressManager getProgressManager() { return context.getProgressManager(); }

    public UIEventBus getUIEventBus() { return context.getUIEventBus(); }

    public XMLSerializer createSerializer() { return context.createSerializer(); }

    public <T> T deserialize(byte[] data, Logger log) throws SerializationException { return context.deserialize(data, log); }

    public String getDefaultDatasourceName() { return context.getDefaultDatasourceName(); }

    public FunctionFactory getExpressionFunctionFactory() { return context.getExpressionFunctionFactory(); }

    public TagManager getTagManager() { return context.getTagManager(); }

    public OPCBrowser getOPCBrowser() { return context.getOPCBrowser(); }

    public QueryBrowser getQueryBrowserPanel() { return context.getQueryBrowserPanel(); }

    public DockingManager getDockingManager() { return context.getDockingManager(); }

    public TagBrowser getTagBrowser() { return context.getTagBrowser(); }

    public void editResourceDocs(com.garvozo.ignition.common.resourcecollection.Resource resource) { context.editResourceDocs(resource); }
}
