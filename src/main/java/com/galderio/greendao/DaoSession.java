/*
 * Builds one DAO per entity type for each session, and gives each DAO its own copy of the master's
 * config. It registers the DAOs by entity class, so generic session calls such as loadAll, update
 * or delete reach the right table. clear() empties the identity caches of this session only.
 */
package com.galderio.greendao;

import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.wifi.data.WiFiGroup;
import com.galderio.wifi.data.deviceInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 创建DaoSession以后可以得到相应的对象和操作方法
 * DaoSession有很多Dao对象。其中有一个load方法可以根据id得到所对应的数据。还有insertOrReplace方法根据id判断是更新还是插入数据
 * 如果想实现跟Dao类的操作一样需要调用daoSession.getDeviceModelDao()方法才行
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceModelDaoConfig;
    private final DaoConfig deviceInfoDaoConfig;
    private final DaoConfig wiFiGroupDaoConfig;

    private final DeviceModelDao deviceModelDao;
    private final deviceInfoDao deviceInfoDao;
    private final WiFiGroupDao wiFiGroupDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig>daoConfigMap) {
        super(db);

        // The config is cloned so that the identity scope set up next belongs to this session and
        // does not leak into other sessions sharing the master's map.
        deviceModelDaoConfig = daoConfigMap.get(DeviceModelDao.class).clone();
        deviceModelDaoConfig.initIdentityScope(type);

        deviceInfoDaoConfig = daoConfigMap.get(deviceInfoDao.class).clone();
        deviceInfoDaoConfig.initIdentityScope(type);

        wiFiGroupDaoConfig = daoConfigMap.get(WiFiGroupDao.class).clone();
        wiFiGroupDaoConfig.initIdentityScope(type);

        deviceModelDao = new DeviceModelDao(deviceModelDaoConfig, this);
        deviceInfoDao = new deviceInfoDao(deviceInfoDaoConfig, this);
        wiFiGroupDao = new WiFiGroupDao(wiFiGroupDaoConfig, this);

        // These mappings let callers pass an entity class or object straight to the session
        // instead of going through a DAO getter.
        registerDao(DeviceModel.class, deviceModelDao);
        registerDao(deviceInfo.class, deviceInfoDao);
        registerDao(WiFiGroup.class, wiFiGroupDao);
    }

    public void clear() {
        // Dropping the cached entities makes later loads read fresh rows; the database itself is
        // untouched.
        deviceModelDaoConfig.clearIdentityScope();
        deviceInfoDaoConfig.clearIdentityScope();
        wiFiGroupDaoConfig.clearIdentityScope();
    }

    public DeviceModelDao getDeviceModelDao() {
        return deviceModelDao;
    }

    public deviceInfoDao getDeviceInfoDao() {
        return deviceInfoDao;
    }

    public WiFiGroupDao getWiFiGroupDao() {
        return wiFiGroupDao;
    }

}
