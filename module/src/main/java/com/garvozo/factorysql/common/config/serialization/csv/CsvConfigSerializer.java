package com.garvozo.factorysql.common.config.serialization.csv;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.common.config.ProjectConfig;
import com.garvozo.factorysql.common.config.serialization.csv.entities.ActionItemEntity;
import com.garvozo.factorysql.common.config.serialization.csv.entities.OpcItemEntity;
import com.garvozo.factorysql.common.config.serialization.csv.entities.StandardGroupEntity;
import com.garvozo.factorysql.common.config.serialization.elements.GroupElement;
import com.garvozo.ignition.common.util.csv.CSVReader;
import com.garvozo.ignition.common.xmlserialization.simple.ImportFormatException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Reads and writes the old CSV config file format.
 */
public class CsvConfigSerializer {
    /**
     * Maps CSV identifiers with their CsvEntity class, for processing
     */
    private static Map<String, Class<? extends CsvEntity>> entityTypes = new HashMap<String, Class<? extends CsvEntity>>();
	Logger log;

    // add the types to the map
    static {
        // Keys include the surrounding # marks and are lowercase, because readEntity lowercases
        // the first token before the lookup, so "#GROUP#" and "#group#" both match.
        entityTypes.put("#group#", StandardGroupEntity.class);
        entityTypes.put("#item#", OpcItemEntity.class);
        entityTypes.put("#actionitem#", ActionItemEntity.class);
    }

    /**
     * The file version defaults to 7 when no "##VERSION n##" line is read. Every entity read after
     * a version line is parsed with that line's value.
     */
    private int version = 7;

    public CsvConfigSerializer() {
    	log = LogManager.getLogger("sqlbridge.CSVConfigSerializer");
    }

    protected Logger getLogger() {
    	return log;
    }

    protected int getVersion() { return version; }

    protected void setVersion(int value) {
        this.version = value;
        getLogger().info(String.format("CSV file version set to %d", value));
    }

    /**
     * Writes a ProjectConfig to the specified file.
     *
     * @param fileName
     *            the file name
     * @param project
     *            the ProjectConfig to write
     * @throws Exception
     *             if there is an error writing the file
     */
    public void serializeToFile(String fileName, ProjectConfig project)
            throws Exception {
        CsvWriter writer = null;

        try {
            List<GroupConfig> groups = project.getGroups();
            writer = new CsvWriter(new BufferedWriter(new FileWriter(fileName)));

            CsvEntity ce;

            for (GroupConfig gc: groups) {
                // getEntityForGroup returns null here, so no group is written unless a subclass
                // overrides it. The file is still created, or truncated if it exists.
                ce = getEntityForGroup(gc);
                if (ce != null) {
                    ce.write(writer, gc);
                }
            }
            writer.close();
            writer = null;
        }
        finally {
            try {
                // Close failures are swallowed so that they can't replace an exception thrown
                // while writing.
                if (writer != null) writer.close();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Reads an old-format CSV file into a new ProjectConfig.
     *
     * @param fileLocation
     *            the full path of the file to import
     * @return the imported ProjectConfig
     * @throws Exception
     *             if there is an error reading the file
     */
    public ProjectConfig deserializeFile(String fileLocation) throws Exception {
        // begin with an empty ProjectConfig
        ProjectConfig retVal = new ProjectConfig();

        // get a CSVReader from the filename passed in
        BufferedReader in = new BufferedReader(new FileReader(
                fileLocation));
        CSVReader reader = new CSVReader(in);

        // read in each line of the CSV file
        String[] tokens = null;

        // for keeping track of the current context
        CsvEntity curEntity = null;
        // The group and item are held open, not added at once. An item is attached to its group,
        // and a group to the project, only when the next sibling or the end of the file closes it.
        CsvEntity group = null;

        CsvEntity item = null;

        // loop thru lines in the input file
        try {
        while ((tokens = reader.readNext()) != null) {
            // get the next read entity
            curEntity = readEntity(tokens);

            // Version lines, "##" comment rows, unknown entity types and blank first tokens
            // produce no entity and are skipped.
            if (curEntity == null)
                continue;

            // set that entity as the parent group/ item based on its depth
            switch (curEntity.getContextDepth()) {
            // A new group closes the previous one. That group's open item must be attached before
            // the group is added to the project.
            case CsvEntity.DEPTH_GROUP:
                // a following group
                // if we have a current group, we just finished it
                if (group != null) {
                    // if we have a current item...
                    if (item != null) {
                        group.addChild(item);
                        item = null;
                    }
                    // This cast assumes a group entity's element value is a GroupConfig.
                    retVal.addGroup((GroupConfig) group.getElement().getValue());
                }

                group = curEntity;
                break;
            case CsvEntity.DEPTH_ITEM:
                if (group == null) {
                    throw new ImportFormatException(
                            "Found an item element without a parent group.");
                }
                // an item entity
                // if we have a current item, we just finished it
                if (item != null) {
                    group.addChild(item);
                }
                // Sub-items that follow attach to this item until the next item or group line.
                item = curEntity;
                break;
            case CsvEntity.DEPTH_SUBITEM:
                // Item is reset to null when a new group starts, so a sub-item directly after a
                // group line is also rejected.
                if (item == null) {
                    throw new ImportFormatException(
                            "Found a sub-item element without a parent item.");
                }
                // any sub-item entity goes to the current item
                item.addChild(curEntity);
                // An entity with any depth other than 0, 1 or 2 is silently ignored.
                break;
            }
        }
        }
        finally {
            in.close();
        }

        // don't forget the last group
        if (group != null) {
            // Same flush as for a following group. Without it the last item and group would be
            // lost.
            if (item != null) {
                group.addChild(item);
                // don't really need to set this to null, but it doesn't hurt.
                item = null;
            }

            retVal.addGroup((GroupConfig) group.getElement().getValue());
        }

        return retVal;
    }

    /**
     * "Collapse" the given stack down past the given depth.
     */
    protected GroupElement collapseStack(Stack<CsvEntity> contextStack,
            CsvEntity lastContext, int depth) throws Exception {
        // to get here, lastContext must be a child of the context at the top of
        // the stack. We then pop the top context off the stack and add
        // lastContext as a child of it. This continues until we hit the base of
        // the stack.
        CsvEntity temp = contextStack.isEmpty() ? null : contextStack.peek();
        // Stops at the first entity whose depth differs from depth, or when the stack is empty.
        while (temp != null && (temp.getContextDepth() == depth)) {
            temp.addChild(lastContext);
            lastContext = temp;
            contextStack.pop();
            temp = contextStack.isEmpty() ? null : contextStack.peek();
        }

        // lastContext now holds the completed context
        return (GroupElement) lastContext.getElement();
    }

    /**
     * Returns the CsvEntity represented by the given array of tokens. Null
     * if the token array doesn't represent a known entity. A version line
     * sets the file version instead.
     */
    protected CsvEntity readEntity(String[] tokens)
            throws Exception {
        CsvEntity retVal = null;

        // A single leading # marks an entity row. Rows starting with ## are a version line or a
        // comment.
        if (isElement(tokens)) {
            try {
                Class<? extends CsvEntity> type = entityTypes.get(tokens[0].toLowerCase());
                if (type != null) {
                    retVal = type.newInstance();
                    retVal.readObject(version, tokens, 1);
                }
                else {
                    // An unknown entity type is only logged, and the row is skipped.
                    getLogger().warn(String.format("Entity type not found for CSV token '%s'", tokens[0]));
                }
            }
            catch (Exception ex) {
                // Read errors are logged rather than rethrown, and the row is skipped, so one bad
                // row doesn't abort the whole import.
                getLogger().error("Error reading entity.", ex);
                retVal = null;
            }
        }
        else if (tokens != null && tokens[0].toLowerCase().startsWith("##version")) {
            // parse version
            int endNdx = tokens[0].indexOf("#", 9);
            // indexOf returns -1 when there is no closing #. Because the search starts at 9, any
            // hit is at least 9. For example, "##VERSION 7##" gives endNdx 11, and substring(9,
            // 11) is " 7", which trims to 7.
            if (endNdx > 0) {
                try {
                    setVersion(Integer.parseInt(tokens[0].substring(9, endNdx).trim()));
                }
                catch (Exception ex) {
                    throw new ImportFormatException("File version line was incorrect. Error: " + ex.getMessage());
                }
            }
            else {
                throw new ImportFormatException("File version line was incorrect. Expected: ##VERSION ?##");
            }
        }

        return retVal;
    }

    /**
     * Returns true if the given tokens represent an element;
     * e.g. the first token starts with a single #.
     * @param tokens tokens to test
     * @return true or false
     */
    protected boolean isElement(String[] tokens) {
        // Null and empty token arrays are not elements.
        return tokens != null && tokens.length > 0 && tokens[0].startsWith("#") && !tokens[0].startsWith("##");
    }

    /**
     * Subclasses return the entity used to write a group. Null means the group is skipped on
     * write.
     */
    protected CsvEntity getEntityForGroup(GroupConfig group) {
        // no group types are written yet
        return null;
    }

    public static void main(String[] args) {
        BasicConfigurator.configure();

        CsvConfigSerializer s = new CsvConfigSerializer();
        try {

            s.deserializeFile("c:\\development\\playground\\FSQLCSV\\single_group.csv");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
