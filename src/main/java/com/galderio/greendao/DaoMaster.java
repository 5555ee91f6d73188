/*
 * Sets up the SQLite schema for three entity DAOs and hands out sessions over one open database.
 * The open helpers pass SCHEMA_VERSION to DatabaseOpenHelper. It calls onCreate for a new database
 * and onUpgrade when the stored version is older. The constructor registers each DAO class so that
 * its config lands in daoConfigMap, and every DaoSession built from this master receives that map.
 * A typical path is newDevSession: open a writable database through DevOpenHelper, wrap it in a
 * DaoMaster, then create a session.
 */
package com.galderio.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * 档master作为数据库开发版和Session之间的门户。DaoMaster持有当前数据库版本和DAO类映射的信息
 * 并提供创建、升级和清除数据表DAOSession实例改变和管理数据库。
 */
public class DaoMaster extends AbstractDaoMaster {
    /** 数据库版本，每次更新数据库以后，版本号要加一 */
    public static final int SCHEMA_VERSION = 5;

    /**
     * 通过DevOpenHelper打开可写数据库并创建新的DaoSession
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Each call builds a fresh helper and a fresh session, and the session gets the Session
        // identity scope through newSession().
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, name);
        Database db = helper.getWritableDb();
        return new DaoMaster(db).newSession();
    }

    /**
     * 创建数据表
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Together with dropAllTables and the constructor, this covers all three DAOs, so a new
        // entity needs a line in each of the three places.
        DeviceModelDao.createTable(db, ifNotExists);
        deviceInfoDao.createTable(db, ifNotExists);
        WiFiGroupDao.createTable(db, ifNotExists);
    }

    /**
     * 删除所有的数据表
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        DeviceModelDao.dropTable(db, ifExists);
        deviceInfoDao.dropTable(db, ifExists);
        WiFiGroupDao.dropTable(db, ifExists);
    }

    /**
     * OpenHelper for a discardable test database - ensures the schema is created using onCreate
     * (via the super call) and drops/recreates tables if the schema version changes.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any upgrade throws away every stored row. Tables are dropped with IF EXISTS so that
            // a missing table does not fail the drop, and then onCreate rebuilds them.
            dropAllTables(db, true);

            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs on a database with no tables yet, or
            // right after DevOpenHelper.onUpgrade dropped them all.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration creates the DaoConfig that DaoSession later looks up by DAO class. If
        // one is left out, the session constructor gets a null entry and fails.
        registerDaoClass(DeviceModelDao.class);
        registerDaoClass(deviceInfoDao.class);
        registerDaoClass(WiFiGroupDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
