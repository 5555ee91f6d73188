/*
 * Converts timerInfo arrays to and from a text column for greenDAO by writing them as a Gson JSON
 * list and reading them back as a List. A null array is stored as null and read back as null, and
 * an empty array is stored as an empty string.
 */
package com.galderio.wifi.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galderio.wifi.data.timerInfo;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class TimerInfoArrayConverter implements PropertyConverter<timerInfo[], String> {

    @Override
    public timerInfo[] convertToEntityProperty(String databaseValue) {
        Log.e("PropertyConverter", "timerInfo[] convertToEntityProperty");
        if (databaseValue != null) {
            Log.e("PropertyConverter","timerInfo[] convertToEntityProperty databaseValue = " + databaseValue);
            // The anonymous TypeToken subclass keeps the generic List<timerInfo> type at runtime,
            // so Gson builds timerInfo objects rather than untyped maps.
            List<timerInfo> timerlist = new Gson().fromJson(databaseValue, new TypeToken<List<timerInfo>>() {}.getType());
            // An empty array is saved as an empty text, which Gson reads as null.
            return timerlist == null ? new timerInfo[0] : timerlist.toArray(new timerInfo[0]);
        } else {
            return null;
        }
    }

    @Override
    public String convertToDatabaseValue(timerInfo[] timerinfo) {
        Log.e("PropertyConverter", "timerInfo[] convertToDatabaseValue");
        if(timerinfo != null) {
            // A zero-length array skips Gson and is stored as an empty string instead of "[]",
            // which is the case the read side turns back into a zero-length array.
            if (timerinfo.length == 0) {
                return "";
            } else {
                // Arrays.asList wraps the array without copying, so Gson serialises it as a JSON
                // list, the shape convertToEntityProperty expects.
                List<timerInfo> list = Arrays.asList(timerinfo);
                Gson gson = new Gson();
                String string = gson.toJson(list);
                Log.e("PropertyConverter","timerInfo[] convertToDatabaseValue result = " + string);
                return string;
            }
        }
        return null;
    }
}
