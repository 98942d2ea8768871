/*
 * Defines a persisted settings record for a SQLTags provider profile, holding the datasource
 * reference plus driver, polling and browsing options, each with a default. The static field
 * descriptors are registered against META when the class loads. The two Category objects group
 * those fields into form sections, and the static block hides the profile key fields from
 * generated forms. Typed getters read the stored values through the PersistentRecord accessors.
 */
package com.garvozo.factorysql.extensions.sqltags;

import com.garvozo.ignition.gateway.datasource.records.DatasourceRecord;
import com.garvozo.ignition.gateway.localdb.persistence.BooleanField;
import com.garvozo.ignition.gateway.localdb.persistence.Category;
import com.garvozo.ignition.gateway.localdb.persistence.IntField;
import com.garvozo.ignition.gateway.localdb.persistence.LongField;
import com.garvozo.ignition.gateway.localdb.persistence.PersistentRecord;
import com.garvozo.ignition.gateway.localdb.persistence.RecordMeta;
import com.garvozo.ignition.gateway.localdb.persistence.ReferenceField;
import com.garvozo.ignition.gateway.localdb.persistence.StringField;
import com.garvozo.ignition.gateway.sqltags.config.SQLTagProviderRecord;

import simpleorm.dataset.SFieldFlags;

/**
 * Driver settings for a datasource-driven SQLTags tag provider: the datasource, driver name, polling and browsing
 * options.
 */
public class DatasourceDriverSettingsRecord extends PersistentRecord {
    /** The schema for a DatasourceDriverSettingsRecord object. */
    public static final RecordMeta<DatasourceDriverSettingsRecord> META =
        new RecordMeta<DatasourceDriverSettingsRecord>(DatasourceDriverSettingsRecord.class, "DatasourceDrivingSQLTSettings");

    /* ********* Foreign Keys ********** */
    public static final LongField ProfileId = new LongField(META, "ProfileId", SFieldFlags.SPRIMARY_KEY);
    /**
     * The Profile reference uses ProfileId as its key column, so the primary key is also the link
     * to the provider record, giving at most one settings row per provider.
     */
    public static final ReferenceField<SQLTagProviderRecord> Profile = new ReferenceField<SQLTagProviderRecord>(META, SQLTagProviderRecord.META, "Profile", ProfileId);

    public static final LongField DatasourceId = new LongField(META, "DatasourceId", SFieldFlags.SMANDATORY);
    /**
     * Both the id column and the reference object carry the mandatory flag, so the datasource is
     * required on the id and on the reference used by the form.
     */
    public static final ReferenceField<DatasourceRecord> Datasource = (ReferenceField<DatasourceRecord>) new ReferenceField<DatasourceRecord>(META, DatasourceRecord.META, "Datasource", DatasourceId).addFlag(SFieldFlags.SMANDATORY);
    
    public static final StringField DriverName = new StringField(META, "DriverName").setDefault("ignition");
    /**
     * The stored column name is "STConfigPoll" rather than the field name, and getPollRate reads
     * it.
     */
    public static final IntField ConfigPoll = new IntField(META, "STConfigPoll").setDefault(1000);
    public static final IntField PollOverlap = new IntField(META, "PollOverlap").setDefault(1000);

    public static final BooleanField BrowsingEnabled = new BooleanField(META, "BrowsingEnabled").setDefault(false);
    public static final IntField BrowsePort = new IntField(META, "BrowsePort").setDefault(5500);
    public static final StringField BrowseAddress = new StringField(META, "BrowseAddress").setDefault("localhost");

    /**
     * The sections hold only the visible fields: ProfileId and Profile are in neither category,
     * which matches the static block that hides them.
     */
    final static Category Execution = new Category("DatasourceDriverSettingsRecord.Category.Execution", 20).include(DriverName, ConfigPoll, PollOverlap, Datasource);
    final static Category BrowseProps = new Category("DatasourceDriverSettingsRecord.Category.Browsing", 30).include(BrowsingEnabled, BrowsePort, BrowseAddress);
    
    static {
        // Hide these fields from the auto-generated forms.
        ProfileId.getFormMeta().setVisible(false);
        Profile.getFormMeta().setVisible(false);
    }

    @Override
    public RecordMeta<?> getMeta() {
        return META;
    }

    public String getDriverName() {
        return getString(DriverName);
    }

    /**
     * Reads the ConfigPoll field even though the method is named for the poll rate.
     */
    public int getPollRate() {
        return getInt(ConfigPoll);
    }
    
    public int getPollOverlap() {
        return getInt(PollOverlap);
    }

    public boolean getBrowseEnabled() { return getBoolean(BrowsingEnabled); }

    public int getBrowsePort() { return getInt(BrowsePort); }

    public String getBrowseAddress() { return getString(BrowseAddress); }
}
