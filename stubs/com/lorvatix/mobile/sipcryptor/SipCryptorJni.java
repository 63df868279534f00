// Small replacement for the secure keyboard's native engine SipCryptorJni, in Java. Each handle
// keeps the characters typed on one keyboard, the server random, the match pattern and the RSA
// public key, and the calls below do the work the keyboard asks of them. The encrypted value is
// RSA/ECB/PKCS1 over the UTF-8 of the input followed by the server random, as upper-case hex.
// The public key's signature is not checked (no signer key is known here).
package com.lorvatix.mobile.sipcryptor;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;

public final class SipCryptorJni {

	static final int OK = 0;
	static final int NO_SUCH_HANDLE = 0x1001;
	static final int NOTHING_TO_DELETE = 0x1002;
	static final int NO_PUBLIC_KEY = 0x1003;
	static final int BAD_PUBLIC_KEY = 0x1004;
	static final int BAD_PATTERN = 0x1005;
	static final int ENCRYPT_FAILED = 0x1006;
	static final int BAD_LENGTH = 0x1007;

	private static class Engine {
		final StringBuilder input = new StringBuilder();
		String random = "";
		PublicKey publicKey;
	}

	private static final Map<Long, Engine> engines = new HashMap<Long, Engine>();
	private static long nextHandle = 1;

	private SipCryptorJni() {
	}

	static synchronized long open() {
		long handle = nextHandle++;
		engines.put(handle, new Engine());
		return handle;
	}

	static synchronized void close(long handle) {
		engines.remove(handle);
	}

	/** SetServerRandom */
	public static synchronized JniResult a78a16b72f4c99f92d21680b4b8ffe68f551788be76912a1814bbdb8363de8d7(long handle, String random) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		engine.random = random == null ? "" : random;
		return new JniResult(OK);
	}

	/** SetMatchReg: only checks that the pattern compiles; the keyboard passes it again to match. */
	public static synchronized JniResult _9da92f438d10ff6c622bf0825545f423bdd112a14185570f429e32403dc40c64(long handle, String regex) {
		if (!engines.containsKey(handle)) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		try {
			Pattern.compile(regex);
		} catch (PatternSyntaxException e) {
			return new JniResult(BAD_PATTERN);
		}
		return new JniResult(OK);
	}

	/** setPublicKey: hex DER, either X.509 SubjectPublicKeyInfo or a bare RSA key (modulus, exponent). */
	public static synchronized JniResult _49fcf1eeb6b7310cf362c1cc0ecea07044e508995b78be25f588346ff51d8478(long handle, int keyIndex,
			String publicKey, String signature) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		try {
			engine.publicKey = readPublicKey(hexToBytes(publicKey));
		} catch (Exception e) {
			return new JniResult(BAD_PUBLIC_KEY);
		}
		return new JniResult(OK);
	}

	/** ClearAllCharacters */
	public static synchronized JniResult _6041379f4a47cd05a88bed2eb1e388986e9b89c245505b43a2f2cf91d2e81eef(long handle) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		engine.input.setLength(0);
		return new JniResult(OK);
	}

	/** getEncryptedValue */
	public static synchronized JniResult _7f89dffc9bb42e8b5ae1716ec2cbcc3f3fbc041ea1c901ece28de8cd229d3cec(long handle) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		if (engine.publicKey == null) {
			return new JniResult(NO_PUBLIC_KEY);
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, engine.publicKey);
			byte[] data = cipher.doFinal((engine.input.toString() + engine.random).getBytes("UTF-8"));
			return JniResult.ofString(bytesToHex(data));
		} catch (Exception e) {
			return new JniResult(ENCRYPT_FAILED);
		}
	}

	/** CheckCharactersMatchReg */
	public static synchronized JniResult _61680c4c455b2450e411e6ed04275c091f69ba3c2f6e828e994eaf23b1a8e31c(long handle, String regex) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		try {
			return JniResult.ofBool(Pattern.matches(regex, engine.input));
		} catch (PatternSyntaxException e) {
			return new JniResult(BAD_PATTERN);
		}
	}

	/** CheckInputValueMatch */
	public static synchronized JniResult _9789690cffd6a2e820c2eb764a39f4e980ca52b5eeb306afcd661d91f141d507(long handle, long otherHandle) {
		Engine engine = engines.get(handle);
		Engine other = engines.get(otherHandle);
		if (engine == null || other == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		return JniResult.ofBool(engine.input.toString().equals(other.input.toString()));
	}

	/**
	 * GetPassLevel: how many of the first length characters are digits, lower-case letters,
	 * upper-case letters and other characters, in that order.
	 */
	public static synchronized JniResult _049fd00c060bd7ff862991b2468a94dcab6571642d45a546084bf4d0f1960ea1(long handle, int length) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		if (length < 0 || length > engine.input.length()) {
			return new JniResult(BAD_LENGTH);
		}
		int[] kinds = new int[4];
		for (int i = 0; i < length; i++) {
			char c = engine.input.charAt(i);
			if (c >= '0' && c <= '9') {
				kinds[0]++;
			} else if (c >= 'a' && c <= 'z') {
				kinds[1]++;
			} else if (c >= 'A' && c <= 'Z') {
				kinds[2]++;
			} else {
				kinds[3]++;
			}
		}
		return JniResult.ofIntArray(kinds);
	}

	/** InsertCharacter */
	public static synchronized JniResult _4aa694dadbe87a52e3b453fe1158ee9a466283bde74977faca8208cbb731e5fd(long handle, String text) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		engine.input.append(text);
		return new JniResult(OK);
	}

	/** DeleteCharacter: removes the last character. */
	public static synchronized JniResult _58b465754bf83b5d530dbe3a466f298b7468e548d1b2d4ae48068eb356703b38(long handle) {
		Engine engine = engines.get(handle);
		if (engine == null) {
			return new JniResult(NO_SUCH_HANDLE);
		}
		if (engine.input.length() == 0) {
			return new JniResult(NOTHING_TO_DELETE);
		}
		engine.input.setLength(engine.input.length() - 1);
		return new JniResult(OK);
	}

	private static PublicKey readPublicKey(byte[] der) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		try {
			return factory.generatePublic(new X509EncodedKeySpec(der));
		} catch (Exception notX509) {
			// A bare RSA key: SEQUENCE { INTEGER modulus, INTEGER exponent }
			int[] pos = {0};
			expectTag(der, pos, 0x30);
			readLength(der, pos);
			BigInteger modulus = readInteger(der, pos);
			BigInteger exponent = readInteger(der, pos);
			return factory.generatePublic(new RSAPublicKeySpec(modulus, exponent));
		}
	}

	private static BigInteger readInteger(byte[] der, int[] pos) {
		expectTag(der, pos, 0x02);
		int length = readLength(der, pos);
		byte[] value = new byte[length];
		System.arraycopy(der, pos[0], value, 0, length);
		pos[0] += length;
		return new BigInteger(value);
	}

	private static void expectTag(byte[] der, int[] pos, int tag) {
		if ((der[pos[0]++] & 0xff) != tag) {
			throw new IllegalArgumentException("unexpected DER tag");
		}
	}

	/** DER length: one byte below 0x80, else 0x80 + the count of big-endian length bytes. */
	private static int readLength(byte[] der, int[] pos) {
		int first = der[pos[0]++] & 0xff;
		if (first < 0x80) {
			return first;
		}
		int length = 0;
		for (int i = 0; i < (first & 0x7f); i++) {
			length = (length << 8) | (der[pos[0]++] & 0xff);
		}
		return length;
	}

	private static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	private static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
