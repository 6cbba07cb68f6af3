/*
 * Holds status, err_msg and a longurl with its tinyurl, without the NormalBean header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class DWZBean implements Serializable {
	public String status;
	public String err_msg;
	public String longurl;
	public String tinyurl;
}
