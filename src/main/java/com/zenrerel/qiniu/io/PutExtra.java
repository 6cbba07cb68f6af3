/*
 * Holds optional upload settings: MIME type, a CRC32 check mode with its value, and extra string
 * parameters. checkCrc defaults to UNUSE_CRC32, which is 0.
 */
package com.zenrerel.qiniu.io;

import java.util.HashMap;

public class PutExtra {
	/**
	 * 文件的mimeType
	 */
	public String mimeType;

	/**
	 * 检查方式，默认为UNUSE_CRC32
	 */
	public int checkCrc = UNUSE_CRC32;

	/**
	 * 文件的crc32值
	 */
	public long crc32;

	/**
	 * 额外的参数。
	 */
	public HashMap<String, String> params = new HashMap<String, String>();

	/**
	 * Constants
	 */
	public static final int UNUSE_CRC32 = 0;
	public static final int AUTO_CRC32 = 1;
	public static final int SPECIFY_CRC32 = 2;
}
