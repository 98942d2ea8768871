/*
 * Builds tag reference locations that point at a transaction group resource, each factory pairing
 * a project name and resource path with an optional item key and a fixed function label. Factories
 * taking a Group read the project and full path from it, while the others take them as strings.
 * Every factory ends in the private constructor, which wraps them in a ResourceId of the module's
 * resource type.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.config.model.TagReferenceLocation;

import org.jspecify.annotations.Nullable;

public class TransactionGroupTagReferenceLocation extends TagReferenceLocation {

    /**
     * The item name is stored as the location's property, and the function label marks it as a
     * basic group item.
     */
    public static TransactionGroupTagReferenceLocation subscription(Group owner, String itemName) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemName,
            "Basic OPC-Group Item"
        );
    }

    /**
     * Only this factory leaves the property null, so the location names the group resource but no
     * item within it.
     */
    public static TransactionGroupTagReferenceLocation tableAction(String projectName, String resourcePathAsString) {
        return new TransactionGroupTagReferenceLocation(
            projectName,
            resourcePathAsString,
            null,
            "Table Action"
        );
    }

    public static TransactionGroupTagReferenceLocation resetCondition(String projectName, String resourcePathAsString, String itemKey) {
        return new TransactionGroupTagReferenceLocation(
            projectName,
            resourcePathAsString,
            itemKey,
            "Reset Condition"
        );
    }

    public static TransactionGroupTagReferenceLocation expressionItem(Group owner, String itemKey) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemKey,
            "Expression Item"
        );
    }

    public static TransactionGroupTagReferenceLocation handshakeWrite(Group owner, String itemKey) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemKey,
            "Handshake Write"
        );
    }

    public static TransactionGroupTagReferenceLocation triggerItem(Group owner, String itemKey) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemKey,
            "Trigger Item"
        );
    }

    /**
     * Function and property may be null; they are set on the builder after the ResourceId is
     * formed from the project, the module resource type and the path string.
     */
    private TransactionGroupTagReferenceLocation(
        String projectName,
        String resourcePathAsString,
        @Nullable String propertyKey,
        @Nullable String function
    ) {
        super(builder(new ResourceId(
                projectName,
                ModuleMeta.RESOURCE_TYPE,
                resourcePathAsString
            ))
            .setFunction(function)
            .setProperty(propertyKey)
        );
    }
}
