// Stand-in for the host platform's resource collection manager.
package com.garvozo.ignition.gateway.resourcecollection;

import com.garvozo.ignition.common.StringPath;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform's resource collection manager. One project lives in one folder:
 * its settings in {@code project.properties}, and each resource as a file at
 * {@code <module id>/<type id>/<resource path>.xml}, the file's bytes being the resource data. A
 * watcher rescans the folder and tells the listeners what was created, modified or deleted.
 */
public class ResourceCollectionManager {
    public static final String SETTINGS_FILE = "project.properties";
    private static final String EXT = ".xml";
    private static final Logger LOG = LoggerFactory.getLogger(ResourceCollectionManager.class);

    protected final Path projectDir;
    protected final String projectName;
    private final List<ResourceCollectionListener> listeners = new CopyOnWriteArrayList<>();
    private RuntimeResourceCollection current;
    private ScheduledExecutorService watcher;

    public ResourceCollectionManager(Path projectDir) {
        this.projectDir = projectDir.toAbsolutePath();
        this.projectName = this.projectDir.getFileName().toString();
        this.current = load();
    }

    public void addListener(ResourceCollectionListener l) {
        listeners.add(l);
    }

    public void removeListener(ResourceCollectionListener l) {
        listeners.remove(l);
    }

    public synchronized List<RuntimeResourceCollection> getResourceCollections() {
        // Lists only the one project in the folder, where the host platform's manager lists every
        // project on the gateway.
        return List.of(current);
    }

    protected synchronized RuntimeResourceCollection getCollection(String name) {
        return current.getName().equals(name) ? current : null;
    }

    protected Properties readSettings() {
        Properties p = new Properties();
        Path f = projectDir.resolve(SETTINGS_FILE);
        if (Files.isRegularFile(f)) {
            try (InputStream in = Files.newInputStream(f)) {
                p.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }

    private RuntimeResourceCollection load() {
        Properties p = readSettings();
        ResourceCollectionManifest manifest = new ResourceCollectionManifest(p.getProperty("title", projectName),
            p.getProperty("description", ""), Boolean.parseBoolean(p.getProperty("enabled", "true")),
            Boolean.parseBoolean(p.getProperty("inheritable", "false")), p.getProperty("parent"));
        Map<ResourcePath, Resource> resources = new HashMap<>();
        if (Files.isDirectory(projectDir)) {
            try (Stream<Path> files = Files.walk(projectDir)) {
                files.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(EXT)).forEach(f -> {
                    Path rel = projectDir.relativize(f);
                    if (rel.getNameCount() < 3) {
                        return;
                    }
                    ResourceType type = new ResourceType(rel.getName(0).toString(), rel.getName(1).toString());
                    String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                    ResourcePath rp = new ResourcePath(type, StringPath.parse(path.substring(0, path.length() - EXT.length())));
                    try {
                        resources.put(rp, Resource.newBuilder().setProjectName(projectName).setResourcePath(rp)
                            .setApplicationScope(1).putData(Files.readAllBytes(f)).build());
                    } catch (IOException e) {
                        LOG.warn("Could not read resource file {}", f, e);
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new RuntimeResourceCollection(projectName, manifest, resources);
    }

    /** The file a resource is kept in. */
    public Path fileOf(ResourcePath rp) {
        ResourceType t = rp.getResourceType();
        return projectDir.resolve(t.moduleId()).resolve(t.typeId()).resolve(rp.getPath() + EXT);
    }

    /** Reads the folder again and tells the listeners what changed since the last read. */
    public void rescan() {
        RuntimeResourceCollection before;
        RuntimeResourceCollection after;
        synchronized (this) {
            before = current;
            after = load();
            current = after;
        }
        List<Resource> created = new ArrayList<>();
        List<Resource> modified = new ArrayList<>();
        List<ResourceId> deleted = new ArrayList<>();
        for (Resource r : after.getResources()) {
            Resource old = before.getResource(r.getResourcePath()).orElse(null);
            if (old == null) {
                created.add(r);
            } else if (!Arrays.equals(bytes(old), bytes(r))) {
                modified.add(r);
            }
        }
        for (Resource r : before.getResources()) {
            if (after.getResource(r.getResourcePath()).isEmpty()) {
                deleted.add(r.getResourceId());
            }
        }
        if (!created.isEmpty() || !modified.isEmpty() || !deleted.isEmpty()) {
            LOG.info("Project '{}': {} created, {} modified, {} deleted", projectName, created.size(), modified.size(),
                deleted.size());
            listeners.forEach(l -> l.collectionChanged(after, created, modified, deleted));
        }
        if (before.isEnabled() != after.isEnabled() || before.isRunnable() != after.isRunnable()) {
            listeners.forEach(l -> l.manifestChanged(after, after.getManifest()));
        }
    }

    protected static byte[] bytes(Resource r) {
        return r.getData().map(b -> b.getBytes()).orElse(new byte[0]);
    }

    /** Starts the project-folder watcher. */
    public synchronized void startWatching(long periodMillis) {
        if (watcher == null) {
            watcher = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "project-folder-watcher");
                t.setDaemon(true);
                return t;
            });
            watcher.scheduleWithFixedDelay(() -> {
                try {
                    rescan();
                } catch (RuntimeException e) {
                    LOG.warn("Project folder scan failed", e);
                }
            }, periodMillis, periodMillis, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void stopWatching() {
        if (watcher != null) {
            watcher.shutdownNow();
            watcher = null;
        }
    }
}
