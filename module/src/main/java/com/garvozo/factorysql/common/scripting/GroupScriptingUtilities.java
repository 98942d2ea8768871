/*
 * Declares scripting operations that load a project's groups from a file or remove groups by name
 * path.
 */
package com.garvozo.factorysql.common.scripting;

import java.util.Collection;

public interface GroupScriptingUtilities {
    public void loadFromFile( String projectName, String fileName, int loadMode ) throws Exception;

    public void removeGroups( String projectName, Collection<String> groupNamePaths ) throws Exception;
}
