/*
 * Holds an order's rating: free text plus a score string described as 0 to 5, which is not checked
 * here.
 */
package com.belrenex.merchant.entity;

/**
 * 订单评价
 */
public class Comment {

	private String comment;// 评语
	private String score;// 评分 0~5

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
