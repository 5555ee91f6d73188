// Stands in for the PermissionGen library (kr.co.namee.permissiongen): asks for runtime permissions and calls the activity's annotated method.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Permissions already held answer at once through the {@link PermissionSuccess} method of the
 * request code; the others are requested, and the activity hands the system's answer to
 * {@link #onRequestPermissionsResult}.
 */
public class PermissionGen {

    public static void needPermission(Activity activity, int requestCode, String permission) {
        needPermission(activity, requestCode, new String[]{permission});
    }

    public static void needPermission(Activity activity, int requestCode, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            dispatch(activity, true, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * An empty result (the request was interrupted) counts as denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty result calls the fail method here; the library, counting only denied entries,
        // calls the success one.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        dispatch(activity, granted, requestCode);
    }

    private static void dispatch(Object target, boolean granted, int requestCode) {
        // Public methods only, inherited ones included, and every match is called; the library
        // searches declared methods, makes the first match accessible and calls just it.
        for (Method method : target.getClass().getMethods()) {
            int code;
            if (granted && method.isAnnotationPresent(PermissionSuccess.class)) {
                code = method.getAnnotation(PermissionSuccess.class).requestCode();
            } else if (!granted && method.isAnnotationPresent(PermissionFail.class)) {
                code = method.getAnnotation(PermissionFail.class).requestCode();
            } else {
                continue;
            }
            if (code != requestCode) {
                continue;
            }
            try {
                method.invoke(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }
}
