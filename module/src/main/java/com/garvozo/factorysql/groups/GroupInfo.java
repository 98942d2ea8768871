/*
 * Bundles a group with its resource id and type key.
 */
package com.garvozo.factorysql.groups;

import com.garvozo.ignition.common.resourcecollection.ResourceId;

public record GroupInfo(
    Group group,
    ResourceId resourceId,
    String typeKey
) {}
