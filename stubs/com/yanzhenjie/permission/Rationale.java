// Stands in for AndPermission 1.0's Rationale: goes on with, or drops, a request held for a rationale.
package com.yanzhenjie.permission;

public interface Rationale {

	void resume();

	void cancel();
}
