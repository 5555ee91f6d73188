package com.galderio.greendao;

import android.content.Context;

/**
 * Opens the app's database once and hands out its one DaoSession.
 */
public class DaoManager {
    private static final String DB_NAME = "lights.db";
    private static final DaoManager instance = new DaoManager();

    private DaoSession mDaoSession;

    private DaoManager() {
    }

    public static DaoManager getInstance() {
        return instance;
    }

    /**
     * Only the first call opens the database; later calls do nothing.
     */
    public synchronized void init(Context context) {
        if (mDaoSession == null) {
            mDaoSession = DaoMaster.newDevSession(context.getApplicationContext(), DB_NAME);
        }
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
