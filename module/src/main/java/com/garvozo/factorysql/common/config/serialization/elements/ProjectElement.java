package com.garvozo.factorysql.common.config.serialization.elements;

import com.garvozo.factorysql.common.config.ProjectConfig;

/**
 * Processes a parsed project element into a project config holding its groups.
 *
 */
public class ProjectElement extends AbstractProjectElement<ProjectConfig> {

    public static final String ELEM_ID = "";

    @Override
    public ProjectConfig createConfigObject() {
        // A plain project config. Groups arrive through the inherited addChild, including those of
        // nested projects.
        return new ProjectConfig();
    }
}
