/*
 * Caches all WiFiGroup rows, newest ID first, and keeps that cache in step with the database when
 * groups are added, updated or deleted. queryAllItems loads the list once; addItem, deleteItem and
 * getItem call it first and work on the same list, so each instance keeps one cache that later
 * calls reuse instead of reloading.
 */
package com.galderio.greendao;

import android.content.Context;
import android.util.Log;

import com.galderio.wifi.data.WiFiGroup;

import java.util.List;

public class WiFiGroupDaoUtils {
    private DaoManager mManager;

    private List<WiFiGroup> list;

    // 构造方法
    public WiFiGroupDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     *  查询所有数据对象
     */
    public List<WiFiGroup> queryAllItems() {
        if(list == null) {
            Log.e("traceGroup", "queryAllItems list = null reload");
            // 按ID降序读取全部WiFi分组
            list = mManager.getDaoSession().queryBuilder(WiFiGroup.class).orderDesc(WiFiGroupDao.Properties.Id).list();
        }
        return list;
    }

    /**
     *  添加新数据对象
     */
    public boolean addItem(WiFiGroup wiFiGroup) {
        boolean updateFlag = false;
        boolean updateInsetFlag = false;
        queryAllItems();
        // Keeps only the low five bits of the mode before saving; for example 37 (0x25) becomes 5.
        wiFiGroup.setCurrentMode(wiFiGroup.getCurrentMode() & 0x1f);
        // 列表中没有相同的分组ID号，直接添加，否则覆盖
        for (int i = 0; i < list.size(); i++) {
            // A group whose ID is null matches no cached entry and falls through to insert; a
            // cached entry with a null ID would throw here.
            if(list.get(i).getId().equals(wiFiGroup.getId())) {
                // 更新数据库
                try
                {
                    mManager.getDaoSession().update(wiFiGroup);
                    // The cache entry is replaced only after the database update succeeds.
                    list.set(i, wiFiGroup);
                    updateFlag = true;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                Log.e("traceGroup", "addItem update flag = " + updateFlag);
                return updateFlag;
            }
        }
        try
        {
            long wiFiGroupId = mManager.getDaoSession().getWiFiGroupDao().insert(wiFiGroup);
            if(wiFiGroupId != -1) {
                // Put at the front to keep the newest-first order that queryAllItems produced.
                list.add(0, wiFiGroup);
                updateInsetFlag = true;
                // The ID is fetched again by group name, which relies on that name matching
                // exactly one row; unique() throws if several groups share it.
                WiFiGroup wiFiGroupTemp = (WiFiGroup)mManager.getDaoSession().queryBuilder(WiFiGroup.class).where(WiFiGroupDao.Properties.GroupName.eq(wiFiGroup.getGroupName())).unique() ;
                wiFiGroup.setId(wiFiGroupTemp.getId());
            }
            Log.e("traceGroup", "addItem insert flag = " + updateInsetFlag);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return updateInsetFlag;
    }

    /**
     *  删除数据对象
     */
    public boolean deleteItem(WiFiGroup wiFiGroup) {
        queryAllItems();
        boolean flag = false;
        if(wiFiGroup != null)
        {
            // The group leaves the cache before the database delete, so a failed delete still
            // drops it from the list.
            list.remove(wiFiGroup);
            try
            {
                mManager.getDaoSession().delete(wiFiGroup);
                flag = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.e("PropertyConverter", "deleteItem device delete return " + flag);
        }
        else
        {
            Log.e("PropertyConverter", "deleteItem device not found");
        }
        return flag;
    }

    /**
     *  获取指定的对象
     */
    public WiFiGroup getItem(Long id) {
        queryAllItems();
        // Searches the cache only, with no database fallback; a null or unknown ID returns null.
        if(id != null) {
            for (int i = 0; i < list.size(); i++) {
                WiFiGroup wiFiGroup = list.get(i);
                if(id.equals(wiFiGroup.getId())) {
                    return  wiFiGroup;
                }
            }
        }
        return null;
    }
}
