/*
 * Holds a project's group configurations in insertion order; getGroups returns the live list
 * itself.
 */
package com.garvozo.factorysql.common.config;

import java.util.ArrayList;
import java.util.List;

public class ProjectConfig extends BasicConfigObject {
   final List<GroupConfig> groups = new ArrayList();

   public void addGroup(GroupConfig config) {
      this.groups.add(config);
   }

   public List<GroupConfig> getGroups() {
      return this.groups;
   }
}
