package com.zenrerel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What PictureViewerActivity shows: the image urls, the kind of list and the page to open.
 * Travels as the "PictureParams" extra.
 */
public class PictureParams implements Serializable {
	private ArrayList<String> imageUrlList;
	private String type;// spuare / url / object
	private int position;

	public ArrayList<String> getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
