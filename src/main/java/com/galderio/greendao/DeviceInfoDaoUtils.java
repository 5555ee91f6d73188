/*
 * Keeps an in-memory list of deviceInfo rows alongside the database table and answers status and
 * lookup questions from that list. queryAllItems loads the list once from the session, and most
 * public methods call it first, so later calls reuse the same objects. Only deleteAllItems resets
 * the list to null, so the next query reloads it. Writes go through insertItem and updateItem,
 * which talk to the DAO session, while addItem and removeItem also keep the cached list in step.
 */
package com.galderio.greendao;

import android.content.Context;
import android.util.Log;

import com.galderio.App;
import com.galderio.wifi.data.WiFiStatus;
import com.galderio.wifi.data.deviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 相应表的增删改查工具类
 */
public class DeviceInfoDaoUtils {
    private static final String TAG = DeviceInfoDaoUtils.class.getSimpleName();
    /**
     * Obtained from getInstance() and initialised with the context in the constructor, before any
     * method asks it for a session.
     */
    private DaoManager mManager;

    /**
     * Null until the first successful load, and null again after deleteAllItems.
     */
    private List<deviceInfo> list;

    public DeviceInfoDaoUtils(Context context){
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    private boolean insertItem(deviceInfo deviceInfo){
        boolean flag = false;

        try {
            // insertOrReplace returns the row id, so any value other than -1 counts as success. A
            // thrown exception leaves the flag false.
            if (mManager.getDaoSession().getDeviceInfoDao().insertOrReplace(deviceInfo) != -1){
                flag = true;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        Log.e(TAG, "insertItem flag = " + flag);
        return flag;
    }

    public List<deviceInfo> queryAllItems(){
        if (list == null) {
            try{
                // On an exception the list stays null, so the next call tries the load again.
                list = mManager.getDaoSession().loadAll(deviceInfo.class);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return list;
    }

    public int getItemsSize() {
        queryAllItems();
        int size = 0;
        if (list != null) {
            size = list.size();
        }
        return size;
    }

    public boolean addItem(deviceInfo deviceInfo) {
        queryAllItems();
        // The lookup goes by DeviceSTId. When an entry is returned, the cached object takes all
        // nine fields below, but updateItem then writes only password, fname, uname and saveType
        // to the stored row.
        deviceInfo inList = App.getApp().foundDeviceInfoById(list, deviceInfo.getDeviceSTId());
        if (inList != null) {
            inList.setIp(deviceInfo.getIp());
            inList.setStatus(deviceInfo.getStatus());
            inList.setSelected(deviceInfo.isSelected());
            inList.setVersion(deviceInfo.getVersion());
            inList.setFname(deviceInfo.getFname());
            inList.setUname(deviceInfo.getUname());
            inList.setToken(deviceInfo.getToken());
            inList.setDevicePassword(deviceInfo.getDevicePassword());
            inList.setSaveType(deviceInfo.getSaveType());

            Log.e("traceDelete", "addItem device " + deviceInfo.getDeviceSTId() + "already in list, update");
            return updateItem(deviceInfo);
        }
        else {
            boolean flag =  insertItem(deviceInfo);
            // The new object joins the cache only after the insert succeeded.
            if (flag) list.add(deviceInfo);
            Log.e("traceDelete", "insert new  device " + deviceInfo.getDeviceSTId() + "return " + flag);

            return flag;
        }
    }

    public boolean isAllWifiLANOnline() {
        queryAllItems();

        Log.e(TAG, "isAllWifiOnline LocalDeviceInfo.size() = " + list.size());
        // An empty list yields true, since no entry fails the check; the same holds for
        // isAllWifiOffline.
        for(deviceInfo deviceInfo : list){
            if(WiFiStatus.ONLINE_LAN !=  deviceInfo .getStatus()){
                Log.e(TAG, "isAllWifiOnline return false");
                return false;
            }
        }
        Log.e(TAG, "isAllWifiOnline return true");
        return true;
    }

    public boolean isAllWifiOffline() {
        queryAllItems();

        for(deviceInfo deviceInfo : list){
            if(WiFiStatus.OFFLINE !=  deviceInfo .getStatus()){
                return false;
            }
        }
        return true;
    }

    public int getDevicesType(List<String> selectedWiFi) {
        queryAllItems();

        // The outer loop follows selectedWiFi, so the first id in that list with a cached match
        // decides the result. For selectedWiFi ["B","A"] with both cached, B's device type is
        // returned. -1 means no id matched.
        for(String DeviceSTId : selectedWiFi){
            for(deviceInfo deviceInfo : list){
                if (deviceInfo.getDeviceSTId().equals(DeviceSTId)) {
                    return deviceInfo.getDeviceType();
                }
            }
        }
        return -1;
    }

    // 返回在线设备列表
    public List<deviceInfo> getOnLineDevices(List<String>selectedWiFi) {
        queryAllItems();
        List<deviceInfo> findDevices = new ArrayList<>();

        // Results follow the order of selectedWiFi, and an id given twice adds its device twice.
        // Devices with any status other than ONLINE_LAN or ONLINE_EXT are left out.
        for(String DeviceSTId : selectedWiFi){
            for(deviceInfo deviceInfo : list){
                if (deviceInfo.getDeviceSTId().equals(DeviceSTId)
                        && (deviceInfo.getStatus() == WiFiStatus.ONLINE_LAN || deviceInfo.getStatus() == WiFiStatus.ONLINE_EXT)) {
                    findDevices.add(deviceInfo);
                }
            }
        }
        return findDevices;
    }

    // 将状态均设置为Offline
    public void setAllWifiOffline() {
        queryAllItems();

        // Only the cached objects change; nothing is written to the database here.
        for(deviceInfo deviceInfo : list){
            deviceInfo.setTempStatus(null);
            deviceInfo.setStatus(WiFiStatus.OFFLINE);
        }
    }

    public boolean deleteAllItems() {
        boolean flag = false;

        // The cache is dropped before the table delete, so it is reloaded on next use even if the
        // delete throws.
        if (list != null) {
            list.clear();
            list = null;
        }

        try{
            mManager.getDaoSession().deleteAll(deviceInfo.class);
            flag = true;
        } catch (Exception e){
            e.printStackTrace();
        }

        return flag;
    }

    public void removeItem(deviceInfo deviceInfo) {
        queryAllItems();

        // 先从本地缓存中删除
        deviceInfo inList = App.getApp().foundDeviceInfoById(list, deviceInfo.getDeviceSTId());
        if (inList != null) {
            list.remove(inList);
            Log.e("traceDelete", "removeItem " + deviceInfo.getDeviceSTId() + " delete locale cache");
        }
        else {
            Log.e("traceDelete", "removeItem " + deviceInfo.getDeviceSTId() + " locale cache not find");
        }

        boolean flag = false;
        try{
           // The row is looked up by DeviceSTId through unique(). The delete below runs only when
           // the device was found in the cache, and the outcome is reported only through the log.
           deviceInfo mInfo = mManager.getDaoSession().queryBuilder(deviceInfo.class)
                    .where(com.galderio.greendao.deviceInfoDao.Properties.DeviceSTId.eq(deviceInfo.getDeviceSTId())).unique();
            if (inList != null) {
                mManager.getDaoSession().delete(mInfo);// 如果本地UI缓存列表中存在，从数据库中删除
                flag = true;

                Log.e(TAG, "deleteItem return true");
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if (flag)
            Log.e("traceDelete", "removeItem " + deviceInfo.getDeviceSTId() + " success");
        else
            Log.e("traceDelete", "removeItem " + deviceInfo.getDeviceSTId() + " failed");
    }

    private boolean updateItem(deviceInfo deviceInfo) {
        boolean flag = true;

        try{
            // Looks the stored row up by DeviceSTId and copies only four fields onto it before the
            // update. A missing row falls back to an insert, and that insert's result is returned.
            deviceInfo mInfo = mManager.getDaoSession().queryBuilder(deviceInfo.class)
                    .where(com.galderio.greendao.deviceInfoDao.Properties.DeviceSTId.eq(deviceInfo.getDeviceSTId())).unique();

            if (null != mInfo) {
                mInfo.setDevicePassword(deviceInfo.getDevicePassword());
                mInfo.setFname(deviceInfo.getFname());
                mInfo.setUname(deviceInfo.getUname());
                mInfo.setSaveType(deviceInfo.getSaveType());

                mManager.getDaoSession().update(mInfo);
                Log.e(TAG, "updateItem return true");
            } else {
                return insertItem(deviceInfo);
            }

        }catch (Exception e){
            e.printStackTrace();

            flag = false;
            Log.e(TAG, "updateItem return false");
        }

        return flag;
    }

}
