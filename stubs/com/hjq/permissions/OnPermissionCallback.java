package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for the callback of the XXPermissions runtime-permission library (not served here):
 * only the members this project calls.
 */
public interface OnPermissionCallback {

    /** all is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when the user asked not to be asked again for one of them. */
    void onDenied(List<String> permissions, boolean never);
}
