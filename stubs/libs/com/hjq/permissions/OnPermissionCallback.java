// Replaces OnPermissionCallback of XXPermissions (com.hjq.permissions): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    // Called when at least one permission was granted; all is true when every requested one was.
    void onGranted(List<String> permissions, boolean all);

    // Called when at least one permission was denied; never is true when the system will not ask again.
    default void onDenied(List<String> permissions, boolean never) {
    }
}
