/*
 * Maps DeviceModel objects to the DEVICE_MODEL table for greenDAO. It holds the column metadata,
 * the CREATE and DROP statements, and the code that moves field values into statements and back
 * out of cursors. Properties, createTable, both bindValues overloads and both readEntity methods
 * share one fixed column order: ordinal 0 for the _id key through 12 for DEVICE_PASSWORD. greenDAO
 * calls bindValues on insert and update, readEntity when loading rows, and updateKeyAfterInsert to
 * write the generated key back into the object.
 */
package com.galderio.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galderio.bluetooth.data.DeviceModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO类 get set
 */
public class DeviceModelDao extends AbstractDao<DeviceModel, Long> {
    /**
     * createTable and dropTable spell out this same name in their SQL, so changing one means
     * changing all three.
     */
    public static final String TABLENAME = "DEVICE_MODEL";

    /**
     * Properties of entity DeviceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, whether it is the primary key,
         * and its column name. The ordinals must match the cursor offsets used in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, int.class, "deviceId", false, "DEVICE_ID");
        public final static Property BatchId = new Property(2, int.class, "batchId", false, "BATCH_ID");
        public final static Property DeviceStringNumber = new Property(3, int.class, "deviceStringNumber", false, "DEVICE_STRING_NUMBER");
        public final static Property DeviceGroupNumber = new Property(4, int.class, "deviceGroupNumber", false, "DEVICE_GROUP_NUMBER");
        public final static Property DeviceLength = new Property(5, int.class, "deviceLength", false, "DEVICE_LENGTH");
        public final static Property ModeIndex = new Property(6, int.class, "modeIndex", false, "MODE_INDEX");
        public final static Property ColorIndex = new Property(7, int.class, "colorIndex", false, "COLOR_INDEX");
        public final static Property Brightness = new Property(8, int.class, "brightness", false, "BRIGHTNESS");
        public final static Property TypeId = new Property(9, int.class, "typeId", false, "TYPE_ID");
        public final static Property DeviceSTId = new Property(10, String.class, "deviceSTId", false, "DEVICE_STID");
        public final static Property DeviceName = new Property(11, String.class, "deviceName", false, "DEVICE_NAME");
        public final static Property DevicePassword = new Property(12, String.class, "devicePassword", false, "DEVICE_PASSWORD");
    }


    public DeviceModelDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession so that the DAO is tied to the session it belongs to.
     */
    public DeviceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    // 创建数据表
    // "DEVICE_ID" INTEGER NOT NULL 创建不为null的数据项
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false, an
        // existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite assign _id when none is bound. The nine integer columns after
        // _id, plus DEVICE_STID and DEVICE_NAME, reject NULL, while DEVICE_PASSWORD may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_MODEL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL ," + // 1: deviceId
                "\"BATCH_ID\" INTEGER NOT NULL ," + // 2: batchId
                "\"DEVICE_STRING_NUMBER\" INTEGER NOT NULL ," + // 3: deviceStringNumber
                "\"DEVICE_GROUP_NUMBER\" INTEGER NOT NULL ," + // 4: deviceGroupNumber
                "\"DEVICE_LENGTH\" INTEGER NOT NULL ," + // 5: deviceLength
                "\"MODE_INDEX\" INTEGER NOT NULL ," + // 6: modeIndex
                "\"COLOR_INDEX\" INTEGER NOT NULL ," + // 7: colorIndex
                "\"BRIGHTNESS\" INTEGER NOT NULL ," + // 8: brightness
                "\"TYPE_ID\" INTEGER NOT NULL ," + // 9: typeId
                "\"DEVICE_STID\" TEXT NOT NULL ," + // 10: deviceSTId
                "\"DEVICE_NAME\" TEXT NOT NULL ," + // 11: deviceName
                "\"DEVICE_PASSWORD\" TEXT);"); // 12: devicePassword
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_MODEL\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DeviceModel entity) {
        // Clearing first matters because a statement may be reused. A binding skipped below for a
        // null id or password would otherwise keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one above the cursor offsets. With a null id nothing is
            // bound, the parameter stays NULL, and SQLite assigns the next key.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getBatchId());
        stmt.bindLong(4, entity.getDeviceStringNumber());
        stmt.bindLong(5, entity.getDeviceGroupNumber());
        stmt.bindLong(6, entity.getDeviceLength());
        stmt.bindLong(7, entity.getModeIndex());
        stmt.bindLong(8, entity.getColorIndex());
        stmt.bindLong(9, entity.getBrightness());
        stmt.bindLong(10, entity.getTypeId());
        // Both strings are bound without a null check, in line with their NOT NULL columns, so an
        // entity needs them set before it is saved.
        stmt.bindString(11, entity.getDeviceSTId());
        stmt.bindString(12, entity.getDeviceName());
 
        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(13, devicePassword);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DeviceModel entity) {
        // Makes the same bindings as the DatabaseStatement overload, but for a raw
        // SQLiteStatement; the two must be kept in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());
        stmt.bindLong(3, entity.getBatchId());
        stmt.bindLong(4, entity.getDeviceStringNumber());
        stmt.bindLong(5, entity.getDeviceGroupNumber());
        stmt.bindLong(6, entity.getDeviceLength());
        stmt.bindLong(7, entity.getModeIndex());
        stmt.bindLong(8, entity.getColorIndex());
        stmt.bindLong(9, entity.getBrightness());
        stmt.bindLong(10, entity.getTypeId());
        stmt.bindString(11, entity.getDeviceSTId());
        stmt.bindString(12, entity.getDeviceName());
 
        String devicePassword = entity.getDevicePassword();
        if (devicePassword != null) {
            stmt.bindString(13, devicePassword);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column offset + 0, and a NULL there comes back as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    // 创建得到的实体
    @Override
    public DeviceModel readEntity(Cursor cursor, int offset) {
        // offset lets the row start partway into the cursor. Each column is read at offset plus
        // its ordinal, so with offset 3 the deviceSTId comes from cursor column 13.
        DeviceModel entity = new DeviceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // deviceId
            cursor.getInt(offset + 2), // batchId
            cursor.getInt(offset + 3), // deviceStringNumber
            cursor.getInt(offset + 4), // deviceGroupNumber
            cursor.getInt(offset + 5), // deviceLength
            cursor.getInt(offset + 6), // modeIndex
            cursor.getInt(offset + 7), // colorIndex
            cursor.getInt(offset + 8), // brightness
            cursor.getInt(offset + 9), // typeId
            cursor.getString(offset + 10), // deviceSTId
            cursor.getString(offset + 11), // deviceName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // devicePassword
        );
        return entity;
    }
     
    // 用游标中的内容覆盖原实体内容
    @Override
    public void readEntity(Cursor cursor, DeviceModel entity, int offset) {
        // Overwrites every field of the given instance in place instead of building a new object,
        // using the same offsets as the method above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.getInt(offset + 1));
        entity.setBatchId(cursor.getInt(offset + 2));
        entity.setDeviceStringNumber(cursor.getInt(offset + 3));
        entity.setDeviceGroupNumber(cursor.getInt(offset + 4));
        entity.setDeviceLength(cursor.getInt(offset + 5));
        entity.setModeIndex(cursor.getInt(offset + 6));
        entity.setColorIndex(cursor.getInt(offset + 7));
        entity.setBrightness(cursor.getInt(offset + 8));
        entity.setTypeId(cursor.getInt(offset + 9));
        entity.setDeviceSTId(cursor.getString(offset + 10));
        entity.setDeviceName(cursor.getString(offset + 11));
        entity.setDevicePassword(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DeviceModel entity, long rowId) {
        // Copies the row id SQLite generated on insert into the entity, so a later update or
        // delete can find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DeviceModel entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DeviceModel entity) {
        // An entity whose id is still null has no key yet, for example before its first insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update() calls on DeviceModel rows.
        return true;
    }
    
}
