/*
 * Loads the merchant's vouchers and shows them as text rows. The same screen serves browsing and
 * choosing: with flag "2" the no-use button appears and tapping a row returns that voucher.
 * voucherList and itemList grow in step, so a row position indexes both.
 */
package com.belrenex.merchant.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.entity.Voucher;
import com.belrenex.merchant.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 代金券列表：flag "1" 查看，"2" 选择（点选返回 RESULT_OK 带 voucher，不使用返回 1）
 */
public class VoucherListActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.voucher_lv)
	private ListView voucher_lv;
	@AbIocView(id = R.id.no_use_btn)
	private Button no_use_btn;

	private List<Voucher> voucherList = new ArrayList<Voucher>();
	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_list_activity);
		title.setText("代金券");
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itemList);
		voucher_lv.setAdapter(adapter);
		// Any flag other than "2", including none, gives browse mode, where tapping a row does
		// nothing.
		if ("2".equals(getIntent().getStringExtra("flag"))) {
			no_use_btn.setVisibility(View.VISIBLE);
			voucher_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent data = new Intent();
					// Voucher must be Serializable or Parcelable for this putExtra overload to
					// compile.
					data.putExtra("voucher", voucherList.get(position));
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
		sendRequestVoucherList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.no_use_btn:
			// 不使用代金券
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取代金券列表
	 */
	private void sendRequestVoucherList() {
		AbRequestParams aq = DConfig.getAbRequestParams("voucher.list");
		// Needs a current merchant in BaseApplication; the id is sent as a string.
		aq.put("id", BaseApplication.getMerchant().getId() + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new JsonResponseListener() {
			@Override
			protected void onJson(JSONObject jsonObj) throws Exception {
				// Code 100 means success. Results are appended and each row's text is built from
				// the amount, e.g. amount 20 gives "￥20 代金券". Any other code shows the server's
				// solution text.
				if (jsonObj.optInt("code") == 100) {
					JSONArray array = jsonObj.getJSONArray("results");
					for (int i = 0; i < array.length(); i++) {
						Voucher voucher = CommonUtil.fromJsonToJava(
								array.getJSONObject(i), Voucher.class);
						voucherList.add(voucher);
						itemList.add("￥" + voucher.getAmount() + " 代金券");
					}
					adapter.notifyDataSetChanged();
				} else {
					showToast(jsonObj.getString("solution"));
				}
			}
		});
	}
}
