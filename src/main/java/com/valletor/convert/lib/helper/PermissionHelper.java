/*
 * Requests runtime permissions through XXPermissions and exposes the result as a
 * CompletableFuture. When permissions are denied or only partly granted, it shows a dialog that
 * sends the user to the app's system settings page. A static counter keeps at most one such dialog
 * on screen. The install and storage methods are thin wrappers that only choose the permission
 * list.
 */
package com.valletor.convert.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.HashMap;
import java.util.List;

import java9.util.concurrent.CompletableFuture;

public class PermissionHelper {

    /**
     * Raised before each settings dialog is shown and lowered in its dismiss listener; while it is
     * above zero, later requests skip the dialog.
     */
    private static int dialogCount = 0;
    private static HashMap<String, String> permissionNames = new HashMap<>();

    public PermissionHelper() {
    }

    /**
     * The message lists the affected permission names, and the settings button opens this
     * package's application details screen.
     */
    private static void systemSetting(Context context, List<String> names) {
        if (dialogCount > 0) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("该功能需要\n" + String.join("\n", names) + "\n权限。\n缺少权限部分功能将无法正常使用！\n为了保证功能的正常使用，请点击设置->权限管理->打开所需权限！")
                .setTitle("提示")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // NEW_TASK lets the settings screen start from a context that is not an
                        // Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogCount -= 1;
                    }
                })
                .setNegativeButton("取消", null).create();
        dialogCount += 1;
        ViewHelper.addRadius(dialog);
        dialog.show();
    }

    public static CompletableFuture<Object> requestPermission(Context context, String[] permissions) {
        CompletableFuture<Object> future = new CompletableFuture<>();

        XXPermissions.with(context)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // A partial grant neither completes nor fails the future; it only shows
                        // the settings dialog, so anything waiting on the future keeps waiting.
                        if (all) {
                            future.complete(all);
                        } else {
                            systemSetting(context, permissions);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // The future fails first, and then the settings dialog is offered for the
                        // denied names.
                        future.completeExceptionally(new Exception("缺少权限"));
                        systemSetting(context, permissions);
                    }
                });

        return future;
    }

    public static CompletableFuture<Object> requestInstallPermission(Context context) {
        // From Android O onward the install request goes through the permission flow. On older
        // versions the future completes asynchronously with an empty string, so callers treat any
        // normal completion as success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return requestPermission(context, new String[]{"android.permission.REQUEST_INSTALL_PACKAGES", "android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            return CompletableFuture.supplyAsync(() -> "");
        }
    }

    public static CompletableFuture<Object> requestStoragePermission(Context context) {
        return requestPermission(context, new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"});
    }
}
