/*
 * Maps WiFiGroup to the WI_FI_GROUP table with greenDAO. Scalar fields get their own columns,
 * while the device list, countdown, timer array and mode array each become a text column through a
 * converter on save and turn back into objects on load. Writing goes through bindValues and
 * reading through readEntity and readKey. After an insert, greenDAO calls updateKeyAfterInsert so
 * the entity carries its new row id. The Properties ordinals, the CREATE TABLE column order, the
 * bind indices and the cursor offsets must all agree: column n is bound at n+1 and read at
 * offset+n.
 */
package com.galderio.wifi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galderio.greendao.DaoSession;
import com.galderio.wifi.utils.CounterDownInfoConverter;
import com.galderio.wifi.utils.ModeStatusArrayConverter;
import com.galderio.wifi.utils.StringListConvert;
import com.galderio.wifi.utils.TimerInfoArrayConverter;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WI_FI_GROUP".
 */
public class WiFiGroupDao extends AbstractDao<WiFiGroup, Long> {

    public static final String TABLENAME = "WI_FI_GROUP";

    /**
     * Properties of entity WiFiGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is marked as the primary key and mapped to the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CurrentMode = new Property(2, int.class, "currentMode", false, "CURRENT_MODE");
        /**
         * Declared as String because the column holds the converter's text, not the List itself.
         */
        public final static Property Devices = new Property(3, String.class, "devices", false, "DEVICES");
        public final static Property MCounterDownInfo = new Property(4, String.class, "mCounterDownInfo", false, "M_COUNTER_DOWN_INFO");
        public final static Property MTimerInfos = new Property(5, String.class, "mTimerInfos", false, "M_TIMER_INFOS");
        public final static Property MModeStatus = new Property(6, String.class, "mModeStatus", false, "M_MODE_STATUS");
    }

    /**
     * One converter per complex field, kept for the DAO's lifetime and used both when binding and
     * when reading.
     */
    private final StringListConvert devicesConverter = new StringListConvert();
    private final CounterDownInfoConverter mCounterDownInfoConverter = new CounterDownInfoConverter();
    private final TimerInfoArrayConverter mTimerInfosConverter = new TimerInfoArrayConverter();
    private final ModeStatusArrayConverter mModeStatusConverter = new ModeStatusArrayConverter();

    public WiFiGroupDao(DaoConfig config) {
        super(config);
    }

    public WiFiGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"WI_FI_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_NAME\" TEXT NOT NULL ," + // 1: groupName
                "\"CURRENT_MODE\" INTEGER NOT NULL ," + // 2: currentMode
                "\"DEVICES\" TEXT," + // 3: devices
                "\"M_COUNTER_DOWN_INFO\" TEXT," + // 4: mCounterDownInfo
                "\"M_TIMER_INFOS\" TEXT," + // 5: mTimerInfos
                "\"M_MODE_STATUS\" TEXT);"); // 6: mModeStatus
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Follows the same pattern: IF EXISTS turns dropping a missing table into a no-op instead
        // of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WI_FI_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WiFiGroup entity) {
        // Clearing first matters because the statement is reused. A skipped null field must bind
        // as NULL rather than keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite's AUTOINCREMENT assigns one on insert.
            stmt.bindLong(1, id);
        }
        // There is no null check here, and groupName goes into a NOT NULL column, so entities need
        // a name before saving.
        stmt.bindString(2, entity.getGroupName());
        stmt.bindLong(3, entity.getCurrentMode());

        List<String> devices = entity.getDevices();
        if (devices != null) {
            stmt.bindString(4, devicesConverter.convertToDatabaseValue(devices));
        }

        counterDownInfo mCounterDownInfo = entity.getMCounterDownInfo();
        if (mCounterDownInfo != null) {
            stmt.bindString(5, mCounterDownInfoConverter.convertToDatabaseValue(mCounterDownInfo));
        }

        timerInfo[] mTimerInfos = entity.getMTimerInfos();
        if (mTimerInfos != null) {
            stmt.bindString(6, mTimerInfosConverter.convertToDatabaseValue(mTimerInfos));
        }

        ModeStatus[] mModeStatus = entity.getMModeStatus();
        if (mModeStatus != null) {
            stmt.bindString(7, mModeStatusConverter.convertToDatabaseValue(mModeStatus));
        }
    }

    /**
     * Runs the same steps as the DatabaseStatement overload above, for a raw Android
     * SQLiteStatement. A change to one must also be made in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WiFiGroup entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getGroupName());
        stmt.bindLong(3, entity.getCurrentMode());

        List<String> devices = entity.getDevices();
        if (devices != null) {
            stmt.bindString(4, devicesConverter.convertToDatabaseValue(devices));
        }

        counterDownInfo mCounterDownInfo = entity.getMCounterDownInfo();
        if (mCounterDownInfo != null) {
            stmt.bindString(5, mCounterDownInfoConverter.convertToDatabaseValue(mCounterDownInfo));
        }

        timerInfo[] mTimerInfos = entity.getMTimerInfos();
        if (mTimerInfos != null) {
            stmt.bindString(6, mTimerInfosConverter.convertToDatabaseValue(mTimerInfos));
        }

        ModeStatus[] mModeStatus = entity.getMModeStatus();
        if (mModeStatus != null) {
            stmt.bindString(7, mModeStatusConverter.convertToDatabaseValue(mModeStatus));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public WiFiGroup readEntity(Cursor cursor, int offset) {
        // Uses the full constructor, so loading through this path does not hit the logging
        // setters. Null text columns become null fields without calling the converters.
        WiFiGroup entity = new WiFiGroup( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // groupName
                cursor.getInt(offset + 2), // currentMode
                cursor.isNull(offset + 3) ? null : devicesConverter.convertToEntityProperty(cursor.getString(offset + 3)), // devices
                cursor.isNull(offset + 4) ? null : mCounterDownInfoConverter.convertToEntityProperty(cursor.getString(offset + 4)), // mCounterDownInfo
                cursor.isNull(offset + 5) ? null : mTimerInfosConverter.convertToEntityProperty(cursor.getString(offset + 5)), // mTimerInfos
                cursor.isNull(offset + 6) ? null : mModeStatusConverter.convertToEntityProperty(cursor.getString(offset + 6)) // mModeStatus
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, WiFiGroup entity, int offset) {
        // Updates an existing instance in place through the setters, each of which writes a log
        // line.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupName(cursor.getString(offset + 1));
        entity.setCurrentMode(cursor.getInt(offset + 2));
        entity.setDevices(cursor.isNull(offset + 3) ? null : devicesConverter.convertToEntityProperty(cursor.getString(offset + 3)));
        entity.setMCounterDownInfo(cursor.isNull(offset + 4) ? null : mCounterDownInfoConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setMTimerInfos(cursor.isNull(offset + 5) ? null : mTimerInfosConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setMModeStatus(cursor.isNull(offset + 6) ? null : mModeStatusConverter.convertToEntityProperty(cursor.getString(offset + 6)));
     }

    @Override
    protected final Long updateKeyAfterInsert(WiFiGroup entity, long rowId) {
        // Writes the generated row id back so that later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WiFiGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WiFiGroup entity) {
        // A null id means the entity has not been stored yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run updates on rows of this table.
        return true;
    }
    
}
