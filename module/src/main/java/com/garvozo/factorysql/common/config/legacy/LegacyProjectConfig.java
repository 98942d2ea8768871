/*
 * Extends the project configuration with a list of data connection names and a map of named
 * settings groups, both stored by reference as passed to the setters.
 */
package com.garvozo.factorysql.common.config.legacy;

import com.garvozo.factorysql.common.config.ConfigObject;
import com.garvozo.factorysql.common.config.ProjectConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LegacyProjectConfig extends ProjectConfig {
   private List<String> dataConnections = new ArrayList();
   private Map<String, ConfigObject> settingsGroups;

   public List<String> getDataConnections() {
      return this.dataConnections;
   }

   public void setDataConnections(List<String> dataConnections) {
      this.dataConnections = dataConnections;
   }

   public Map<String, ConfigObject> getSettingsGroups() {
      // Never returns null: an unset map reads as an empty, unmodifiable map.
      return (Map)(this.settingsGroups == null ? Collections.emptyMap() : this.settingsGroups);
   }

   public void setSettingsGroups(Map<String, ConfigObject> value) {
      this.settingsGroups = value;
   }
}
