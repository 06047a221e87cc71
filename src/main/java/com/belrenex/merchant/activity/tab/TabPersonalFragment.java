/*
 * Shows the merchant's profile tab, with avatar, brand name, balance and verification status read
 * from the app-wide merchant record, and opens the matching screen when a row is tapped. Each time
 * the tab resumes it asks the server for the current balance, shows it with a 元 suffix and writes
 * it back to the merchant record. Picking an avatar runs a chain: the gallery result gives a file
 * path, an upload token is fetched, the shrunk image is stored through the Qiniu upload manager,
 * and only after that upload succeeds is the new URL saved on the server and shown. Server replies
 * are JSON with a numeric "code", where 100 means success, and a "solution" string holding either
 * the payload or a message shown as a toast.
 */
package com.belrenex.merchant.activity.tab;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.account.VoucherListActivity;
import com.belrenex.merchant.activity.user.AccountActivity;
import com.belrenex.merchant.activity.user.AddDriverActivity;
import com.belrenex.merchant.activity.user.CompleteActivity;
import com.belrenex.merchant.activity.user.CouponActivity;
import com.belrenex.merchant.activity.user.MDriverListActivity;
import com.belrenex.merchant.activity.user.MerchantInfoActivity;
import com.belrenex.merchant.activity.user.MessageActivity;
import com.belrenex.merchant.activity.user.PersonalInfoActivity;
import com.belrenex.merchant.activity.user.RechargeActivity;
import com.belrenex.merchant.activity.user.SettingActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.utils.BitmapUtils;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.belrenex.merchant.widget.CircularImage;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

public class TabPersonalFragment extends Fragment implements View.OnClickListener 
{

	private static final String			TAG			= "TabMoreFragment";							/* TAG 值 */

	private View						moreView;														/* 视图 */
	private LayoutInflater				inflate;														/* 获取 */

	/**
	 * Filled from the getUptoken reply and used only for the upload started in that same callback.
	 */
	private String						uploadToken;													/* 七牛uptoken */
	/**
	 * Public URL of the uploaded avatar, built from the server address and the storage key. The
	 * upload completion handler reads it back later, so a second pick made before the first upload
	 * finishes overwrites it.
	 */
	private String						head_img_path;													/* 七牛头像地址 */
	/**
	 * Built in initView from DConfig's upload configuration. sendRequestGetUptoken uses it to push
	 * the image bytes.
	 */
	private UploadManager				uploadManager;													/* 七牛上传 */

	private LinearLayout				status1_ll;														/* 布局 */
	private LinearLayout				status2_ll;														/* 布局 */
	private LinearLayout				status3_ll;														/* 布局 */
	private LinearLayout				status4_ll;														/* 布局 */
	private LinearLayout				status5_ll;														/* 布局 */
	private LinearLayout				all_ll;															/* 布局 */

	private LinearLayout				voucher_ll;														/* 布局 */
	private LinearLayout				invite_driver_ll;												/* 布局 */
	private LinearLayout				personal_ll;													/* 布局 */
	private LinearLayout				driver_ll;														/* 布局 */
	private LinearLayout				chongzhi_ll;													/* 布局 */
	private LinearLayout				coupon_ll;														/* 布局 */
	private LinearLayout				account_ll;														/* 布局 */
	private LinearLayout				identification_ll;												/* 布局 */
	private LinearLayout				add_driver_ll;													/* 布局 */
	private LinearLayout				setting_ll;														/* 布局 */

	private CircularImage				avator_iv;														/* 头像 */
	private Button						right_btn;														/* 头部右边按钮 */
	private TextView					name_tv;														/* 商家名称 */
	private TextView					amount_tv;														/* 余额 */
	private TextView					status_tv;														/* 状态 */

	/**
	 * Request codes that onActivityResult switches on. The values only need to differ from each
	 * other.
	 */
	private static final int			SEND_COMPLETE_CODE		= 1010;									/* 完善信息code */
	private static final int			SEND_WITHDRAWAL_CODE	= 1011;									/* 提现code */
	private static final int			SEND_CARINFO_CODE		= 1012;									/* 添加车辆code */
	private static final int			SEND_HEADIMG_CODE		= 1013;									/* 头像相册code */

	/**
	 * Set by casting the host in onCreateView, so the fragment must sit inside MainActivity or the
	 * cast throws.
	 */
	private MainActivity				mainActivity;													/* 主管理器 */
	/**
	 * Created in onCreateView before initView runs, because setAuthTv, which initView calls,
	 * builds the verification prompt with it.
	 */
	private DialogUtil					dialogUtil;														/* 认证提示dialog */
	/**
	 * Created in onCreate, which runs before onResume, so the balance request already has a
	 * waiting dialog to show.
	 */
	private LodingWaitUtil				lodingUtil;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		lodingUtil = new LodingWaitUtil(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is fetched again after returning from any screen
		// this tab opens.
		sendRequestBalanceRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		inflate = inflater;
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		moreView = inflate.inflate(R.layout.tab_personal, container, false);
		dialogUtil = new DialogUtil(getActivity());
		// Both fields must be set before initView, because initView reaches setAuthTv, which needs
		// dialogUtil.
		mainActivity = (MainActivity) getActivity();

		initView();

		return moreView;
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{

		voucher_ll = (LinearLayout) moreView.findViewById(R.id.voucher_ll);
		invite_driver_ll = (LinearLayout) moreView.findViewById(R.id.invite_driver_ll);
		personal_ll = (LinearLayout) moreView.findViewById(R.id.personal_info_ll);
		driver_ll = (LinearLayout) moreView.findViewById(R.id.driver_ll);
		chongzhi_ll = (LinearLayout) moreView.findViewById(R.id.chongzhi_ll);
		coupon_ll = (LinearLayout) moreView.findViewById(R.id.coupon_ll);
		account_ll = (LinearLayout) moreView.findViewById(R.id.account_ll);
		identification_ll = (LinearLayout) moreView.findViewById(R.id.identification_ll);
		add_driver_ll = (LinearLayout) moreView.findViewById(R.id.add_driver_ll);
		setting_ll = (LinearLayout) moreView.findViewById(R.id.setting_ll);
		
		name_tv = (TextView) moreView.findViewById(R.id.name_tv);
		amount_tv = (TextView) moreView.findViewById(R.id.amount_tv);
		status_tv = (TextView) moreView.findViewById(R.id.status_tv);
		avator_iv = (CircularImage) moreView.findViewById(R.id.avator_iv);
		
		right_btn = (Button) moreView.findViewById(R.id.right_btn);

		add_driver_ll.setOnClickListener(this);
		invite_driver_ll.setOnClickListener(this);
		personal_ll.setOnClickListener(this);
		voucher_ll.setOnClickListener(this);
		driver_ll.setOnClickListener(this);
		chongzhi_ll.setOnClickListener(this);

		right_btn.setOnClickListener(this);
		avator_iv.setOnClickListener(this);
		account_ll.setOnClickListener(this);
		coupon_ll.setOnClickListener(this);
		identification_ll.setOnClickListener(this);
		setting_ll.setOnClickListener(this);
		// A new upload manager is made each time the view is built. Any upload started from an
		// older view keeps its own manager.
		uploadManager = new UploadManager(DConfig.getUploadConfig());

		initData();
		setAuthTv();
	}

	private void initData() 
	{
		// Both display calls target avator_iv, with R.drawable.touxiang passed as the default
		// image. The second call, which uses the merchant's imgs URL plus a resize query suffix,
		// is issued last.
		BaseApplication.mInstance.display(Macro.merchant.getLogo(), avator_iv, R.drawable.touxiang);
		name_tv.setText(BaseApplication.getMerchant().getBrand());
		// Shows the cached balance at once. The server value replaces it when
		// sendRequestBalanceRefresh succeeds.
		amount_tv.setText(BaseApplication.getMerchant().getBalance()+"元");
		BaseApplication.mInstance.display(Macro.merchant.getImgs() + "?imageView2/1/w/200/h/200/q/100", avator_iv, R.drawable.touxiang);
		setAuthTv();
	}

	@Override
	public void onClick(View v) 
	{
		// One Intent is shared by the cases. Each case sets its target class or action before
		// starting it.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.right_btn :
				intent.setClass(getActivity(), MessageActivity.class);
				startActivity(intent);
				break;
			case R.id.coupon_ll :
				intent.setClass(getActivity(), CouponActivity.class);
				startActivity(intent);
				break;
			case R.id.identification_ll :
				// Status "1" is the unverified state (see setAuthTv); it opens CompleteActivity,
				// and every other status opens MerchantInfoActivity. The status must be a numeric
				// string, or parseInt throws. On return the status text is refreshed.
				if( Integer.parseInt(Macro.merchant.getStatus()) == 1){
					intent.setClass(getActivity(), CompleteActivity.class);
				}else{
					intent.setClass(getActivity(), MerchantInfoActivity.class);
				}
				startActivityForResult(intent, SEND_COMPLETE_CODE);
				break;
			case R.id.account_ll :
				intent.setClass(getActivity(), AccountActivity.class);
				startActivity(intent);
				break;
			case R.id.chongzhi_ll :
				intent.setClass(getActivity(), RechargeActivity.class);
				startActivity(intent);
				break;
			case R.id.voucher_ll :
				intent.setClass(getActivity(), VoucherListActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
				break;
			case R.id.driver_ll :
				intent.setClass(getActivity(), MDriverListActivity.class);
				startActivity(intent);
				break;
			case R.id.add_driver_ll :
				intent.setClass(getActivity(), AddDriverActivity.class);
				startActivity(intent);
				break;
			case R.id.invite_driver_ll :
			{
				// An "smsto:" URI with no number opens a messaging app with the invitation
				// prefilled in "sms_body" and leaves the recipient for the user to choose.
				Uri smsToUri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);  
				sendIntent.putExtra("sms_body", "欢迎使用速达通，速达通是大件同城物流配送平台，如果您是货车司机，可点击http://app.example/download 下载安装"); 
				startActivity(sendIntent);
			}
				break;
			case R.id.personal_info_ll :
				intent.setClass(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_ll :
				intent.setClass(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.avator_iv :
				// Opens the gallery to pick an image. The choice comes back through
				// onActivityResult under SEND_HEADIMG_CODE.
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SEND_HEADIMG_CODE);
				break;
		}
	}

	public void showToast(String  text)
	{
		// Concatenating with "" turns a null message into the text "null" instead of passing null
		// to makeText. A reply that arrives after the fragment left its activity shows nothing.
		if (getActivity() == null) return;
		Toast.makeText(getActivity(), "" + text, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// The first three branches ignore resultCode, so a cancelled screen still refreshes the
		// status text or the data.
		switch (requestCode)
		{
			case SEND_COMPLETE_CODE : //信息完善回调
				setAuthTv();
				break;
			case SEND_WITHDRAWAL_CODE : //提现回调
				initData();
				break;
			case SEND_CARINFO_CODE :
				setAuthTv();
				break;
			case SEND_HEADIMG_CODE : //头像相册回调：读图片路径列
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Queries the picked content URI and reads the DATA column, which holds the
					// image's file path on the device. That path starts the upload chain.
					// getColumnIndexOrThrow throws if the provider has no such column.
					Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
					cursor.moveToFirst();
					sendRequestGetUptoken(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
					cursor.close();
				}
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 显示认证状态，未认证时提示去认证
	 */
	private void setAuthTv() {
		// The status must be a numeric string. Values other than 1, 2 and 3 leave status_tv
		// unchanged. Case 1 opens the confirm dialog on every call, so coming back from
		// CompleteActivity while still unverified prompts again.
		switch (Integer.parseInt(Macro.merchant.getStatus())) {
		case 1:
			status_tv.setText("未认证");
			dialogUtil.comfirmDialog("您还没有认证，认证后可获得订单推送，是否立即认证？", new View.OnClickListener() 
			{
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),CompleteActivity.class);
							// Uses SEND_COMPLETE_CODE, so that returning from CompleteActivity
							// runs setAuthTv again through onActivityResult.
							startActivityForResult(intent, SEND_COMPLETE_CODE);
							dialogUtil.cancel();
						}
			});
			break;
		case 2:
			status_tv.setText("待审核");
			break;
		case 3:
			status_tv.setText("已认证");
			break;
		}
	}
	
	/**
	 * 设置头像到服务器
	 */
	public void sendRequestSetHeadImg(String img)
	{
		// The action is "driver.saveHeadImg", and the merchant's id is sent under the key
		// "driverid". The img value is the full URL built in sendRequestGetUptoken.
		AbRequestParams aq = DConfig.getAbRequestParams("driver.saveHeadImg");
		aq.put("driverid", ""+Macro.merchant.getId());
		aq.put("img", img);
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						// An unparsable reply or a missing "solution" key lands in the catch
						// block, and the exception message is shown as a toast.
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// "solution" is shown whatever the response code; on 100 the
								// avatar shows the new head picture.
								showToast(jsonObj.getString("solution"));
								if (jsonObj.optInt("code") == 100) {
									Macro.merchant.setImgs(img);
									BaseApplication.mInstance.display(img + "?imageView2/1/w/200/h/200/q/100", avator_iv, R.drawable.touxiang);
								}
							}
						} catch (Exception e) {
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
					}
				});
	}
	
	/**
	 * 获取七牛token，上传相册图片后设置为头像
	 */
	private void sendRequestGetUptoken(final String path) {
		// Sends no parameters. The reply's "uptoken" field authorises one upload to storage.
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getServer() + "/f/api/getUptoken",
				new AbStringHttpResponseListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							uploadToken = new JSONObject(content).optString("uptoken");
							// For merchant id 42 and unique id "abc", the key is
							// "merchant/42/abc.jpg" and head_img_path becomes the server address
							// followed by "/merchant/42/abc.jpg".
							String key = "merchant/" + Macro.merchant.getId() + "/" + CommonUtil.getUniqueId() + ".jpg";
							head_img_path = DConfig.getServer() + "/" + key;
							// Decodes the picked file, passes it through resizeBitmap with 640 and
							// then bitmapToBytes with 50, and uploads the resulting bytes.
							byte[] buffer = BitmapUtils.bitmapToBytes(BitmapUtils.resizeBitmap(BitmapFactory.decodeFile(path), 640), 50);
							uploadManager.put(buffer, key, uploadToken, new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									// The server record and the avatar change only after the file
									// is stored, so a failed upload leaves both as they were.
									if (info.isOK()) {
										sendRequestSetHeadImg(head_img_path);
									} else {
										// 网络失败时不在主线程回调
										avator_iv.post(new Runnable() {
											public void run() {
												showToast("上传失败，请重试");
											}
										});
									}
								}
							}, null);
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}
				});
	}

	/**
	 * 刷新商户余额
	 */
	private void sendRequestBalanceRefresh() {
		// Calls the action "merchant.refreshBalance" with the merchant id taken from
		// BaseApplication's merchant record.
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.refreshBalance");
		aq.put("id", "" + BaseApplication.getMerchant().getId());
		AbHttpUtil.getInstance(getActivity()).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						// The waiting dialog opened here is closed in onFinish.
						lodingUtil.showAlertDialog("更新余额...");
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// On code 100, "solution" holds the new balance. For example,
								// "88.50" shows as "88.50元" and is stored in the merchant record,
								// so a later initData shows it too.
								if(jsonObj.optInt("code") == 100){
									String balance = jsonObj.getString("solution");
									amount_tv.setText(balance+"元");
									BaseApplication.getMerchant().setBalance(balance);
								}else{
									// For any other code, "solution" carries the server's message,
									// and the shown balance stays as it was.
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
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
