/* Stand-in for the MPermissions library (package com.zhy.m.permission), which is not available
 * here: the app writes its own *$$PermissionProxy classes, and this asks for runtime permissions
 * and routes the answer to them. Only the members the app calls. */
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions and hands the outcome to the target's proxy. If every permission
 * is already held (always so below API 23), the proxy's grant runs at once; otherwise the system
 * is asked, and the target must forward its onRequestPermissionsResult here.
 */
public final class MPermissions {
    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (allGranted(activity, permissions)) {
            proxyOf(activity).grant(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /** The fragment must be attached; its host activity must pass results on to its fragments. */
    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        if (allGranted(fragment.getActivity(), permissions)) {
            proxyOf(fragment).grant(fragment, requestCode);
        } else {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        dispatch(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        dispatch(fragment, requestCode, grantResults);
    }

    private static boolean allGranted(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Calls grant when every result is granted, else denied (an empty, cancelled answer is a denial). */
    private static void dispatch(Object target, int requestCode, int[] grantResults) {
        PermissionProxy<Object> proxy = proxyOf(target);
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            proxy.grant(target, requestCode);
        } else {
            proxy.denied(target, requestCode);
        }
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Object> proxyOf(Object target) {
        String name = target.getClass().getName() + "$$PermissionProxy";
        try {
            return (PermissionProxy<Object>) Class.forName(name).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create " + name, e);
        }
    }
}
