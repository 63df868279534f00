// Stand-in for AMap map's AMapException: an error with its message.
package com.amap.api.maps;

public class AMapException extends Exception {

	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
