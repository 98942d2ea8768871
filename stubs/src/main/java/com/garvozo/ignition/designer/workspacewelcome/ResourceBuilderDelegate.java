// Stand-in for the host platform's template for a new resource on the welcome page.
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.project.resource.ProjectResourceBuilder;
import java.util.function.Consumer;
import javax.swing.Icon;

public class ResourceBuilderDelegate {
    private final String titleKey;
    private final Icon icon;
    private final Consumer<ProjectResourceBuilder> builder;

    private ResourceBuilderDelegate(String titleKey, Icon icon, Consumer<ProjectResourceBuilder> builder) {
        this.titleKey = titleKey;
        this.icon = icon;
        this.builder = builder;
    }

    public static ResourceBuilderDelegate build(String titleKey, Icon icon, Consumer<ProjectResourceBuilder> builder) {
        return new ResourceBuilderDelegate(titleKey, icon, builder);
    }

    public String getTitleKey() { return titleKey; }

    public Icon getIcon() { return icon; }

    public Consumer<ProjectResourceBuilder> getBuilder() { return builder; }
}
