/*
 * Keeps an in-memory list of saved DeviceModel rows, loaded once through the DaoManager session,
 * and answers device queries from that list while writing some changes back to the database. The
 * first call to queryAllItems fills the list, passes each device to App.setDeviceBaseInfo and
 * marks it OFFLINE; every other method calls it first, so they all share that one cache. Online
 * status lives in the cached objects and is moved by setDeviceLength, setCustomInfo, addWaitStatus
 * and the offline setters, while most queries skip OFFLINE devices. Type IDs are used as bit
 * flags: some methods need a device's bits to fit inside a mask, others accept any overlap or an
 * exact match.
 */
package com.galderio.greendao;

import android.content.Context;
import android.util.Log;

import com.galderio.App;
import com.galderio.bluetooth.data.BulkStatus;
import com.galderio.bluetooth.data.DeviceModel;
import com.galderio.bluetooth.utils.Bytes2Hex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceModelDaoUtils {

    // 数据库操作类
    private DaoManager mManager;

    /**
     * Cache of every saved device, null until queryAllItems first runs; it belongs to this
     * instance, so two DeviceModelDaoUtils objects hold separate lists whose statuses can differ.
     */
    private List<DeviceModel> list;

    // 构造方法
    public DeviceModelDaoUtils(Context context) {
        mManager = DaoManager.getInstance();
        mManager.init(context);
    }

    /**
     * 更新单个设备对象
     */
    public boolean updateItem(DeviceModel deviceModel) {
        boolean flag = false;
        try {
            // Writes the object by its key through the session; any exception is printed and
            // reported as false, so callers only see the boolean.
            mManager.getDaoSession().update(deviceModel);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     *  查询所有数据对象
     */
    public List<DeviceModel> queryAllItems() {
        // 首次加载时读取全部设备，并初始化为离线状态
        if(list == null) {
            // Loaded only once per instance; rows inserted through another path afterwards will
            // not show up here unless they go through addNewItem.
            list = mManager.getDaoSession().loadAll(DeviceModel.class);
            if(list != null) {
                for (DeviceModel deviceModel: list) {
                    App.getApp().setDeviceBaseInfo(deviceModel);
                    // Every device starts OFFLINE after loading, so it only counts as online once
                    // setDeviceLength or setCustomInfo marks it ONLINE.
                    deviceModel.setStatus(BulkStatus.OFFLINE);
                }
            }
        }
        return list;
    }

    /**
     *  添加新数据对象
     */
    public boolean addNewItem(DeviceModel deviceModel) {
        boolean updateFlag = false;
        boolean updateInsetFlag = false;
        // Guarantees list is non-null before the loop below indexes it.
        queryAllItems();
        // 列表中没有相同的设备ID号，直接添加，否则覆盖
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).getDeviceId() == deviceModel.getDeviceId()) {
                // The cached entry is replaced before the database update, so it holds the new
                // object even when updateItem returns false.
                list.set(i, deviceModel);
                // 更新数据库
                updateFlag = updateItem(deviceModel);
                return updateFlag;
            }
        }
        try
        {
            // insert returns the new row ID; only when it is not -1 is the device appended to the
            // end of the cache.
            long deviceId = mManager.getDaoSession().getDeviceModelDao().insert(deviceModel);
            if(deviceId != -1) {
                list.add(deviceModel);
                updateInsetFlag = true;
            }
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
    public boolean deleteItem(int _position) {
        queryAllItems();
        // The position indexes the cached list in load order; an index outside 0..size-1 throws
        // from list.get before the null check is reached.
        DeviceModel deviceModel = list.get(_position);
        boolean flag = false;
        if(deviceModel != null)
        {
            // The device leaves the cache before the database delete, so a failed delete still
            // removes it from the list.
            list.remove(deviceModel);
            try
            {
                mManager.getDaoSession().delete(deviceModel);
                flag = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            Log.e("traceDelete", "deleteItem device delete return " + flag);
        }
        else
        {
            Log.e("traceDelete", "deleteItem device not found");
        }
        return flag;
    }

    /**
     *  获取保存的设备的全部类型，由TypeID拼接而成
     */
    public int getAllSavedTypeID() {
        int typeID = 0;
        queryAllItems();
        for(DeviceModel deviceModel : list) {
            // ORs every saved device's type bits together, online or not; for example devices of
            // type 4 and 256 give 260, and an empty list gives 0.
            typeID |= deviceModel.getTypeId();
        }
        return typeID;
    }

    /**
     *  判断所有在线的保存设备是否都是新批次
     */
    public boolean isAllNewItems()
    {
        // Starts true, so an empty list or a list with only OFFLINE devices returns true.
        boolean flag = true;
        queryAllItems();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // 有一个老批次的设备则返回false
            if(deviceModel.getBatchId() < 48) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     *  判断指定type的保存设备是否都是新批次
     */
    public boolean isAllNewItems(int typeID) {
        boolean flag = true;
        queryAllItems();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // Skips devices whose type bits are not all inside the mask; with mask 12, a type-4
            // device passes (4 & 12 = 4) but a type-16 device is skipped (16 & 12 = 0).
            if((deviceModel.getTypeId() & typeID) != deviceModel.getTypeId()) {
                continue;
            }
            // 有一个老批次的设备则返回false
            if(deviceModel.getBatchId() < 48) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     *  判断所有在线的保存设备是否都是老批次
     */
    public boolean isAllOldItems()
    {
        // Starts true, so with no online device this returns true, as does isAllNewItems; both can
        // be true at once.
        boolean flag = true;
        queryAllItems();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // 有一个新批次的设备则返回false
            if(deviceModel.getBatchId() >= 48) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     *  判断指定type的保存设备是否都是老批次
     */
    public boolean isAllOldItems(int typeID) {
        boolean flag = true;
        queryAllItems();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // 类型不在指定范围内的设备不参与此项判断
            if((deviceModel.getTypeId() & typeID) != deviceModel.getTypeId()) {
                continue;
            }
            // 有一个新批次的设备则返回false
            if(deviceModel.getBatchId() >= 48) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    // 获取指定type的所有在线设备
    public List<DeviceModel> getNormalItems(int typeId, Boolean isOldBatch)
    {
        queryAllItems();
        List<DeviceModel> itemList = new ArrayList<>();
        // Type must equal typeId exactly here, unlike the mask tests above, so a typeId carrying
        // several bits matches no single-bit device.
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // 类型不同的设备不参与此项判断
            if(deviceModel.getTypeId() != typeId) {
                continue;
            }
            // 指定了新旧批次则，筛选不合格者
            if(isOldBatch != null) {
                // A null isOldBatch keeps every batch; true keeps only batch IDs below 48, false
                // only those of 48 or more.
                if(isOldBatch) {
                    // 跳过新批次的设备
                    if(deviceModel.getBatchId() >= 48) {
                        continue;
                    }
                } else {
                    // 跳过老批次的设备
                    if(deviceModel.getBatchId() < 48) {
                        continue;
                    }
                }
            }
            itemList.add(deviceModel);
        }
        return itemList;
    }

    // 获取所有在线的追逐类型设备
    public List<DeviceModel> getChasingItems(Boolean isOldBatch) {
        queryAllItems();
        List<DeviceModel> itemList = new ArrayList<>();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // 指定了新旧批次则，筛选不合格者
            if(isOldBatch != null) {
                if(isOldBatch) {
                    // 跳过新批次的设备
                    if(deviceModel.getBatchId() >= 48) {
                        continue;
                    }
                } else {
                    // 跳过老批次的设备
                    if(deviceModel.getBatchId() < 48) {
                        continue;
                    }
                }
            }
            // 不是追逐类型设备则跳过
            if(deviceModel.getTypeId() != 256
                && deviceModel.getTypeId() != 512
                && deviceModel.getTypeId() != 128
                && deviceModel.getTypeId() != 4) {
                continue;
            }
            // Only online devices whose type is exactly 256, 512, 128 or 4 and that pass the same
            // batch filter as getNormalItems reach the result.
            itemList.add(deviceModel);
        }
        return itemList;
    }

    // 获取所有在线设备列表
    public List<DeviceModel> getAllOnlineItems()
    {
        queryAllItems();
        List<DeviceModel> itemList = new ArrayList<>();
        for (DeviceModel deviceModel : list) {
            // 离线设备不参与判断
            if(deviceModel.getStatus() == BulkStatus.OFFLINE) {
                continue;
            }
            // Returns a new list, so callers can change it without touching the cache, though the
            // DeviceModel objects are shared.
            itemList.add(deviceModel);
        }
        return itemList;
    }

    // 根据设备ST ID查找设备，列表中没有则查询数据库
    public DeviceModel getSelectSaves(String deviceSTId) {
        queryAllItems();
        for (DeviceModel deviceModel : list)
        {
            // Compares with the cached device's ST ID as receiver, so a cached device with a null
            // ST ID throws here.
            if(deviceModel.getDeviceSTId().equals(deviceSTId))
            {
                return deviceModel;
            }
        }
        // Falls back to the database when the cache has no match; greenDAO's unique() returns null
        // for no row and throws if several rows match, and the row found is not added to the
        // cache.
        return (DeviceModel)mManager.getDaoSession().queryBuilder(DeviceModel.class).where(DeviceModelDao.Properties.DeviceSTId.eq(deviceSTId)).build().unique() ;
    }

    // 指定设备离线
    public DeviceModel setSingleOffline(int deviceId) {
        queryAllItems();
        if(list.size() > 0) {
            for (DeviceModel deviceModel : list) {
                if (deviceModel.getDeviceId() == deviceId) {
                    // Returns the device only when its status actually changed to OFFLINE; an
                    // already-offline or unknown device yields null, which tells the caller no
                    // relayout is needed.
                    BulkStatus oldStatus = deviceModel.getStatus();
                    deviceModel.setStatus(BulkStatus.OFFLINE);
                    // 状态变化了才有ReLayout的必要
                    if(oldStatus != BulkStatus.OFFLINE) {
                        return deviceModel;
                    } else {
                        break;
                    }
                }
            }
        }
        return null;
    }

    // 所有设备离线
    public boolean setAllOffline() {
        // True when at least one device was not OFFLINE before, which is the signal to redraw; the
        // new statuses stay in memory only.
        boolean refreshCanvas = false;
        queryAllItems();
        if(list.size() > 0)
        {
            for (DeviceModel deviceModel : list)
            {
                BulkStatus oldStatus = deviceModel.getStatus();
                deviceModel.setStatus(BulkStatus.OFFLINE);
                // 状态变化了才有ReLayout的必要
                if(oldStatus != BulkStatus.OFFLINE) {
                    refreshCanvas = true;
                }
            }
        }
        return refreshCanvas;
    }

    // 设定指定设备的长度
    public DeviceModel setDeviceLength(int deviceId, String deviceLengthBytes)
    {
        queryAllItems();
        for (DeviceModel deviceModel : list)
        {
            if(deviceModel.getDeviceId() == deviceId) {
                // The length hex string is converted by Bytes2Hex.hexStringToAlgorism; the device
                // is then marked ONLINE and written back with updateItem before being returned.
                deviceModel.setDeviceLength(Bytes2Hex.hexStringToAlgorism(deviceLengthBytes));
                deviceModel.setStatus(BulkStatus.ONLINE);
                updateItem(deviceModel);
                return deviceModel;
            }
        }
        return null;
    }

    /**
     *  更新客户信息, deviceId 设备ID, customInfoHexStr 16进制字符串
     */
    public DeviceModel setCustomInfo(int deviceId, String customInfoHexStr) {
        queryAllItems();
        if(list.size() <= 0) {
            return null;
        }
        for (DeviceModel deviceModel : list) {
            if(deviceModel.getDeviceId() == deviceId) {
                // Reads three two-character fields at string positions 8-9, 10-11 and 12-13, so
                // customInfoHexStr needs at least 14 characters or substring throws.
                int manufacturer = Bytes2Hex.hexStringToAlgorism(customInfoHexStr.substring(8, 10));
                int model = Bytes2Hex.hexStringToAlgorism(customInfoHexStr.substring(10, 12));
                int serialNumber = Bytes2Hex.hexStringToAlgorism(customInfoHexStr.substring(12, 14));
                // 更新客户分组信息
                App.getApp().updateCustomGroup(deviceModel, manufacturer, model, serialNumber);
                // 如果设备原来是离线，发现后需要更新画面, 否则就不用
                boolean wasOffline = deviceModel.getStatus() == BulkStatus.OFFLINE;
                // Status becomes ONLINE in every case; the return value only differs, giving the
                // device back when it was OFFLINE and null when it was already online or not
                // found.
                deviceModel.setStatus(BulkStatus.ONLINE);
                if(wasOffline) {
                    return deviceModel;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    // 推进设备的等待状态
    public void addWaitStatus() {
        queryAllItems();
        // Each call moves WAIT2 to WAIT1 and WAIT1 to OFFLINE and leaves other statuses alone, so
        // a device left in WAIT2 goes offline after two calls unless something else sets its
        // status.
        for (DeviceModel deviceModel : list)
        {
            // 依次更新状态
            switch (deviceModel.getStatus()) {
                case WAIT2:
                    Log.e("pswTrace", deviceModel.getDeviceSTId() + ":WAIT2 -> WAIT1");
                    deviceModel.setStatus(BulkStatus.WAIT1);
                    break;
                case WAIT1:
                    Log.e("pswTrace", deviceModel.getDeviceSTId() + ":WAIT1 -> OFFLINE");
                    deviceModel.setStatus(BulkStatus.OFFLINE);
                    break;
            }
        }
    }

    /**
     * 根据设备TypeID更新所有匹配设备的模式、颜色和亮度
     */
    public void updateItemByTypeID(int modeIndexType, int colorIndexType, int brightnessType, int typeID) {
        queryAllItems();
        // Unlike the isAll checks, any shared bit selects a device here: with typeID 6, a device
        // of type 4 (4 & 6 = 4) is updated, one of type 8 is not.
        for (DeviceModel device : list) {
            // 类型不匹配的设备跳过
            if((device.getTypeId() & typeID) == 0) {
                continue;
            }
            // 更新模式、颜色和亮度并保存
            device.setModeIndex(modeIndexType);
            device.setColorIndex(colorIndexType);
            device.setBrightness(brightnessType);
            updateItem(device);
        }
    }

    /**
     * 根据设备typeID获取其中一个相同TypeId的颜色
     * @param typeID 指定TypeId
     * @return 颜色索引
     */
    public int queryColorIndexByTypeID(int typeID) {
        queryAllItems();
        // 从数据库中获取上一次记录的颜色
        for (DeviceModel device : list) {
            // Returns the color of the first device in cache order sharing any type bit; 0 means
            // both "no such device" and a stored color index of 0.
            if((device.getTypeId() & typeID) != 0) {
                return device.getColorIndex();
            }
        }
        return 0;
    }

    /**
     * 根据设备typeID获取其中一个相同TypeId的速度
     * @param typeID 指定TypeId
     * @return 亮度字段中保存的值
     */
    public int querySpeedByTypeID(int typeID) {
        queryAllItems();
        // 从数据库中获取上一次记录的值
        for (DeviceModel device : list) {
            if((device.getTypeId() & typeID) != 0) {
                // The speed is read from the brightness field, as updateItemByTypeID stores it
                // there; with no matching device the result is 0.
                return device.getBrightness();
            }
        }
        return 0;
    }
}
