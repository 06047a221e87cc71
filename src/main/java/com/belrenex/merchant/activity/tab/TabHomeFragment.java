/*
 * Home tab fragment that wires the header and shortcut buttons, and loads a list of banner links
 * from the server into a sliding image player; each slide opens WebViewActivity with its link. The
 * order and ride-free buttons gate navigation on the merchant's numeric status. linkList is shared
 * by the request callback, the slide builder and the slide click listener, with slide position
 * matching list index. onCreate sets lodingUtil and mainActivity, which the view's request
 * callbacks and the profile button use later.
 */
package com.belrenex.merchant.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.sliding.AbSlidingPlayView;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.common.WebViewActivity;
import com.belrenex.merchant.activity.order.OrderAddActivity;
import com.belrenex.merchant.activity.order.RideFreeSearchActivity;
import com.belrenex.merchant.activity.user.MessageActivity;
import com.belrenex.merchant.activity.user.RechargeActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Link;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabHomeFragment extends Fragment implements
		View.OnClickListener {
	private static final String TAG = "TabHomeFragment";
	private ImageButton kefuBtn;// 客服
	private ImageButton homeBtnMe;// 个人中心

	private TextView title;
	private ImageButton right_btn;
	private ImageButton orderBtn;// 立即下单
	private ImageButton goodsBtn;// 顺风单
	private ImageButton home_recharge_btn;// 充值

	private DialogUtil dialogUtil;
	/**
	 * The host activity, whose tabAdapter switches tabs.
	 */
	private MainActivity mainActivity;

	private AbSlidingPlayView mSlidingPlayView;// 滚动视图

	/**
	 * Kept from onCreateView so slides can be inflated later inside the network callback.
	 */
	private LayoutInflater inflate;
	private LodingWaitUtil lodingUtil;

	private static final int REQUEST_GETADDRESS_CODE = 1001;
	/**
	 * Filled in server order by each successful link request; a slide's position indexes this
	 * list.
	 */
	private List<Link> linkList = new ArrayList<Link>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lodingUtil = new LodingWaitUtil(getActivity());
		// The host must be a MainActivity or this cast throws.
		mainActivity = (MainActivity) getActivity();
	}

	private View moreView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		// Not attached to the container here; the fragment manager adds the returned view.
		// initView looks up children in moreView, so this assignment must come first.
		moreView = inflate.inflate(R.layout.home, container, false);
		dialogUtil = new DialogUtil(getActivity());
		initView();
		return moreView;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		homeBtnMe = (ImageButton) moreView.findViewById(R.id.home_btn_me);
		kefuBtn = (ImageButton) moreView.findViewById(R.id.kefu_fbtn);
		orderBtn = (ImageButton) moreView.findViewById(R.id.home_order_btn);
		goodsBtn = (ImageButton) moreView.findViewById(R.id.home_goods_btn);
		home_recharge_btn = (ImageButton) moreView.findViewById(R.id.home_recharge_btn);

		title = (TextView) moreView.findViewById(R.id.title);
		right_btn = (ImageButton) moreView.findViewById(R.id.message_ib);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(this);
		title.setText("绿斑马");

		homeBtnMe.setOnClickListener(this);
		kefuBtn.setOnClickListener(this);
		orderBtn.setOnClickListener(this);
		goodsBtn.setOnClickListener(this);
		home_recharge_btn.setOnClickListener(this);
		initGallaryView();
	}

	/**
	 * 初始化滚动图
	 */
	private void initGallaryView() {
		mSlidingPlayView = (AbSlidingPlayView) moreView
				.findViewById(R.id.mAbSlidingPlayView);
		mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
		// The banner request is sent each time the view is created.
		sendRequestGetScrollData();
	}

	/**
	 * 加载滚动数据
	 */
	private void initScrollData() {
		for (Link link : linkList) {
			// One play_view_item per link; its image is loaded through BaseApplication, with
			// img_404 as the fallback drawable.
			View mPlayView = inflate.inflate(R.layout.play_view_item, null);
			ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
			TextView mTextView = (TextView) mPlayView.findViewById(R.id.mPlayText);
			BaseApplication.mInstance.display(link.getImage(), mPlayImage,
					R.drawable.img_404);
			mTextView.setText(link.getTitle());
			mSlidingPlayView.addView(mPlayView);
		}

		// Playback starts only after all slides are added.
		mSlidingPlayView.startPlay();

		mSlidingPlayView
				.setOnItemClickListener(new AbSlidingPlayView.AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
						Intent intent = new Intent();
						// The position indexes linkList; WebViewActivity reads the "url" and
						// "title" extras.
						intent.putExtra("url", linkList.get(position).getHref());
						intent.putExtra("title", linkList.get(position).getTitle());
						intent.setClass(getActivity(),
								WebViewActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.message_ib:
			// 跳转到消息
			intent = new Intent();
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.home_order_btn:
			// The status string is parsed to an int: "1" means not yet verified, "2" means under
			// review, and any other value opens the order screen.
			int status = Integer.parseInt(Macro.merchant.getStatus());
			if (status == 1) {
				showToast("您还没有认证，请前往个人中心认证");
				break;
			} else if (status == 2) {
				showToast("您的商户认证正在审核，审核通过后即可下单");
				break;
			}
			intent = new Intent();
			intent.setClass(getActivity(), OrderAddActivity.class);
			startActivity(intent);
			break;
		case R.id.home_goods_btn:
			// Ride-free orders are stricter: only status 3 passes, and every other value gets the
			// same message.
			status = Integer.parseInt(Macro.merchant.getStatus());
			if (status != 3) {
				showToast("您的还没有经过审核，审核通过后即可下单");
				break;
			}
			intent = new Intent();
			intent.setClass(getActivity(), RideFreeSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.home_btn_me:
			// Switches the host's tabs to index 2.
			this.mainActivity.tabAdapter.changeFragment(2);
			break;
		case R.id.home_recharge_btn:
			// Reuses the intent created at the top of onClick.
			intent.setClass(getActivity(), RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.kefu_fbtn:
			// Nothing is dialed until the merchant confirms.
			dialogUtil.comfirmDialog("确定拨打电话" + Macro.KEFU_PHONE,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The DIAL action opens the dialer with the number filled in; it does
							// not place the call. The new-task flag is set before launching, and
							// the dialog is closed afterwards.
							Intent intent = new Intent(
									"android.intent.action.DIAL", Uri
											.parse("tel:" + Macro.KEFU_PHONE));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							dialogUtil.cancel();
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * 吐出提示
	 */
	public void showToast(String text) {
		// Concatenation turns a null message, such as from an exception, into the text "null"
		// instead of passing null to the toast. A reply that arrives after the fragment left its
		// activity shows nothing.
		if (getActivity() == null) return;
		Toast.makeText(getActivity(), "" + text, Toast.LENGTH_LONG).show();
	}

	private void sendRequestGetScrollData() {
		AbRequestParams aq = DConfig.getAbRequestParams("link.list");
		// The link list is requested with a fixed id of 20.
		aq.put("id", "20");
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog is shown here and cancelled in onFinish, whatever the
						// outcome.
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// With code 100, each element of "results" is mapped to a Link and
								// appended, then the slides are built; any other code shows the
								// "solution" message.
								if (jsonObj.optInt("code") == 100) {
									JSONArray array = jsonObj.getJSONArray("results");

									for (int i = 0; i < array.length(); i++) {
										JSONObject linkJson = array.getJSONObject(i);
										Link link = CommonUtil.fromJsonToJava(
												linkJson, Link.class);
										linkList.add(link);
									}
									initScrollData();
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// JSON or mapping errors show the exception message.
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}
				});
	}
}
