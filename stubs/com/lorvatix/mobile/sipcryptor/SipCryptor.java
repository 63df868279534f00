// Small replacement for the secure keyboard's SipCryptor: a handle on one input engine of SipCryptorJni.
package com.lorvatix.mobile.sipcryptor;

import java.io.Serializable;

public class SipCryptor implements Serializable {

	private static final long serialVersionUID = 1L;

	public final long handle;

	private SipCryptor(long handle) {
		this.handle = handle;
	}

	public static SipCryptor create() {
		return new SipCryptor(SipCryptorJni.open());
	}

	/** Drops the engine's characters; the handle is unusable afterwards. */
	public void release() {
		SipCryptorJni.close(handle);
	}
}
