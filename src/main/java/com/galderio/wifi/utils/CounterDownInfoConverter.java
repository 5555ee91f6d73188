/*
 * Stores a counterDownInfo in a greenDAO string column as Gson JSON and reads it back. Null maps
 * to null in both directions, and each conversion is logged.
 */
package com.galderio.wifi.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.galderio.wifi.data.counterDownInfo;

import org.greenrobot.greendao.converter.PropertyConverter;

public class CounterDownInfoConverter implements PropertyConverter<counterDownInfo, String> {
    @Override
    public counterDownInfo convertToEntityProperty(String databaseValue) {
        Log.e("PropertyConverter", "counterDownInfo convertToEntityProperty" );
        if (databaseValue == null) {
            return null;
        }
        Log.e("PropertyConverter", "counterDownInfo convertToEntityProperty databaseValue = " + databaseValue );
        // Malformed JSON makes Gson throw here. The exception passes on to whoever is reading the
        // entity.
        return new Gson().fromJson(databaseValue, counterDownInfo.class);
    }

    @Override
    public String convertToDatabaseValue(counterDownInfo entityProperty) {
        Log.e("PropertyConverter", "counterDownInfo convertToDatabaseValue" );
        if (entityProperty == null) {
            return null;
        }
        // Gson uses the field names of counterDownInfo as JSON keys, so renaming a field changes
        // what is stored and stops older rows from filling it.
        String result = new Gson().toJson(entityProperty);
        Log.e("PropertyConverter", "counterDownInfo convertToDatabaseValue result = " + result );
        return result;
    }
}
