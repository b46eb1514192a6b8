/*
 * Holds one image URL; the no-arg form makes the add-image slot.
 */
package com.lanrera.zxbook.user.feedback;

public class ImageBean {
	String url;

    public ImageBean() {
    }

	public ImageBean(String url) {
		this.url = url;
	}
}
