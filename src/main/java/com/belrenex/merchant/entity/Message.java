/*
 * A notification message with an id, a type, a related object id, a title, content and a time,
 * held as given.
 */
package com.belrenex.merchant.entity;

/**
 * 通知消息
 */
public class Message {

	private String id;// 消息ID
	/**
	 * A primitive int, so a message with no type reads as 0, which is neither 3 nor 5.
	 */
	private int type;// 类型：3 订单，5 活动
	/**
	 * Meant to be read together with type; for example, with type 3 it identifies an order.
	 */
	private String objId;// 关联对象ID
	private String title;// 标题
	private String content;// 内容
	private String createDate;// 时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
