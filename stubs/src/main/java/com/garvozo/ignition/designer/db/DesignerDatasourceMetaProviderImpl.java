// Stand-in for the host platform's designer datasource meta provider impl.
package com.garvozo.ignition.designer.db;

public class DesignerDatasourceMetaProviderImpl implements com.garvozo.ignition.common.db.schema.DatasourceMetaProvider {
}
