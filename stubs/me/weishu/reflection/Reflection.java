// Stands in for the reflection library me.weishu.reflection: this host has no hidden-API limits to lift.
package me.weishu.reflection;

import android.content.Context;

public class Reflection {

    /**
     * Returns 0, success: there is nothing to unseal here.
     */
    public static int unseal(Context context) {
        return 0;
    }
}
