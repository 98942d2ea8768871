// Stand-in for the host platform's project storage: a project folder whose resources are files.
package com.garvozo.ignition.designer.host;

import com.garvozo.ignition.common.StringPath;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.designer.project.DesignableProject;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The layout the gateway stand-in reads too: {@code <folder>/<module id>/<type id>/<path>.xml}
 * holds a resource's data, and a directory below the type folder is a folder resource. The
 * project is named after the folder.
 */
public class ProjectFolder {
    static final String EXT = ".xml";
    private final Path dir;

    public ProjectFolder(Path dir) {
        this.dir = dir.toAbsolutePath();
    }

    public Path getDir() {
        return dir;
    }

    public String getProjectName() {
        return dir.getFileName().toString();
    }

    public DesignableProject load() throws IOException {
        DesignableProject project = new DesignableProject(getProjectName());
        if (!Files.isDirectory(dir)) {
            return project;
        }
        List<Path> all;
        try (Stream<Path> s = Files.walk(dir)) {
            all = s.sorted().toList();
        }
        for (Path f : all) {
            Path rel = dir.relativize(f);
            if (rel.getNameCount() < 3) {
                continue;
            }
            ResourceType type = new ResourceType(rel.getName(0).toString(), rel.getName(1).toString());
            String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
            boolean folder = Files.isDirectory(f);
            if (!folder && !path.endsWith(EXT)) {
                continue;
            }
            ResourcePath rp = new ResourcePath(type, StringPath.parse(folder ? path : path.substring(0, path.length() - EXT.length())));
            Resource.Builder b = Resource.newBuilder().setProjectName(project.getName()).setResourcePath(rp)
                    .setApplicationScope(1).setFolder(folder);
            if (!folder) {
                b.putData(Files.readAllBytes(f));
            }
            project.load(b.build());
        }
        return project;
    }

    /** The file (or, for a folder, the directory) a resource is kept in. */
    public Path fileOf(ResourcePath rp, boolean folder) {
        ResourceType t = rp.getResourceType();
        Path typeDir = dir.resolve(t.moduleId()).resolve(t.typeId());
        return folder ? typeDir.resolve(rp.getPath().toString()) : typeDir.resolve(rp.getPath() + EXT);
    }

    /** Writes the resources changed since the last save and removes the deleted ones. */
    public void save(DesignableProject project) throws IOException {
        List<Set<ResourcePath>> changes = project.takeChanges();
        for (ResourcePath p : changes.get(1)) {
            Files.deleteIfExists(fileOf(p, false));
            Path d = fileOf(p, true);
            if (Files.isDirectory(d)) {
                try (Stream<Path> s = Files.walk(d)) {
                    for (Path x : s.sorted(Comparator.reverseOrder()).toList()) {
                        Files.delete(x);
                    }
                }
            }
        }
        for (ResourcePath p : changes.get(0)) {
            Resource r = project.getResource(p).orElse(null);
            if (r == null) {
                continue;
            }
            if (r.isFolder()) {
                Files.createDirectories(fileOf(p, true));
            } else {
                Path f = fileOf(p, false);
                Files.createDirectories(f.getParent());
                Files.write(f, r.getData().map(d -> d.getBytes()).orElse(new byte[0]));
            }
        }
    }
}
