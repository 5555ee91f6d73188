/*
 * Forwards a log call to android.util.Log only when the global level in
 * MeshLibraryManager.logLevel allows it. Each method compares that level's ordinal with its own
 * LogLevel constant. A message prints when the configured ordinal is equal or higher, so a level
 * declared later in LogLevel also enables every level declared before it.
 */
package com.galderio.csrmesh.utils;

import android.util.Log;

import com.galderio.csrmesh.api.MeshLibraryManager;
import com.galderio.csrmesh.data.model.listeners.LogLevel;

public class LocalLog
{

    public static void e(String tag, String msg)
    {
        // Because the test compares enum ordinals, reordering the constants in LogLevel changes
        // which of these methods print.
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.ERROR.ordinal())
        {
            Log.e(tag, msg);
        }

    }

    public static void w(String tag, String msg)
    {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.WARNING.ordinal())
        {
            Log.w(tag, msg);
        }

    }

    public static void i(String tag, String msg)
    {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.INFO.ordinal())
        {
            Log.i(tag, msg);
        }

    }

    public static void v(String tag, String msg)
    {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.VERBOSE.ordinal())
        {
            Log.v(tag, msg);
        }

    }

    public static void d(String tag, String msg)
    {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.DEBUG.ordinal())
        {
            Log.d(tag, msg);
        }

    }

}
