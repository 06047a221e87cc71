/*
 * Holds one home-page banner entry (image address, title and link target), stored as given.
 */
package com.belrenex.merchant.entity;

/**
 * 首页轮播链接
 */
public class Link {

	private String image;// 图片
	private String title;// 标题
	private String href;// 链接地址

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
