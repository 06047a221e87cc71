/*
 * A Serializable holder for a driver's id, name, avatar address and mobile number. All values are
 * strings as received, with no validation.
 */
package com.belrenex.merchant.entity;

import java.io.Serializable;

/**
 * 司机
 */
public class Driver implements Serializable {

	private String id;// 司机ID
	private String name;// 姓名
	private String img;// 头像
	private String mobile;// 手机号

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
