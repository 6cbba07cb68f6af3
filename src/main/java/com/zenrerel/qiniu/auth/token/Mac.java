/*
 * Builds a signed token from two keys and a byte payload, using the JDK's HMAC-SHA1 and Android's
 * Base64.
 */
package com.zenrerel.qiniu.auth.token;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * 用 AccessKey/SecretKey 给上传策略签名：
 * token = AccessKey + ":" + urlsafe_base64(hmac_sha1(SecretKey, encodedData)) + ":" + encodedData，
 * 其中 encodedData = urlsafe_base64(data)。
 */
public class Mac {

	public String accessKey;
	public String secretKey;

	public Mac(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}

	public String signWithData(byte[] data) throws AuthException {
		try {
			// The HMAC runs over the Base64 text rather than the raw bytes, so a verifier must
			// hash the same encoded string that ends the token.
			String encodedData = urlSafeBase64(data);
			javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
			byte[] digest = mac.doFinal(encodedData.getBytes("UTF-8"));
			return accessKey + ":" + urlSafeBase64(digest) + ":" + encodedData;
		} catch (GeneralSecurityException e) {
			// Both failure kinds are wrapped the same way, keeping the original exception as the
			// cause.
			throw new AuthException("sign failed", e);
		} catch (UnsupportedEncodingException e) {
			throw new AuthException("sign failed", e);
		}
	}

	private static String urlSafeBase64(byte[] data) {
		// URL_SAFE swaps + and / for - and _ but keeps = padding; NO_WRAP drops the line breaks
		// that would otherwise split the token.
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
