package com.gh.androcodi;

import app.game.ui.BitmapImage;

/**
 * A photo the activity hands to a screen: the decoded image and the URI it came from.
 */
public class PhotoData {

	public BitmapImage image;

	String path;

	public PhotoData(BitmapImage image, String path) {
		this.image = image;
		this.path = path;
	}

	public String getPath() {
		return this.path;
	}
}
