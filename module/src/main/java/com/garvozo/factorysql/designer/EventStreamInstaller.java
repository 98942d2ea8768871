package com.garvozo.factorysql.designer;

import com.garvozo.eventstream.designer.api.handler.HandlerEditorRegistry;
import com.garvozo.factorysql.designer.eventstream.DatabaseHandlerEditor;
import com.garvozo.ignition.designer.model.DesignerContext;

/**
 * Keeps all references to EventStream designer classes in one place, so they are only touched when
 * the EventStream module is loaded.
 */
public final class EventStreamInstaller {
    /** The handler type id the gateway side registers the database handler under. */
    public static final String DATABASE_HANDLER_TYPE = "com.garvozo.sqlbridge.datasource";

    private EventStreamInstaller() {}

    /**
     * Call only after the EventStream module is known to be present. Registers the database handler's
     * editor with EventStream.
     */
    public static void registerHandler(DesignerContext context) {
        HandlerEditorRegistry.get().register(DATABASE_HANDLER_TYPE, DatabaseHandlerEditor::new);
    }
}
