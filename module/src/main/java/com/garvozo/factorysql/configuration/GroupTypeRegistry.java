/*
 * Creates transaction groups from their configuration by mapping a type key to a group class. The
 * static map is filled once when the class loads and is shared by the single lazily created
 * registry. `createInstance` lowercases the configuration's type key, finds the class, and builds
 * the group reflectively from the configured path and name plus the resource id. It then applies
 * the configured properties to the new group.
 */
package com.garvozo.factorysql.configuration;

import com.garvozo.factorysql.common.config.GroupConfig;
import com.garvozo.factorysql.groups.Group;
import com.garvozo.factorysql.groups.blockgroup.BlockGroup;
import com.garvozo.factorysql.groups.historicalgroup.HistoricalGroup;
import com.garvozo.factorysql.groups.standardgroup.StandardGroup;
import com.garvozo.factorysql.groups.storedprocgroup.StoredProcGroup;
import com.garvozo.ignition.common.resourcecollection.ResourceId;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class GroupTypeRegistry
{

    private static GroupTypeRegistry instance;
    /**
     * Keys are lowercase, because lookups lowercase the configured key before matching.
     */
    private static Map<String, Class<? extends Group>> typeMap;

    /**
     * Initial type mappings.
     */
    static
    {
        typeMap = new HashMap<>();
        typeMap.put("standard", StandardGroup.class);
        typeMap.put("storedprocedure", StoredProcGroup.class);
        typeMap.put("block", BlockGroup.class);
        typeMap.put("historical", HistoricalGroup.class);
    }

    private GroupTypeRegistry()
    {
    }

    public static synchronized GroupTypeRegistry getInstance()
    {
        // The method is synchronized, so concurrent first calls still create only one registry.
        if(instance == null)
        {
            instance = new GroupTypeRegistry();
        }
        return instance;
    }

    /**
     * Creates a new group with the settings from the passed configuration
     *
     * @param resId The resource id of the group
     * @param cfg The configuration to use for settings
     * @return The instantiated Group
     */
    public Group createInstance(ResourceId resId, GroupConfig cfg)
            throws Exception
    {
        // Lowercasing lets a key such as "Standard" or "BLOCK" match the stored "standard" or
        // "block".
        Class<? extends Group> type = typeMap.get(cfg.getTypeKey().toLowerCase());
        if(type == null)
        {
            // An unknown type key fails here, before any reflection is done.
            throw new Exception("Group type does not exist for configuration"
                    + ".");
        }
        // `getConstructor` finds only public constructors, so each mapped group class needs a
        // public (String, String, ResourceId) constructor.
        Constructor<? extends Group> ctor = type.getConstructor(String.class, String.class, ResourceId.class);


        // Arguments are passed in the order path, name, resource id, matching the constructor
        // signature looked up above.
        Group newGrp = (ctor != null) ? (ctor.newInstance(cfg.getPath(), cfg.getName(), resId)) : type.newInstance();

        // Settings are applied after construction, so the constructor cannot see them.
        newGrp.setSettings(cfg.getProperties());

        return newGrp;
    }

}
