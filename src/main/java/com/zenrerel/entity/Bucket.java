package com.zenrerel.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A local album: its name and its pictures. Travels as the "bucket" extra.
 */
public class Bucket implements Serializable {
	private String name;
	private List<Images> images;

	public String getName() {
		return name;
	}

	public List<Images> getImages() {
		return images;
	}
}
