/*
 * Maps WiFiGroup entities to the WI_FI_GROUP SQLite table for greenDAO: Properties describes the
 * seven columns, createTable and dropTable manage the schema, bindValues writes an entity into a
 * prepared statement, and readEntity rebuilds one from a cursor row. Four converter fields turn
 * the device list, countdown info, timer array and mode status array into TEXT columns and back,
 * so each converter's two directions must stay consistent. Column order is shared by the
 * Properties ordinals, the CREATE statement, the 1-based bind indices and the 0-based cursor
 * offsets; adding or moving a column means changing all four together.
 */
package com.galderio.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.counterDownInfo;
import com.galderio.wifi.data.timerInfo;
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

public class WiFiGroupDao extends AbstractDao<WiFiGroup, Long> {

    public static final String TABLENAME = "WI_FI_GROUP";

    /**
     * Properties of entity WiFiGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property ordinal equals the cursor offset used in readEntity and is one less than
         * the bind index used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property GroupName = new Property(1, String.class, "groupName", false, "GROUP_NAME");
        public final static Property CurrentMode = new Property(2, int.class, "currentMode", false, "CURRENT_MODE");
        /**
         * The four String-typed properties are stored as TEXT produced by the converters below, so
         * queries on them compare the converted text, not the entity objects.
         */
        public final static Property Devices = new Property(3, String.class, "devices", false, "DEVICES");
        public final static Property MCounterDownInfo = new Property(4, String.class, "mCounterDownInfo", false, "M_COUNTER_DOWN_INFO");
        public final static Property MTimerInfos = new Property(5, String.class, "mTimerInfos", false, "M_TIMER_INFOS");
        public final static Property MModeStatus = new Property(6, String.class, "mModeStatus", false, "M_MODE_STATUS");
    }

    // 成员类型转换器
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
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id uses AUTOINCREMENT, so SQLite will not hand out an ID of a deleted row again;
        // GROUP_NAME and CURRENT_MODE are NOT NULL while the converted columns may be NULL.
        String insertSql = "CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"GROUP_NAME\" TEXT NOT NULL ," + // 1: groupName
                "\"CURRENT_MODE\" INTEGER NOT NULL ," + // 2: currentMode
                "\"DEVICES\" TEXT," + // 3: devices
                "\"M_COUNTER_DOWN_INFO\" TEXT," + // 4: mCounterDownInfo
                "\"M_TIMER_INFOS\" TEXT," + // 5: mTimerInfos
                "\"M_MODE_STATUS\" TEXT);"; // 6: mModeStatus
        db.execSQL(insertSql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is missing makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WiFiGroup entity) {
        // Clearing first matters because greenDAO reuses statements: a null field skips its bind
        // below and must then be left as NULL rather than the previous entity's value.
        stmt.clearBindings();
        // id
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }

        // groupName, currentMode
        stmt.bindString(2, entity.getGroupName());
        stmt.bindLong(3, entity.getCurrentMode());

        List<String> devices = entity.getDevices();
        if (devices != null) {
            // The device list is stored as one string from StringListConvert; a null list stays
            // NULL in the column and reads back as null.
            stmt.bindString(4, devicesConverter.convertToDatabaseValue(devices));
        }

        // mCounterDownInfo
        counterDownInfo mCounterDownInfo = entity.getMCounterDownInfo();
        if(mCounterDownInfo != null) {
            stmt.bindString(5, mCounterDownInfoConverter.convertToDatabaseValue(mCounterDownInfo));
        }

        // mTimerInfos
        timerInfo[] mTimerInfo = entity.getMTimerInfos();
        if(mTimerInfo != null) {
            stmt.bindString(6, mTimerInfosConverter.convertToDatabaseValue(mTimerInfo));
        }

        // mModeStatus
        ModeStatus[] mModeStatus = entity.getMModeStatus();
        if(mModeStatus != null) {
            stmt.bindString(7, mModeStatusConverter.convertToDatabaseValue(mModeStatus));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, WiFiGroup entity) {
        // Same binding as the DatabaseStatement overload but for the plain Android statement; both
        // must bind the same indices or the two paths would write different rows.
        stmt.clearBindings();
        // id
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

        // mCounterDownInfo
        counterDownInfo mCounterDownInfo = entity.getMCounterDownInfo();
        if(mCounterDownInfo != null) {
            stmt.bindString(5, mCounterDownInfoConverter.convertToDatabaseValue(mCounterDownInfo));
        }

        // mTimerInfos
        timerInfo[] mTimerInfo = entity.getMTimerInfos();
        if(mTimerInfo != null) {
            stmt.bindString(6, mTimerInfosConverter.convertToDatabaseValue(mTimerInfo));
        }

        // mModeStatus
        ModeStatus[] mModeStatus = entity.getMModeStatus();
        if(mModeStatus != null) {
            stmt.bindString(7, mModeStatusConverter.convertToDatabaseValue(mModeStatus));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 0; offset lets greenDAO read from joined cursors where this entity's
        // columns do not start at 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WiFiGroup readEntity(Cursor cursor, int offset) {
        // Each nullable TEXT column goes through its converter only when not NULL, so the
        // converters never see a null string.
        WiFiGroup entity = new WiFiGroup(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1),// groupName
                cursor.getInt(offset + 2),// currentMode
                cursor.isNull(offset + 3) ? null : devicesConverter.convertToEntityProperty(cursor.getString(offset + 3)),// devices
                cursor.isNull(offset + 4) ? null : mCounterDownInfoConverter.convertToEntityProperty(cursor.getString(offset + 4)),// counterDownInfo
                cursor.isNull(offset + 5) ? null : mTimerInfosConverter.convertToEntityProperty(cursor.getString(offset + 5)),// timerInfos
                cursor.isNull(offset + 6) ? null : mModeStatusConverter.convertToEntityProperty(cursor.getString(offset + 6))  // modeStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WiFiGroup entity, int offset) {
        // Fills an existing object in place, used when greenDAO refreshes an entity; it must read
        // the same columns as the constructor path above.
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
        // Copies the SQLite row ID into the entity right after insert, so the caller's object
        // holds its key without a reload.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WiFiGroup entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WiFiGroup entity) {
        // Unlike getKey, this does not check for a null entity and dereferences it directly.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh calls be used on this entity.
        return true;
    }


}
