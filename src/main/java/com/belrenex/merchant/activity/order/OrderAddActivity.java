/*
 * Builds and submits a delivery order on one form. The pickup side is prefilled from the stored
 * merchant and can be replaced through SearchPoiActivity. The delivery address, contacts, times,
 * goods categories, an optional photo and an optional hold-to-record voice note are also entered
 * here. On next or more, checkAndSetForm validates the fields and copies them into the shared
 * Order and its single ViceOrder, creating storage keys for the files. sendRequestGetUptoken then
 * fetches an upload token, uploads the files and opens nextScreen with the order. The fields
 * imgPath, voiceName, imgKey, soundKey, uploadToken, nextScreen, count and sequence carry state
 * between these steps.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.SearchPoiActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Merchant;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.utils.BitmapUtils;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DatetimeDialogUtil;
import com.belrenex.merchant.utils.DensityUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.MusicPlayer;
import com.belrenex.merchant.utils.RtcShowDialogUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick dispatches every tap by view id, and onTouch handles only the record button's press
 * and release.
 */
public class OrderAddActivity extends BaseActivity implements android.view.View.OnClickListener,View.OnTouchListener {
	private static final String TAG = "----OrderAddActivity-----";
	@AbIocView(id = R.id.back_btn)
	private Button backBtn;
	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.empty_tv)
	private TextView emptyTv;

	@AbIocView(id = R.id.more_btn)
	private Button more_btn;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.qu_time_tv)
	private TextView qu_time_tv;
	@AbIocView(id = R.id.song_address_tv)
	private TextView song_address_tv;
	@AbIocView(id = R.id.song_time_tv)
	private TextView song_time_tv;
	@AbIocView(id = R.id.qu_name_tv)
	private EditText qu_name_tv;
	@AbIocView(id = R.id.qu_phone_tv)
	private EditText qu_phone_tv;
	@AbIocView(id = R.id.song_name_tv)
	private EditText song_name_tv;
	@AbIocView(id = R.id.song_phone_tv)
	private EditText song_phone_tv;
	@AbIocView(id = R.id.describe_tv)
	private EditText describe_tv;
	@AbIocView(id = R.id.rcChat_popup)
	private View rcChat_popup;
	@AbIocView(id = R.id.volume_iv)
	private ImageView volume;
	@AbIocView(id = R.id.add_vice_iv)
	ImageView add_vice_iv;
	@AbIocView(id = R.id.record_btn)
	Button record_btn;
	@AbIocView(id = R.id.goods_cates_ll)
	LinearLayout goods_cates_ll;
	
	@AbIocView(id = R.id.sound_play_iv)
	ImageView sound_play_iv;
	@AbIocView(id = R.id.sound_del_iv)
	ImageView sound_del_iv;
	
	RtcShowDialogUtil rtcShowDialogUtil;
	DatetimeDialogUtil datetimeDialogUtil;
	DialogUtil dialogUtil;
	public int page = 1;
	/**
	 * Holds every category checkbox in creation order; getCates reads their checked state when the
	 * form is submitted.
	 */
	List<CheckBox> checkboxList = new ArrayList<CheckBox>();

	/**
	 * The one Order filled by initData, onActivityResult and checkAndSetForm, and sent as the
	 * "order" extra to nextScreen.
	 */
	private Order order = new Order();
	private Handler handler = new Handler();
	
	/**
	 * Set when the record button is pressed and read when it is released, to measure how long it
	 * was held.
	 */
	Long starttimes = null;
	/**
	 * Request codes for startActivityForResult; onActivityResult routes results on these values
	 * and on the two photo codes below.
	 */
	private static final int send_request_quaddress = 1001;
	private static final int send_request_songaddress = 1002;
	private static final int send_request_comfirm = 1003;
	private final int SYS_INTENT_REQUEST = 0XFF01;
	private final int CAMERA_INTENT_REQUEST = 0XFF02;
	private Bitmap bitmap;
	private UploadManager uploadManager;
	/**
	 * Written by the token request's onSuccess and read by both uploads in onFinish.
	 */
	private String uploadToken;
	/**
	 * imgKey and soundKey are created in checkAndSetForm and used twice: inside the URLs stored on
	 * the ViceOrder and as the upload keys. Because of this, each stored URL names the file
	 * actually uploaded.
	 */
	private String imgKey;
	private String soundKey;
	private int count = 0;
	private int sequence = 0;
	
	/**
	 * Set from the gallery row's file path or by cameraPhoto before the camera opens; a non-blank
	 * value means an image gets a key and is uploaded.
	 */
	private String imgPath;
	/**
	 * File name of the voice recording; set on press and set back to null when the recording is
	 * too short or deleted.
	 */
	String voiceName;
	/** 上传完成后打开的界面：下一步为确认页，添加更多为 OrderMoreActivity */
	private Class<?> nextScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_add_activity);
		dialogUtil = new DialogUtil(this);
		datetimeDialogUtil = new DatetimeDialogUtil(this);
		
		initView();
		rtcShowDialogUtil = new RtcShowDialogUtil(this,handler);
	}

	private void initView() {
		titleTv.setText("我要下单");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		more_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		qu_time_tv.setOnClickListener(this);
		qu_address_tv.setOnClickListener(this);
		song_time_tv.setOnClickListener(this);
		song_address_tv.setOnClickListener(this);
		record_btn.setOnTouchListener(this);
		sound_play_iv.setOnClickListener(this);
		sound_del_iv.setOnClickListener(this);
		add_vice_iv.setOnClickListener(this);

		// initCates is wrapped so that a failure while building the checkboxes does not stop
		// initData or the creation of uploadManager.
		try {
			initCates();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initData();
		// Created once here; every upload in onFinish uses this instance.
		uploadManager = new UploadManager(DConfig.getUploadConfig());
	}

	/**
	 * 初始化地址信息
	 * 
	 */
	private void initData() {
		// Each pickup field is copied only when the merchant value is non-blank. Latitude is set
		// only when both coordinates exist. Otherwise QuLat stays null and checkAndSetForm asks
		// the user to pick a pickup address.
		Merchant m = BaseApplication.getMerchant();
		if(StringUtils.isNotBlank(m.getPoiLat()) && StringUtils.isNotBlank(m.getPoiLng())) {
			order.setQuLat(Double.parseDouble(m.getPoiLat()));
			order.setQuLng(Double.parseDouble(m.getPoiLng()));
		}
		if(StringUtils.isNotBlank(m.getPoiName())) {
			order.setQuConnect(m.getPoiName());
			qu_name_tv.setText(m.getPoiName());
		}
		if(StringUtils.isNotBlank(m.getPoiPhone())) {
			order.setQuPhone(m.getPoiPhone());
			qu_phone_tv.setText(m.getPoiPhone());
		}
		if(StringUtils.isNotBlank(m.getPoiTitle())) {
			order.setQuTitle(m.getPoiTitle());
			qu_address_tv.setText(m.getPoiTitle());
		}
		if(StringUtils.isNotBlank(m.getPoiAddr())) {
			order.setQuAddress(m.getPoiAddr());
		}
	}
	/**
	 * 初始化商品类目
	 */
	private void initCates() {
		if (StringUtils.isNotBlank(Macro.merchant.getBusiness())) {
			// One checkbox per comma-separated entry; for example, a business string with five
			// entries gives five boxes.
			String[] cates = Macro.merchant.getBusiness().split(",");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(0, 0, 0,
					DensityUtil.dip2px(OrderAddActivity.this, 10));
			final LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			checkParams.setMargins(DensityUtil.dip2px(OrderAddActivity.this,
					10), 0, 0, 0);
			LinearLayout lLayout = null;

			for (int i = 0; i < cates.length; i++) {

				// A new horizontal row starts every fourth box: indices 0 to 3 share row one, and
				// 4 to 7 share row two.
				if (i % 4 == 0) {
					lLayout = new LinearLayout(this);
					lLayout.setOrientation(LinearLayout.HORIZONTAL);
					lLayout.setLayoutParams(params);
				}
				CheckBox checkBox = (CheckBox) LayoutInflater.from(
						OrderAddActivity.this).inflate(
						R.layout.checkbox_addorder, null);
				checkBox.setText(cates[i]);
				checkBox.setLayoutParams(checkParams);
				checkBox.setPadding(
						DensityUtil.dip2px(OrderAddActivity.this, 10),
						DensityUtil.dip2px(OrderAddActivity.this, 5),
						DensityUtil.dip2px(OrderAddActivity.this, 10),
						DensityUtil.dip2px(OrderAddActivity.this, 5));

				lLayout.addView(checkBox);
				checkboxList.add(checkBox);
				// A row is attached as soon as its first box is placed, and later boxes go into
				// the attached row. The getParent check stops a row from being added twice.
				// Example: with six entries, row two is attached at i=4, and at i=5 (the last
				// index) it already has a parent, so it is skipped.
				if (i % 4 == 0 || i == cates.length - 1) {
					if (lLayout.getParent() == null) {
						goods_cates_ll.addView(lLayout);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.qu_address_tv:
			intent = new Intent(OrderAddActivity.this, SearchPoiActivity.class);//搜索位置
			startActivityForResult(intent, send_request_quaddress);
			break;
		case R.id.qu_time_tv:
			// The picker writes its choice into the text view, and checkAndSetForm later reads the
			// value back from that text.
			datetimeDialogUtil.dialogQuDate(qu_time_tv);
			break;
		case R.id.song_address_tv:
			intent = new Intent(OrderAddActivity.this, SearchPoiActivity.class);//搜索位置
			startActivityForResult(intent, send_request_songaddress);
			break;
		case R.id.add_vice_iv:
			// Opens a camera-or-gallery dialog. The chosen image comes back through
			// onActivityResult, and showImgs closes this dialog.
			dialogUtil.showPhotoAlertDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cameraPhoto();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					systemPhoto();
				}
			});
			break;
		case R.id.sound_play_iv:
			if(StringUtils.isNotBlank(voiceName)) {
				MusicPlayer.getInstance().playMicFile(voiceName);
			}
			break;
		case R.id.sound_del_iv:
			// Removing the recording shows the record button again and clears voiceName. The next
			// validation then sets no SoundUrl and no voice upload happens.
			sound_play_iv.setVisibility(View.GONE);
			sound_del_iv.setVisibility(View.GONE);
			record_btn.setVisibility(View.VISIBLE);
			MusicPlayer.getInstance().stopPlayer();
			voiceName = null;
			break;
			
		case R.id.next_btn:
			// next and more differ only in nextScreen. It must be set before the token request
			// because the upload callbacks read it.
			boolean flag = checkAndSetForm();
			if(flag){
				nextScreen = OrderComfirmActivity.class;
				sendRequestGetUptoken();
			}
			break;
		case R.id.back_btn:
			MusicPlayer.getInstance().stopPlayer();
			// Reports RESULT_CANCELED to whichever screen opened this form.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.song_time_tv:
			datetimeDialogUtil.dialogSongTime(song_time_tv);
			break;
		case R.id.more_btn:
			// The order is validated, filled and uploaded the same way as for "next", then handed
			// to OrderMoreActivity.
			boolean flag1 = checkAndSetForm();
			if(flag1) {
				nextScreen = OrderMoreActivity.class;
				sendRequestGetUptoken();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case send_request_quaddress:
			if(resultCode == RESULT_OK) {
				// The picked place arrives as the Serializable "searchEntity" extra from
				// SearchPoiActivity.
				SearchEntity entity = (SearchEntity)data.getExtras().getSerializable("searchEntity");
				qu_address_tv.setText(entity.getName());
				// Replaces the prefilled pickup location; only the address and coordinates change,
				// not the contact name or phone.
				order.setQuCity(entity.getCity());
				order.setQuTitle(entity.getName());
				order.setQuAddress(entity.getAddress());
				order.setQuLat(entity.getLat());
				order.setQuLng(entity.getLng());
			}
			break;
		// A new pick replaces the delivery address picked before.
		case send_request_songaddress:
			if(resultCode == RESULT_OK) {
				SearchEntity entity = (SearchEntity)data.getExtras().getSerializable("searchEntity");
				song_address_tv.setText(entity.getName());
				// The previous ViceOrder is replaced rather than edited, so contact, time and file
				// fields set on it earlier are dropped until the next validation fills them again.
				ViceOrder viceOrder = new ViceOrder();
				viceOrder.setReciveCity(entity.getCity());
				viceOrder.setReciveTitle(entity.getName());
				viceOrder.setReciveAddress(entity.getAddress());
				viceOrder.setReciveLat(entity.getLat());
				viceOrder.setReciveLng(entity.getLng());
				order.getViceList().clear();
				order.getViceList().add(viceOrder);
			}
			break;
		case send_request_comfirm:
			if(resultCode == RESULT_OK) {
				// If the next screen returns RESULT_OK, this form closes too; any other result
				// leaves the form open for edits and another try.
				finish();
			}
			break;
		case SYS_INTENT_REQUEST:
			if(resultCode == RESULT_OK) {
				if (data != null) {
					try {
						Uri uri = data.getData();
						// Asks the media provider only for the DATA column of the picked image.
						Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						cursor.moveToFirst();
		                // The picked row's DATA column is the file path. imgPath keeps it
		                // so the upload later reads the same file.
		                String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));// 图片文件路径
		                imgPath = imageFilePath;
						FileInputStream fis = new FileInputStream(imageFilePath);
		                // The full-size decode is kept in bitmap; only a resized copy is shown.
		                bitmap = BitmapFactory.decodeStream(fis);
		                showImgs(bitmap);
						fis.close();
						cursor.close();
		            }catch(Exception e){
		                Log.e("CompleteActivity", e.toString());
		            }
				}
			}
			break;
		case CAMERA_INTENT_REQUEST:
			if(resultCode == RESULT_OK) {
				// The camera wrote to the imgPath that cameraPhoto passed as EXTRA_OUTPUT, so the
				// photo is read from there.
				bitmap = BitmapFactory.decodeFile(imgPath);
				showImgs(bitmap);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and returns false.
	 * The order of checks is: pickup location, delivery address, pickup name/phone/time, phone
	 * format, then delivery name/phone/time. Pickup values are written to the order before the
	 * phone check, so they stay set even when that check fails.
	 */
	private boolean checkAndSetForm() {
		boolean flag = false;
		if(order.getQuLat() == null) {
			showToast("请输入取货地址");
		}else if(order.getViceList().size() == 0){
			showToast("请输入收货地址");
		}else {
			String qu_name = qu_name_tv.getText().toString().trim();
			String qu_phone = qu_phone_tv.getText().toString().trim();
			Log.i("电话", qu_phone);
			String qu_time = qu_time_tv.getText().toString().trim();
			String song_name = song_name_tv.getText().toString().trim();
			String song_phone = song_phone_tv.getText().toString().trim();
			String song_time = song_time_tv.getText().toString().trim();
			String describe = describe_tv.getText().toString().trim();
			
			if(StringUtils.isNotBlank(qu_name) && StringUtils.isNotBlank(qu_phone) && StringUtils.isNotBlank(qu_time)) {
				order.setQuConnect(qu_name);
				order.setQuPhone(qu_phone);
				order.setUseTime(qu_time);
				Log.i("电话", qu_phone);
				// Only the pickup phone is checked with CommonUtil.isMobile; the delivery phone
				// only has to be non-blank.
				if(!CommonUtil.isMobile(qu_phone)) {
					showToast("请输入正确的手机号");
				}else {
					if(StringUtils.isNotBlank(song_name) && StringUtils.isNotBlank(song_phone) && StringUtils.isNotBlank(song_time)) {
						// The one delivery address is cleared and re-added, so repeated calls
						// do not make the list grow.
						ViceOrder temp1 = order.getViceList().get(0);
						order.getViceList().clear();
						temp1.setReciveName(song_name);
						temp1.setRecivePhone(song_phone);
						temp1.setTimeSlot(song_time);
						temp1.setDescribe(describe);
						// Stores the checked categories as one comma-joined string, or an empty
						// string when none is checked.
						temp1.setCategory(getCates().toString());
						if (StringUtils.isNotBlank(imgPath)) {
							// A fresh unique key is made on every successful validation, so a
							// repeated submit uploads under new names that match the new URL.
							imgKey = "merchant/"+BaseApplication.getMerchant().getId()+"/"+CommonUtil.getUniqueId()+".jpg";
							temp1.setGoodsImgs(DConfig.getServer()+"/"+imgKey);
						}
						// Cleared first so that a recording deleted since the last submit does not
						// leave its old URL behind.
						temp1.setSoundUrl(null);
						if(StringUtils.isNotBlank(voiceName)) {
							//上传语音文件
							soundKey = "merchant/"+BaseApplication.getMerchant().getId()+"/"+CommonUtil.getUniqueId()+".mp3";
							temp1.setSoundUrl(DConfig.getServer()+"/"+soundKey);
						}
						Log.i("checkAndSetForm--", imgPath+"-----"+voiceName);
						order.getViceList().add(temp1);
						// The description is stored both on the ViceOrder and as the order's
						// remarks.
						order.setRemarks(describe);
						flag = true;
					}else {
						showToast("请输入完整的送货信息");
					}
				}
			}else {
				showToast("请输入完整的取货信息");
			}
		}
		
		return flag;
	}

	private String getCates() {
		// Joins the texts of checked boxes in list order. For example, with the first and third of
		// "A", "B", "C" checked, the result is "A,C".
		String cetas = "";
		for (CheckBox box : checkboxList) {
			if (box.isChecked()) {
				// The comma is added only once something is already in the string, so there is no
				// leading comma.
				if (StringUtils.isNotBlank(cetas)) {
					cetas += ",";
				}
				cetas += box.getText();
			}

		}
		return cetas;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
		case R.id.record_btn:
			if(action == MotionEvent.ACTION_DOWN){
				// Each press gets a new unique name, so a new recording never reuses the previous
				// file name.
				voiceName = CommonUtil.getUniqueId() + ".mp3";
				rtcShowDialogUtil.startRecord(rcChat_popup, volume, voiceName);
				record_btn.setText("松开结束");
				record_btn.setBackgroundResource(R.drawable.record_press);
				starttimes = System.currentTimeMillis();
			}
			if(action == MotionEvent.ACTION_UP){
				Long endtimes = System.currentTimeMillis();
				// A hold under 3000 ms is discarded. Clearing voiceName means nothing is played or
				// uploaded, and the record button stays visible.
				if(endtimes - starttimes < 3000) {
					showToast("说话时间太短");
					voiceName = null;
				}else {
					record_btn.setVisibility(View.GONE);
					sound_play_iv.setVisibility(View.VISIBLE);
					sound_del_iv.setVisibility(View.VISIBLE);
				}
				record_btn.setText("按下说话");
				record_btn.setBackgroundResource(R.drawable.record_normal);
				// The recorder is stopped on every release, whether the clip is kept or discarded.
				rtcShowDialogUtil.stop();
			}
			break;
		default: break;
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	/**
	 * 系统相册
	 */
	private void systemPhoto() {
		Intent intent = new Intent();
		/* 开启Pictures画面Type设定为image */
		intent.setAction(Intent.ACTION_PICK);
		// The picked image's content Uri comes back under SYS_INTENT_REQUEST.
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	/**
	 * 拍摄照片
	 */
	private void cameraPhoto() {
		/*
		 * 判断SD是否可用
		 */
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Returns without opening the camera, so imgPath keeps its previous value.
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		// 跳转到照相界面
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction("android.media.action.IMAGE_CAPTURE");
		// 指定路径
		imgPath = Macro.PHOTO_FOLDER + CommonUtil.getUniqueId() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
		startActivityForResult(intent, CAMERA_INTENT_REQUEST);
	}
	
	private void showImgs(Bitmap bitmap){
		// Only a resized copy is shown; the upload later decodes the image again from imgPath.
		Bitmap _bitmap = BitmapUtils.resizeBitmap(bitmap, 150);
		add_vice_iv.setImageBitmap(_bitmap);
		// Closes the photo dialog opened in onClick.
		dialogUtil.cancel();
	}
	
	/**
	 * 获取服务器端token;
	 */
	private void sendRequestGetUptoken() {
		// The token request is posted and its callbacks run through the listener below; the
		// uploads wait for its onFinish.
		String url = DConfig.getServer() + "/f/api/getUptoken";
		AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
					// 开始执行前
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog stays open until an upload fails, the last upload
						// finishes, or the no-file path in onFinish runs.
						showProgressDialog();
					}

					// 成功，调用
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// Only a non-empty response is parsed; an empty one leaves
								// uploadToken as it was before.
								uploadToken = jsonObj.optString("uptoken");
							}

						} catch (Exception e) {
							// Only a toast is shown here; onFinish still runs and starts the
							// uploads.
							showToast(e.getMessage());
						}

					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						// Only a toast is shown here; onFinish still runs afterwards.
						showToast(error.getMessage());
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after success and after failure alike, so the uploads and
						// the move to the next screen start from here. Each started upload adds
						// one to count, and each finished one adds one to sequence. The next
						// screen opens only when sequence reaches count. With an image and a voice
						// file, count is 2, and only the second callback to finish opens it.
						// Both start from 0 on each round.
						count = 0;
						sequence = 0;
						if(StringUtils.isNotBlank(imgPath)) {
							count ++;
							//上传图片
							Bitmap b = BitmapUtils.resizeBitmap(BitmapFactory.decodeFile(imgPath), 640);
						    uploadManager.put(BitmapUtils.bitmapToBytes(b,50), imgKey,uploadToken,new UpCompletionHandler() {
							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {
								// A failed upload keeps sequence short of count, so the next screen
								// does not open with a link to a file that was never stored.
								if(!info.isOK()) {
									removeProgressDialog();
									showToast("上传失败，请重试");
									return;
								}
								sequence ++;
								if(sequence == count) {
									removeProgressDialog();
									Intent intent = new Intent();
									// The whole order, including the URLs set in checkAndSetForm,
									// goes to nextScreen.
									intent.putExtra("order", order);
									intent.setClass(OrderAddActivity.this, nextScreen);
									// Uses send_request_comfirm, so a RESULT_OK reply from
									// nextScreen finishes this form.
									OrderAddActivity.this.startActivityForResult(intent, send_request_comfirm);
								}
							}
							}, null);
						}
						if(StringUtils.isNotBlank(voiceName)) {
							
							//上传语音文件
							String soundPath = Macro.SOUND_FOLDER + "/"
									+ voiceName;
							count ++;
							// The voice file is uploaded from its path under soundKey, which
							// matches the SoundUrl stored on the ViceOrder.
							uploadManager.put(soundPath, soundKey,uploadToken,new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject response) {
									if(!info.isOK()) {
										removeProgressDialog();
										showToast("上传失败，请重试");
										return;
									}
									sequence ++;
									if(sequence == count) {
										removeProgressDialog();
										Intent intent = new Intent();
										intent.putExtra("order", order);
										intent.setClass(OrderAddActivity.this, nextScreen);
										OrderAddActivity.this.startActivityForResult(intent, send_request_comfirm);
									}
								}
							}, null);
						}
						// With no image and no voice file, nothing was queued, so no callback will
						// open the next screen; it is opened directly here.
						if(count == 0) {
							// No upload callback will close the progress dialog in this case, so
							// it is removed here.
							removeProgressDialog();
							Intent intent = new Intent();
							intent.putExtra("order", order);
							intent.setClass(OrderAddActivity.this, nextScreen);
							OrderAddActivity.this.startActivityForResult(intent, send_request_comfirm);
						}
					}

				}); // end request
	}

}
