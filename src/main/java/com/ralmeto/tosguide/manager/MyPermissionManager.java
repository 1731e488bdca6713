/*
 * Asks for runtime permissions and the draw-over-other-apps permission from the given activity on
 * Android M and later. checkMyPermission collects the ungranted permissions among four, explains
 * them in one numbered dialog and requests them all on OK. checkDrawOverlays instead sends the
 * user to the system overlay settings. Results come back to the activity under the public request
 * codes.
 */
package com.ralmeto.tosguide.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.ralmeto.tosguide.R;

import java.util.ArrayList;
import java.util.List;

public class MyPermissionManager {

    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    public static final int REQUEST_CODE_ALERT_WINDOWS = 125;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private Activity activity;

    public MyPermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Static check usable from any Context; true only for PERMISSION_GRANTED.
     */
    public static boolean isPermission(Context context, String permission) {
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void checkMyPermission() {
        // Runtime permissions start at M, earlier releases grant them at install, and
        // Activity.checkSelfPermission exists only from M.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> orderList = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            orderList.add(activity.getString(R.string.permission_desc_storage));
        }
        addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
        if (!addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            orderList.add(activity.getString(R.string.permission_desc_wifi));
        }

        // Only the storage-write and coarse-location permissions add a numbered description, so if
        // only the read-storage or mount permissions are missing, no dialog is shown. With both
        // described, the message format receives "\n1." plus the storage text, and the loop
        // appends "\n2." plus the wifi text.
        if (permissionsList.size() > 0 && orderList.size() > 0) {
            String message = activity.getString(R.string.permission_message);
            message = String.format(message, "\n1." + orderList.get(0));
            for (int i = 1; i < orderList.size(); i++) {
                message = String.format("%1$s\n%2$s%3$s", message, (i + 1) + ".", orderList.get(i));
            }
            showMessageOKCancel(message, new PermissionDialog(permissionsList));
        }
    }

    /**
     * Returns true when the permission is already granted; otherwise queues it for the request and
     * returns false.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            return false;
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("OK", okListener);
        builder.setNegativeButton("Cancel", null);
        builder.create();
        builder.show();
    }

    public void checkDrawOverlays() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (Settings.canDrawOverlays(activity)) {
            return;
        }

        String message = activity.getString(R.string.permission_desc_system_alert_window);
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens the overlay settings page for this app, and the result
                // arrives under REQUEST_CODE_ALERT_WINDOWS.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_CODE_ALERT_WINDOWS);
            }
        };
        showMessageOKCancel(message, click);
    }

    /**
     * Below M this reports true without checking the overlay setting.
     */
    public boolean haveAlertWindowPermission(){
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (Settings.canDrawOverlays(activity)) {
            return true;
        } else {
            return false;
        }
    }

    private class PermissionDialog implements DialogInterface.OnClickListener {

        private List<String> permissionsList;

        public PermissionDialog(List<String> permissionsList) {
            this.permissionsList = permissionsList;
        }

        /**
         * OK requests every queued permission together under
         * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS; Cancel just closes the dialog.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }
}
