/*
 * Adds a type-5 notice for user 11 to the server store, then lists, opens, long-press deletes,
 * pages and clears notices on the screen. notice.list filters by userId and pages by ten,
 * notice.del removes by id, and notice.delAll removes all of a user's notices. The store is
 * therefore checked after each step.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.MessageActivity;
import com.belrenex.merchant.entity.Message;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 10: the notices list, opening, deleting one and clearing all. */
public class MessageActivityTest extends AppTest {

	@Test
	public void listOpenDeleteAndClear() {
		JSONArray notices = server.store.getJSONArray("notices");
		notices.add(new JSONObject().fluentPut("id", "9").fluentPut("userId", 11).fluentPut("type", 5)
				.fluentPut("objId", "7").fluentPut("title", "春节活动").fluentPut("content", "充值送券")
				.fluentPut("createDate", "2016-01-05 09:00:00"));
		loginMerchant();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.message_lv);
		// User 11 has four notices, and the added one comes last because the list keeps store
		// order.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("春节活动", ((Message) lv.getAdapter().getItem(3)).getTitle());

		// Row 1 opens OrderDetailActivity with id 1003. Row 3, the added type-5 notice, opens a
		// WebViewActivity whose url is built from its objId 7.
		lv.performItemClick(null, 1, 1);
		Intent next = waitForStarted(a);
		assertEquals(".activity.order.OrderDetailActivity", next.getComponent().getShortClassName());
		assertEquals("1003", next.getStringExtra("id"));
		lv.performItemClick(null, 3, 3);
		next = waitForStarted(a);
		assertEquals(".activity.common.WebViewActivity", next.getComponent().getShortClassName());
		assertEquals("http://www.merchant-site.example/m/article-7.html", next.getStringExtra("url"));
		assertEquals("活动信息", next.getStringExtra("title"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		confirm("是否要删除该条通知？\n订单已完成");
		waitForToast("已删除该通知！");
		waitFor(() -> lv.getAdapter().getCount() == 3);
		// After the delete the store still holds four notices, and its first is now id 2.
		assertEquals(4, notices.size());
		assertEquals("2", notices.getJSONObject(0).getString("id"));

		// cleared from page 2, the list reloads from page 1 and shows 暂无通知
		for (int i = 0; i < 8; i++)
			notices.add(new JSONObject().fluentPut("id", "2" + i).fluentPut("userId", 11).fluentPut("type", 3)
					.fluentPut("title", "通知" + i).fluentPut("content", "").fluentPut("createDate", "2016-01-06 09:00:00"));
		// With the three left plus eight new ones user 11 has eleven notices: the first pull
		// yields page 1's ten rows, the second appends page 2's single row.
		pull(lv, false);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		pull(lv, true);
		waitFor(() -> lv.getAdapter().getCount() == 11);
		click(a, R.id.right_btn);
		confirm("确定清空所有通知？");
		waitForToast("已清空所有通知！");
		waitFor(() -> a.findViewById(R.id.empty_message_tv).getVisibility() == View.VISIBLE);
		assertEquals(0, lv.getAdapter().getCount());
		// Clearing removed only user 11's notices, leaving one that belongs to user 12.
		assertEquals(1, notices.size());
		assertEquals("12", notices.getJSONObject(0).getString("userId"));
		// With nothing left, pressing clear again gives a toast instead of a dialog.
		click(a, R.id.right_btn);
		waitForToast("您当前没有未读通知！");
	}
}
