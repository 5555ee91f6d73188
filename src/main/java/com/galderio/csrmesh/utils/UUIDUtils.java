/*
 * Builds a controller UUID by joining a fixed prefix with the device's ANDROID_ID, after putting a
 * hyphen into the ID so the whole string matches the UUID text form.
 */
package com.galderio.csrmesh.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class UUIDUtils
{
    private final static String DEAULT_CONTROLLER_UUID_FIRST_PART = "346e0676-f22f-404e-";

    public static UUID getControllerUUID(Context context)
    {
        String deviceid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The substring calls throw if the ID has fewer than four characters. The prefix already
        // holds three hyphenated groups. Splitting the ID after four characters supplies the last
        // two groups. A 16-character hex ID therefore yields groups of 4 and 12.
        String firstFour = (deviceid.substring(0, 4));
        String lastPart = deviceid.substring(4, deviceid.length());
        String sendString = firstFour + "-" + lastPart;
        String uuidString = DEAULT_CONTROLLER_UUID_FIRST_PART.concat(sendString);
        // fromString throws IllegalArgumentException when the joined text is not a valid UUID, and
        // that exception reaches the caller.
        UUID id = UUID.fromString(uuidString);
        return id;

    }
}
