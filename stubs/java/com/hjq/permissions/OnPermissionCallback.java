// Stand-in for XXPermissions' OnPermissionCallback: told which asked permissions are held and which are not.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
