/*
 * Gateway script functions under system.groups that import groups from a legacy XML file into a
 * project and delete groups by path. Imports read the file through LegacyConfigurationManager and
 * build one resource per group, with its configuration serialized to gzipped XML. Create or modify
 * operations then go to the project manager in one push. Deletions collect a delete operation for
 * each path that exists and push them together. getOrCreateProject creates a missing project
 * before returning it.
 */
package com.garvozo.factorysql.scripting;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.factorysql.common.config.ConfigurationManager;
import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.legacy.LegacyConfigurationManager;
import com.garvozo.factorysql.common.scripting.GroupScriptingUtilities;
import com.garvozo.ignition.common.BundleUtil;
import com.garvozo.ignition.common.project.ChangeOperation;
import com.garvozo.ignition.common.resourcecollection.RuntimeResourceCollection;
import com.garvozo.ignition.common.resourcecollection.ResourceCollectionManifest;
import com.garvozo.ignition.common.project.ProjectNotFoundException;
import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.script.builtin.PythonBuiltinLib;
import com.garvozo.ignition.common.script.hints.ScriptArg;
import com.garvozo.ignition.common.script.hints.ScriptFunction;
import com.garvozo.ignition.common.util.LoggerEx;
import com.garvozo.ignition.common.xmlserialization.serialization.XMLSerializer;
import com.garvozo.ignition.gateway.model.GatewayContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Gateway scripting functions for importing and removing SQL Bridge group resources.
 */
@PythonBuiltinLib(mountPath="system.groups", scope="G")
public class GroupScriptingUtilsGW implements GroupScriptingUtilities {

	static {
		// Registers this class's resource bundle under its simple name, loaded from the class name
		// with dots turned into slashes; the docBundlePrefix values on the script functions use
		// the same name.
		BundleUtil.get().addBundle(
				GroupScriptingUtilsGW.class.getSimpleName(),
				GroupScriptingUtilsGW.class.getClassLoader(),
				GroupScriptingUtilsGW.class.getName().replace('.', '/')
		);
	}

	GatewayContext context;
	LoggerEx log;
	
	public GroupScriptingUtilsGW(GatewayContext context) {
		this.context = context;
		this.log = LoggerEx.newBuilder().build("sqlbridge.Scripting");
	}
	
	
	/**
	 * Load a legacy XML project configuration and add the included groups to the specified project.
	 * @param filePath filesystem path to the XML file
	 * @param projectName the project to import into. If the project doesn't exist, it will be created.
	 * @param mode the collision handling mode: 0 overwrites existing groups of the same path, 2 removes all existing groups before importing, any other value leaves existing groups untouched.
	 */
	@ScriptFunction(docBundlePrefix="GroupScriptingUtilsGW")
	public void loadFromFile(@ScriptArg("projectName") String projectName, @ScriptArg("filePath") String filePath, @ScriptArg("mode") int mode) throws Exception {
		ConfigurationManager cfgMgr = new LegacyConfigurationManager(filePath);
		ProjectConfig proj = cfgMgr.loadFullConfiguration();
		// The project is looked up or created before the null check, so even a file that yields no
		// configuration leaves the project in place.
		RuntimeResourceCollection igProj = getOrCreateProject(projectName);
		if (proj == null) return;
		
		List<GroupConfig> groups = proj.getGroups();
		
		if (mode == 2) { // "replace all": every existing group in the project is removed before the import
			List<Resource> prevGroups = new ArrayList<Resource>(igProj.getResourcesOfType(ModuleMeta.RESOURCE_TYPE));
			if (!prevGroups.isEmpty()) {
				log.debugf("Due to collision mode of \"replace all\", %d groups will be removed, and %d new groups will be added.", prevGroups.size(), groups == null ? 0 : groups.size());
				List<ChangeOperation> changes = new ArrayList<ChangeOperation>();
				for (Resource pr:prevGroups) {
					changes.add(ChangeOperation.newDeleteOp(pr.getResourceSignature()));
				}
				// The deletes are pushed on their own and the project is re-read, so the loop
				// below finds no old groups and every group becomes a create.
				context.getProjectManager().push(changes);
				igProj = getOrCreateProject(projectName);
			}
		}
		
		List<ChangeOperation> changes = new ArrayList<ChangeOperation>();
		// A null group list skips the loop, leaving nothing to push.
		for (int i = 0; groups != null && i < groups.size(); i++) {
			GroupConfig gc =  groups.get(i);
			// The path is the group's folder path under the module resource type, with the group
			// name as the last element.
			ResourcePath rp = new ResourcePath(ModuleMeta.RESOURCE_TYPE, gc.getPath()).getChild(gc.getName());
			Resource pr = Resource.newBuilder().setProjectName(projectName).setResourcePath(rp).setApplicationScope(1).putData(serialize(gc)).build();
			Optional<Resource> cur = igProj.getResource(rp);
			// In mode 0 an existing group is modified using its current resource signature; in any
			// other mode it is only logged and left alone.
			if (cur.isPresent()) {
				if (mode == 0) { // overwrite
					log.debugf("Group '%s' already present, will replace due to import mode of 'overwrite'.", rp);
					changes.add(ChangeOperation.newModifyOp(pr, cur.get().getResourceSignature()));
				}
				else {
					log.debugf("Group '%s\\%s' already present, will not replace due to import mode of 'ignore'.", gc.getPath(), gc.getName());
				}
			}
			else {
				changes.add(ChangeOperation.newCreateOp(pr));
			}
		}
		
		// All creates and modifies go in one push; nothing is pushed when every group was skipped.
		if (!changes.isEmpty()) {
			context.getProjectManager().push(changes);
		}
	}
	
	
	protected RuntimeResourceCollection getOrCreateProject(String name) throws Exception {
		try {
			// A missing project surfaces as ProjectNotFoundException, which the catch turns into a
			// create followed by a second lookup through this same method.
			return ((RuntimeResourceCollection)this.context.getProjectManager().getProject(name).orElseThrow(()->{ return new ProjectNotFoundException(name); })).validateOrThrow();
		}
		catch(ProjectNotFoundException ex) {
			log.debugf("Project '%s' does not exist, will be created.", name);
			this.context.getProjectManager().createProject(name, new ResourceCollectionManifest("", "", true, false, null), Collections.emptyList()); 
			return getOrCreateProject(name);
		}
	}
	
	
	/**
	 * Remove the specified group resources from the given project. 
	 * @param projectName the project to remove from
	 * @param paths a collection of group resource paths "group/path/groupname" (e.g. "TestGroups/Example_One")
	 * @throws Exception
	 */
	@ScriptFunction(docBundlePrefix="GroupScriptingUtilsGW")
	public void removeGroups(@ScriptArg("projectName") String projectName, @ScriptArg("paths") Collection<String> paths) throws Exception {
		// A null, empty or whitespace-only project name is rejected before any lookup.
		if (StringUtils.isBlank(projectName)) throw new IllegalArgumentException("empty project name");
		RuntimeResourceCollection project = ((RuntimeResourceCollection)this.context.getProjectManager().getProject(projectName, 1)
				.orElseThrow(() -> { return new ProjectNotFoundException(projectName); }))
				.validateOrThrow();
		
		log.debugf("Attempting to delete %d groups from project '%s'. Groups: %s", paths.size(), projectName, paths.toString());
		
		List<ChangeOperation> ops = new ArrayList<ChangeOperation>();
		// Paths with no matching resource are skipped silently, so the final log counts only the
		// groups actually found and deleted.
		for (String p:paths) {
			ResourcePath rp = new ResourcePath(ModuleMeta.RESOURCE_TYPE, p);
			project.getResource(rp).ifPresent((pr) -> {
				ops.add(ChangeOperation.newDeleteOp(pr.getResourceSignature()));
			});
		}
		
		if (!ops.isEmpty()) {
			this.context.getProjectManager().push(ops);
		}
		
		log.debugf("Successfully deleted %d groups.", ops.size());
	}
	
	
	private static byte[] serialize(Object resource) throws Exception  {
		byte[] data;
		// Byte arrays pass through unchanged; anything else goes through XMLSerializer with its
		// default class name map, then gzip.
		if (resource instanceof byte[]) {
			data = (byte[])resource;
		}
		else {
			XMLSerializer s = new XMLSerializer();
			s.getClassNameMap().addDefaults();
			s.addObject(resource);
			data = s.serializeXMLAndGZip();
		}
		return data;
	}
}
