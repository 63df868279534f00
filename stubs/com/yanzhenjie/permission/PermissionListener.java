// Stands in for AndPermission 1.0's PermissionListener: the outcome of one request.
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {

	void onSucceed(int requestCode, List<String> grantPermissions);

	void onFailed(int requestCode, List<String> deniedPermissions);
}
