/*
 * Maps deviceInfo objects to the DEVICE_INFO SQLite table through greenDAO's AbstractDao, keyed by
 * the Long id. Properties fixes each field's ordinal and column name. createTable builds the
 * columns in that same order, bindValues writes them to 1-based statement slots (ordinal + 1), and
 * both readEntity methods read them back at cursor offset + ordinal, so all four must change
 * together. Only id, deviceSTId, devicePassword, fname, uname and saveType are stored; the rest of
 * deviceInfo's state is not persisted. After an insert, updateKeyAfterInsert copies the new row id
 * into the entity.
 */
package com.galderio.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.galderio.wifi.data.deviceInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class deviceInfoDao extends AbstractDao<deviceInfo, Long> {

    public static final String TABLENAME = "DEVICE_INFO";

    /**
     * Ordinal 0 is the primary key and maps to the "_id" column. The ordinals must match the
     * column order used in createTable, bindValues and readEntity.
     */
    public static class Properties{
        public final static Property Id = new Property(0, Long.class,
                "id", true, "_id");
        public final static Property DeviceSTId = new Property(1, String.class,
                "deviceSTId", false, "DEVICE_STID");
        public final static Property DevicePassword = new Property(2, String.class,
                "devicePassword", false, "DEVICE_PASSWORD");
        public final static Property Fname = new Property(3, String.class,
                "fname", false, "FNAME");
        public final static Property Uname = new Property(4, String.class,
                "uname", false, "UNAME");
        public final static Property SaveType = new Property(5, int.class,
                "saveType", false, "SAVE_TYPE");
    }

    public deviceInfoDao(DaoConfig config) {
        super(config);
    }

    public deviceInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // deviceSTId, devicePassword and saveType are NOT NULL. AUTOINCREMENT lets SQLite pick the
        // id when an insert leaves slot 1 unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_STID\" TEXT NOT NULL ," + // 1: deviceSTId
                "\"DEVICE_PASSWORD\" TEXT NOT NULL ," + // 2: devicePassword
                "\"FNAME\" TEXT," + // 3: fname
                "\"UNAME\" TEXT," + // 4: uname
                "\"SAVE_TYPE\" INTEGER NOT NULL );"); // 5: saveType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE_INFO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, deviceInfo entity) {
        // Clearing first matters because the statement is reused: a null id, fname or uname is
        // simply not bound, so it must read as SQL NULL rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // deviceSTId and devicePassword are bound without a null check, matching their NOT NULL
        // columns.
        stmt.bindString(2, entity.getDeviceSTId());
        stmt.bindString(3, entity.getDevicePassword());

        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(4, fname);
        }

        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(5, uname);
        }
        stmt.bindLong(6, entity.getSaveType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, deviceInfo entity) {
        // Uses the same slot order as the DatabaseStatement overload. Android's
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so deviceSTId and
        // devicePassword must be set before an insert.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getDeviceSTId());
        stmt.bindString(3, entity.getDevicePassword());

        String fname = entity.getFname();
        if (fname != null) {
            stmt.bindString(4, fname);
        }

        String uname = entity.getUname();
        if (uname != null) {
            stmt.bindString(5, uname);
        }
        stmt.bindLong(6, entity.getSaveType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null when it is SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public deviceInfo readEntity(Cursor cursor, int offset) {
        // offset lets the entity start partway through a wider cursor row. Nullable columns are
        // checked with isNull first. This goes through the six-argument constructor, which skips
        // default_init, so a loaded entity has no mode, timer or checksum arrays.
        deviceInfo entity = new deviceInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // deviceSTId
                cursor.getString(offset + 2), // devicePassword
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fname
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uname
                cursor.getInt(offset + 5) // saveType
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, deviceInfo entity, int offset) {
        // Refills an existing entity in place with the same column mapping; runtime-only fields
        // keep their current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceSTId(cursor.getString(offset + 1));
        entity.setDevicePassword(cursor.getString(offset + 2));
        entity.setFname(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSaveType(cursor.getInt(offset + 5));
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(deviceInfo entity, long rowId) {
        // rowId is the value SQLite assigned; for an INTEGER PRIMARY KEY it equals _id, so the
        // entity now carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(deviceInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(deviceInfo entity) {
        // Unlike getKey, this expects a non-null entity; a null id means the row has not been
        // inserted yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
