/*
 * Flat holder of id, sortid and type strings, with no reply header.
 */
package com.zenrerel.taoren.bean;

import java.io.Serializable;

public class FailExcBean implements Serializable {
	public String id;
	public String sortid;
	public String type;
}
