/*
 * Loads a full project configuration from one file path given at construction, choosing the XML
 * deserializer or the CSV serializer's reader by file extension. A null or empty path, or any
 * other extension, throws IllegalArgumentException.
 */
package com.garvozo.factorysql.common.config.legacy;

import com.garvozo.factorysql.common.config.ConfigurationManager;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.serialization.XmlConfigDeserializer;
import com.garvozo.factorysql.common.config.serialization.csv.CsvConfigSerializer;

import java.io.File;

public class LegacyConfigurationManager implements ConfigurationManager {
   private String fileLocation;

   public LegacyConfigurationManager(String fileLocation) {
      this.fileLocation = fileLocation;
   }

   public ProjectConfig loadFullConfiguration() throws Exception {
      if (this.fileLocation != null && !this.fileLocation.equals("")) {
         // The extension test ignores case and surrounding whitespace, but the untrimmed path is
         // the one opened, e.g. "Config.XML" is read as XML.
         String fileClean = this.fileLocation.toLowerCase().trim();
         if (fileClean.endsWith(".xml")) {
            return (new XmlConfigDeserializer()).parseFile(new File(this.fileLocation));
         } else if (fileClean.endsWith(".csv")) {
            CsvConfigSerializer deserializer = new CsvConfigSerializer();
            return deserializer.deserializeFile(this.fileLocation);
         } else {
            throw new IllegalArgumentException("Invalid file format specified.");
         }
      } else {
         throw new IllegalArgumentException("File location not specified.");
      }
   }
}
