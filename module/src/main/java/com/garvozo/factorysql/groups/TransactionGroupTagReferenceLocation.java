/*
 * Builds tag reference locations that point at a transaction group resource and label which part
 * of the group refers to the tag. Each static factory fixes a function label and passes the
 * project, group path and item name to the single private constructor. The constructor wraps the
 * project and path in a ResourceId of the module's resource type.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.factorysql.common.ModuleMeta;
import com.garvozo.ignition.common.resourcecollection.ResourceId;
import com.garvozo.ignition.common.tags.config.model.TagReferenceLocation;

import org.jetbrains.annotations.Nullable;

public class TransactionGroupTagReferenceLocation extends TagReferenceLocation {

    /**
     * The project and path come from the owning group, and itemName becomes the reference's
     * property.
     */
    public static TransactionGroupTagReferenceLocation subscription(Group owner, String itemName) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemName,
            "Basic OPC-Group Item");
    }

    /**
     * Table actions have no item, so the property is passed as null.
     */
    public static TransactionGroupTagReferenceLocation tableAction(String project, String fullPath) {
        return new TransactionGroupTagReferenceLocation(project, fullPath, null, "Table Action");
    }

    /**
     * Unlike the Group-based factories, this one takes the project and full path directly.
     */
    public static TransactionGroupTagReferenceLocation resetCondition(String project, String fullPath, String item) {
        return new TransactionGroupTagReferenceLocation(project, fullPath, item, "Reset Condition");
    }

    public static TransactionGroupTagReferenceLocation expressionItem(Group owner, String itemName) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemName,
            "Expression Item");
    }

    public static TransactionGroupTagReferenceLocation handshakeWrite(Group owner, String itemName) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemName,
            "Handshake Write");
    }

    public static TransactionGroupTagReferenceLocation triggerItem(Group owner, String itemName) {
        return new TransactionGroupTagReferenceLocation(
            owner.getProjectName(),
            owner.getFullPath(),
            itemName,
            "Trigger Item");
    }

    /**
     * resource is the group's full path. prop and function may be null, because tableAction passes
     * a null prop.
     */
    private TransactionGroupTagReferenceLocation(
        String project,
        String resource,
        @Nullable String prop,
        @Nullable String function
    ) {
        // The label is passed to setFunction and the item name to setProperty on the builder for
        // this resource id.
        super(builder(new ResourceId(project, ModuleMeta.RESOURCE_TYPE, resource))
            .setFunction(function)
            .setProperty(prop));
    }
}
