// Stands in for AndPermission 1.0's RationaleListener: asked to explain a request before it goes on.
package com.yanzhenjie.permission;

public interface RationaleListener {

	void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
