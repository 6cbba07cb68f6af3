package com.zenrerel.taoren.bean;

/**
 * One nearby place in the place picker: its name and street address.
 */
public class LocMapBean {
	public String name;
	public String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
