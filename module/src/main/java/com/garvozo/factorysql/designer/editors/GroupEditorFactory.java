/*
 * Declares one hook that supplies extra views for a general settings page.
 */
package com.garvozo.factorysql.designer.editors;

import com.garvozo.factorysql.designer.model.ConfigView;

import java.util.List;

public interface GroupEditorFactory {
    List<ConfigView> createAdditionalGeneralPanels();
}
