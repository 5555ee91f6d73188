/*
 * greenDAO converter that stores a ModeStatus array as a Gson JSON list string. A null maps to
 * null in both directions. An empty array is stored as "" and read back as an empty array, so
 * emptiness survives a round trip. Each conversion is logged.
 */
package com.galderio.wifi.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galderio.wifi.data.ModeStatus;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class ModeStatusArrayConverter implements PropertyConverter<ModeStatus[], String> {
    @Override
    public ModeStatus[] convertToEntityProperty(String databaseValue) {


        Log.e("PropertyConverter","ModeStatus[] convertToEntityProperty");

        if (databaseValue == null) {
            return null;
        }
        Log.e("PropertyConverter","ModeStatus[] convertToEntityProperty databaseValue = " + databaseValue);
        Gson gson = new Gson();
        // The TypeToken gives Gson the element type, so each JSON object is built as a ModeStatus
        // rather than as a generic map.
        List<ModeStatus> result = gson.fromJson(databaseValue, new TypeToken<List<ModeStatus>>(){}.getType());

        // 空数组以空字符串保存，Gson 解析空字符串得到 null
        if (result == null) {
            return new ModeStatus[0];
        }

        return (ModeStatus[]) result.toArray(new ModeStatus[0]);
    }

    @Override
    public String convertToDatabaseValue(ModeStatus[] entityProperty) {

        Log.e("PropertyConverter","ModeStatus[] convertToDatabaseValue");

        if (entityProperty == null) {
            return null;
        }else if (entityProperty.length == 0){
            return "";
        }

        List<ModeStatus> list = Arrays.asList(entityProperty);
        Gson gson = new Gson();
        String result = gson.toJson(list);
        Log.e("PropertyConverter","ModeStatus[] convertToDatabaseValue result = " + result);
        return gson.toJson(list);
    }
}
