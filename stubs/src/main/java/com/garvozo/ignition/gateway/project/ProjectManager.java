// Stand-in for the host platform's project manager, over the project folder of {@link ResourceCollectionManager}.
package com.garvozo.ignition.gateway.project;

import com.garvozo.ignition.common.project.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionNotFoundException;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.script.ScriptManager;
import com.garvozo.ignition.common.tags.model.TagManager;
import com.garvozo.ignition.gateway.resourcecollection.ResourceCollectionManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

public class ProjectManager extends ResourceCollectionManager {
    private final TagManager tagManager;
    private final ScriptManager scriptManager;

    public ProjectManager(Path projectDir, TagManager tagManager, ScriptManager scriptManager) {
        super(projectDir);
        this.tagManager = tagManager;
        this.scriptManager = scriptManager;
    }

    public Optional<RuntimeResourceCollection> getProject(String name) {
        return Optional.ofNullable(getCollection(name));
    }

    public Optional<RuntimeResourceCollection> getProject(String name, int scope) {
        return getProject(name);
    }

    public Map<String, ResourceCollectionManifest> getProjectManifests() {
        RuntimeResourceCollection c = getResourceCollections().get(0);
        return Map.of(c.getName(), c.getManifest());
    }

    public ProjectProps getProjectProps(String name) throws ResourceCollectionNotFoundException {
        if (getCollection(name) == null) {
            throw new ResourceCollectionNotFoundException(name);
        }
        Properties p = readSettings();
        return new ProjectProps(p.getProperty("defaultDatasource", ""), p.getProperty("defaultTagProvider", ""));
    }

    public TagManager getProjectTagManager(String name) {
        return tagManager;
    }

    public ScriptManager getProjectScriptManager(String name) {
        return scriptManager;
    }

    /**
     * Applies the changes to the project folder: a created or modified resource is written to its
     * file, a deleted one's file is removed. The listeners then hear of them.
     */
    public void push(List<ChangeOperation> changes) {
        try {
            for (ChangeOperation op : changes) {
                if (op instanceof ChangeOperation.CreateResourceOperation c) {
                    write(c.getResource());
                } else if (op instanceof ChangeOperation.ModifyResourceOperation m) {
                    write(m.getResource());
                } else {
                    Files.deleteIfExists(fileOf(op.getResourceId().getResourcePath()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rescan();
    }

    private void write(Resource r) throws IOException {
        Path f = fileOf(r.getResourcePath());
        Files.createDirectories(f.getParent());
        Files.write(f, bytes(r));
    }

    /** Writes the resources of a new project into the folder; only the folder's own project can be made. */
    public void createProject(String name, ResourceCollectionManifest manifest, List<Resource> resources) {
        if (!projectName.equals(name)) {
            throw new IllegalArgumentException("The project folder holds only project '" + projectName + "'");
        }
        try {
            for (Resource r : resources) {
                write(r);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rescan();
    }

    /** Stand-in for the host platform's project properties. */
    public static class ProjectProps {
        private final String defaultDatasourceName;
        private final String defaultSQLTagsProviderName;

        public ProjectProps(String defaultDatasourceName, String defaultSQLTagsProviderName) {
            this.defaultDatasourceName = defaultDatasourceName;
            this.defaultSQLTagsProviderName = defaultSQLTagsProviderName;
        }

        public String getDefaultDatasourceName() {
            return defaultDatasourceName;
        }

        public String getDefaultSQLTagsProviderName() {
            return defaultSQLTagsProviderName;
        }
    }
}
