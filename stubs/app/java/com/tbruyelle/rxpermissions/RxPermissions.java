/*
 * Stand-in for com.tbruyelle.rxpermissions.RxPermissions (not served by the registries here): answers
 * from the platform's permission state; no dialog is shown (a test grants or denies beforehand).
 * See README.
 */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import rx.Observable;

public class RxPermissions {
    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    /**
     * Reads the permission state when request() is called, not on subscription as the real class
     * does.
     */
    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /** True when the activity should explain every one of the permissions. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        boolean show = true;
        for (String permission : permissions) {
            show &= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        return Observable.just(show);
    }

    /** True when all the permissions are granted. */
    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return Observable.just(granted);
    }
}
