/*
 * Shared ret, msg and time header that many reply beans here extend.
 */
package com.zenrerel.taoren.bean;

public class NormalBean {
	public String ret;//1,0 
	public String msg;
	public String time;
}
