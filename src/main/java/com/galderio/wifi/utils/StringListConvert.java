/*
 * greenDAO converter that stores a List<String> as a Gson JSON array string, logging each element
 * on the way in and out. A null maps to null in both directions, and an empty list maps to "". A
 * stored "" therefore comes back as a new empty ArrayList without reaching Gson.
 */
package com.galderio.wifi.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class StringListConvert implements PropertyConverter<List<String>, String> {
    @Override
    public List<String> convertToEntityProperty(String databaseValue) {


        Log.e("PropertyConverter","List<String> convertToEntityProperty");

        if (databaseValue == null) {
            return null;
        }
        if (databaseValue.isEmpty()) {
            return new ArrayList<>();
        }

        Log.e("PropertyConverter","List<String> convertToEntityProperty databaseValue = " + databaseValue);

        Gson gson = new Gson();
        List<String> ret = gson.fromJson(databaseValue, new TypeToken<List<String>>(){}.getType());

        // fromJson may return null, so the logging loop is guarded and a null result is passed
        // straight to the caller.
        if (ret != null ) {
            for (int i = 0; i < ret.size(); i++) {
                Log.e("PropertyConverter","List<String> convertToEntityProperty result.get("+ i +") = " + ret.get(i));
            }
        }


        return ret;
    }

    @Override
    public String convertToDatabaseValue(List<String> entityProperty) {

        Log.e("PropertyConverter","List<String> convertToDatabaseValue");

        // Returning "" rather than "[]" for an empty list matches the isEmpty check on the read
        // side.
        if (entityProperty == null) {
            return null;
        }else if (entityProperty.size() == 0){
            return "";
        }


        for (int i = 0; i < entityProperty.size(); i++) {
            Log.e("PropertyConverter","List<String> convertToDatabaseValue entityProperty.get("+ i +") = " + entityProperty.get(i));
        }

        Gson gson = new Gson();
        String ret = gson.toJson(entityProperty);
        Log.e("PropertyConverter","List<String> convertToDatabaseValue result = " + ret);
        return ret;
    }
}
