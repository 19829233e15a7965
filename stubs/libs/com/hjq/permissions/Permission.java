// Replaces Permission of XXPermissions (com.hjq.permissions): the permission names that the app uses.
package com.hjq.permissions;

public final class Permission {

    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    // Special permission (API 30+): granted in the system settings, not through the permission dialog.
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
