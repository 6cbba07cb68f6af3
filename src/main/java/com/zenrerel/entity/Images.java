package com.zenrerel.entity;

import java.io.Serializable;

/**
 * One picture of a local album; _data is the file path (the MediaStore column of that name).
 */
public class Images implements Serializable {
	private String _data;

	public String get_data() {
		return _data;
	}
}
