/*
 * Collects a delivery order on one screen: pickup and drop-off places picked through a search
 * screen, contact names and phones, a pickup time, goods categories as check boxes, an optional
 * photo and an optional voice note. The shared Order field is filled in as places are picked, and
 * checkAndSetForm later copies the typed fields into it and builds the storage keys for the media.
 * Pressing next runs that check, then asks the server for an upload token. When that request
 * finishes, the photo and voice note are uploaded, and once every started upload reports success
 * the order is handed to RideFreeComfirmActivity. An OK result from that screen closes this one as
 * well.
 */
package com.belrenex.merchant.activity.order;

import android.content.ContentResolver;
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

public class RideFreeAddActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String tag = "----RideFreeComfirmActivity-----";
	/**
	 * Request codes for the activities this screen starts. They must differ from
	 * SYS_INTENT_REQUEST and CAMERA_INTENT_REQUEST, because onActivityResult tells every result
	 * apart by code alone.
	 */
	private static final int send_request_quaddress = 1001;
	private static final int send_request_songaddress = 1002;
	private static final int send_request_comfirm = 1003;

	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.empty_tv)
	private TextView emptyTv;
	@AbIocView(id = R.id.back_btn)
	private Button backBtn;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.qu_name_tv)
	private EditText qu_name_tv;
	@AbIocView(id = R.id.qu_phone_tv)
	private EditText qu_phone_tv;
	@AbIocView(id = R.id.qu_time_tv)
	private TextView qu_time_tv;

	@AbIocView(id = R.id.song_address_tv)
	private TextView song_address_tv;
	@AbIocView(id = R.id.song_name_tv)
	private EditText song_name_tv;
	@AbIocView(id = R.id.song_phone_tv)
	private EditText song_phone_tv;

	@AbIocView(id = R.id.describe_tv)
	private EditText describe_tv;
	@AbIocView(id = R.id.add_vice_iv)
	ImageView add_vice_iv;

	@AbIocView(id = R.id.record_btn)
	Button record_btn;
	@AbIocView(id = R.id.volume_iv)
	private ImageView volume;
	@AbIocView(id = R.id.rcChat_popup)
	private View rcChat_popup;
	@AbIocView(id = R.id.sound_play_iv)
	ImageView sound_play_iv;
	@AbIocView(id = R.id.sound_del_iv)
	ImageView sound_del_iv;

	@AbIocView(id = R.id.goods_cates_ll)
	LinearLayout goods_cates_ll;
	DialogUtil dialogUtil;
	RtcShowDialogUtil rtcShowDialogUtil;
	DatetimeDialogUtil datetimeDialogUtil;
	public int page = 1;
	/**
	 * Every category check box, in creation order; getCates reads their checked state when the
	 * form is submitted.
	 */
	List<CheckBox> checkboxList = new ArrayList<>();
	/**
	 * The order being built. The address setters, checkAndSetForm and the upload callbacks all
	 * write to or pass this one object.
	 */
	private Order order = new Order();
	private Handler handler = new Handler();
	/**
	 * Set when the record button is pressed and read when it is released to measure how long the
	 * recording ran.
	 */
	Long starttimes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ride_add);
		dialogUtil = new DialogUtil(this);
		datetimeDialogUtil = new DatetimeDialogUtil(this);
		// The helpers are created before initView, because the listeners it installs call into
		// them.
		rtcShowDialogUtil = new RtcShowDialogUtil(this, handler);

		initView();
	}

	private void initView() {
		titleTv.setText("我要下单");
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		qu_address_tv.setOnClickListener(this);
		song_address_tv.setOnClickListener(this);
		// If building the category boxes throws, the trace is printed and the screen still opens,
		// possibly with fewer or no categories.
		try {
			initCates();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initData();

		record_btn.setOnTouchListener(this);
		sound_play_iv.setOnClickListener(this);
		sound_del_iv.setOnClickListener(this);
		add_vice_iv.setOnClickListener(this);
		// The upload manager is used only inside sendRequestGetUptoken, once the token request has
		// finished.
		uploadManager = new UploadManager(DConfig.getUploadConfig());
	}

	/**
	 * The start and end places are optional extras; each one present fills both its view and the
	 * order. The merchant's name and phone, when not blank, prefill the pickup contact in the view
	 * and in the order.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("start")) {
			SearchEntity start = (SearchEntity) bundle.getSerializable("start");
			setQuAddress(start);
		}
		if (bundle.containsKey("end")) {
			SearchEntity end = (SearchEntity) bundle.getSerializable("end");
			setSongAddress(end);
		}

		qu_time_tv.setText(bundle.getString("useTime"));
		Merchant merchant = BaseApplication.getMerchant();
		if (StringUtils.isNotBlank(merchant.getPoiName())) {
			order.setQuConnect(merchant.getPoiName());
			qu_name_tv.setText(merchant.getPoiName());
		}
		if (StringUtils.isNotBlank(merchant.getPoiPhone())) {

			order.setQuPhone(merchant.getPoiPhone());
			qu_phone_tv.setText(merchant.getPoiPhone());
		}

	}

	/**
	 * Splits the merchant's comma-separated business list into check boxes, four per horizontal
	 * row. With six categories, row one is created and attached at i=0 and holds i=0..3; row two
	 * is created and attached at i=4 and holds i=4..5.
	 */
	private void initCates() {

		if (StringUtils.isNotBlank(Macro.merchant.getBusiness())) {
			String[] cates = Macro.merchant.getBusiness().split(",");
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The row params put 10dp below each row, and the check box params put 10dp to the
			// left of each box.
			params.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10));
			LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			checkParams.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);

			LinearLayout lLayout = null;
			for (int i = 0; i < cates.length; i++) {
				if (i % 4 == 0) {
					lLayout = new LinearLayout(this);
					lLayout.setOrientation(LinearLayout.HORIZONTAL);// 内部控件的排列方向
					lLayout.setLayoutParams(params);

				}
				CheckBox checkBox = (CheckBox) LayoutInflater.from(this)
						.inflate(R.layout.checkbox_addorder, null);
				checkBox.setText(cates[i]);
				checkBox.setLayoutParams(checkParams);
				checkBox.setPadding(DensityUtil.dip2px(this, 10),
						DensityUtil.dip2px(this, 5),
						DensityUtil.dip2px(this, 10),
						DensityUtil.dip2px(this, 5));
				lLayout.addView(checkBox);
				checkboxList.add(checkBox);
				if ((i % 4 == 0 || i == (cates.length - 1))) {
					// A row is attached at its first box; later boxes still appear because they go
					// into the same row object. The parent check stops a row being added twice,
					// e.g. with six categories at i=5, the last box of a row already attached at
					// i=4.
					if (lLayout.getParent() == null)
						goods_cates_ll.addView(lLayout);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.qu_address_tv:
				Intent quIntent = new Intent(this, SearchPoiActivity.class);
				// Both address fields open the same search screen; only the request code tells
				// onActivityResult which address the result fills.
				startActivityForResult(quIntent, send_request_quaddress);
				break;
			case R.id.song_address_tv:
				Intent songIntent = new Intent(this, SearchPoiActivity.class);
				startActivityForResult(songIntent, send_request_songaddress);
				break;
			case R.id.add_vice_iv:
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
				// Plays only when a recording was kept, since a too-short or deleted one sets
				// voiceName back to null.
				if (StringUtils.isNotBlank(voiceName))
					MusicPlayer.getInstance().playMicFile(voiceName);
				break;
			case R.id.sound_del_iv:
				// Deleting restores the record button, stops playback and clears voiceName, so
				// checkAndSetForm and the upload step both skip the voice note.
				sound_play_iv.setVisibility(View.GONE);
				sound_del_iv.setVisibility(View.GONE);
				record_btn.setVisibility(View.VISIBLE);
				MusicPlayer.getInstance().stopPlayer();
				voiceName = null;

				break;
			case R.id.next_btn:
				Log.i("gui", "cnsjdknvl ksc");
				// Validation comes first. Only a complete form starts the token request, which
				// then drives the uploads and the move to the confirm screen.
				if (checkAndSetForm()) {
					sendRequestGetUptoken();
				}
				break;
			case R.id.back_btn:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
		}

	}

	/**
	 * Copies the picked place into the pickup fields of the order. checkAndSetForm treats a null
	 * quLat as "no pickup chosen".
	 */
	public void setQuAddress(SearchEntity entity) {
		qu_address_tv.setText(entity.getName());
		order.setQuCity(entity.getCity());
		order.setQuTitle(entity.getName());
		order.setQuAddress(entity.getAddress());
		order.setQuLat(entity.getLat());
		order.setQuLng(entity.getLng());
	}

	/**
	 * Builds a fresh ViceOrder from the place. The recipient name, phone, description, categories
	 * and media links are added later, in checkAndSetForm.
	 */
	public void setSongAddress(SearchEntity entity) {
		song_address_tv.setText(entity.getName());
		ViceOrder viceOrder = new ViceOrder();
		viceOrder.setReciveCity(entity.getCity());
		viceOrder.setReciveTitle(entity.getName());
		viceOrder.setReciveAddress(entity.getAddress());
		viceOrder.setReciveLat(entity.getLat());
		viceOrder.setReciveLng(entity.getLng());
		// only one delivery address is kept; a new choice replaces the old one
		order.getViceList().clear();
		order.getViceList().add(viceOrder);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// The search screen returns its choice as a SearchEntity under "searchEntity"; a
			// cancelled search leaves the current address unchanged.
			case send_request_quaddress:
				if (resultCode == RESULT_OK) {
					SearchEntity entity = (SearchEntity) data.getExtras()
							.getSerializable("searchEntity");
					setQuAddress(entity);
				}
				break;
			case send_request_songaddress:
				if (resultCode == RESULT_OK) {
					SearchEntity entity = (SearchEntity) data.getExtras()
							.getSerializable("searchEntity");
					setSongAddress(entity);
				}
				break;
			// When the confirm screen reports OK, this screen closes too, so the user does not
			// come back to a form already submitted.
			case send_request_comfirm:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
			case SYS_INTENT_REQUEST:
				if (resultCode == RESULT_OK && data != null) {
					try {
						Uri uri = data.getData();
						ContentResolver cr = this.getContentResolver();
						Cursor cursor = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
						cursor.moveToFirst();
						// The file path is taken from the row's DATA column. Any
						// failure is only logged, and the previous image stays in place.
						String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						imgPath = imageFilePath;
						FileInputStream fis = new FileInputStream(imgPath);
						bitmap = BitmapFactory.decodeStream(fis);
						showImgs(bitmap);
						fis.close();
						cursor.close();

					} catch (Exception e) {
						Log.e("CompleteActivity", e.toString());
					}
				}
				break;
			case CAMERA_INTENT_REQUEST:
				// The camera wrote its picture to the imgPath chosen in cameraPhoto before launch,
				// so the photo is decoded from that file.
				if (resultCode == RESULT_OK) {
					bitmap = BitmapFactory.decodeFile(imgPath); // 从sd中获取图片
					showImgs(bitmap);
				}
				break;
		}
		// super is called after handling, for every request code, including ones not listed here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks in this order: pickup place, drop-off place, pickup name, phone and time, pickup
	 * phone format, then recipient name and phone. The first failure shows a toast and returns
	 * false. The pickup fields are written to the order before the phone format is checked, so
	 * they stay set even when a later check fails.
	 */
	private boolean checkAndSetForm() {
		boolean result = false;
		if (order.getQuLat() == null) {
			showToast("请输入取货地址");

		} else if (order.getViceList().size() == 0) {
			showToast("请输入收货地址");
		} else {

			String qu_name = qu_name_tv.getText().toString().trim();
			String qu_phone = qu_phone_tv.getText().toString().trim();
			Log.i("电话", qu_phone);
			String qu_time = qu_time_tv.getText().toString().trim();

			String song_name = song_name_tv.getText().toString().trim();
			String song_phone = song_phone_tv.getText().toString().trim();

			String describe = describe_tv.getText().toString().trim();

			if (StringUtils.isNotBlank(qu_name)
					&& StringUtils.isNotBlank(qu_phone)
					&& StringUtils.isNotBlank(qu_time)) {
				order.setQuConnect(qu_name);
				order.setQuPhone(qu_phone);
				order.setUseTime(qu_time);
				Log.i("电话", qu_phone);

				if (!CommonUtil.isMobile(qu_phone)) {
					showToast("请输入正确的手机号");

				} else {

					if (StringUtils.isNotBlank(song_name)
							&& StringUtils.isNotBlank(song_phone)) {

						// The single drop-off entry is taken out, filled in and added back, so the
						// list still holds exactly one ViceOrder.
						ViceOrder temp1 = order.getViceList().get(0);
						order.getViceList().clear();
						temp1.setReciveName(song_name);
						temp1.setRecivePhone(song_phone);
						temp1.setDescribe(describe);
						// Checked boxes are joined with commas, e.g. "A" and "C" checked gives
						// "A,C"; none checked gives an empty string.
						temp1.setCategory(getCates().toString());
						if (StringUtils.isNotBlank(imgPath)) {
							// A new key is made on each submit. The order stores server + "/" +
							// key, and the same key is used in the later upload, so the link
							// points to where the file is put.
							imgKey = "merchant/"
									+ BaseApplication.getMerchant().getId()
									+ "/" + CommonUtil.getUniqueId()
									+ ".jpg";
							temp1.setGoodsImgs(DConfig.getServer() + "/"
									+ imgKey);
						}
						// Cleared first, so a sound link from an earlier submit does not remain
						// after the voice note was deleted.
						temp1.setSoundUrl(null);
						if (StringUtils.isNotBlank(voiceName)) {
							soundKey = "merchant/"
									+ BaseApplication.getMerchant().getId()
									+ "/" + CommonUtil.getUniqueId()
									+ ".mp3";
							temp1.setSoundUrl(DConfig.getServer() + "/"
									+ soundKey);
						}
						order.getViceList().add(temp1);
						order.setRemarks(describe);
						result = true;

					} else {
						showToast("请输入完整的送货信息");
					}

				}

			} else {
				showToast("请输入完整的取货信息");
			}

		}

		return result;
	}

	/**
	 * Builds the comma list; a comma is added only once cetas already holds text, so there is no
	 * leading comma.
	 */
	private String getCates() {
		String cetas = "";
		for (CheckBox box : checkboxList) {
			if (box.isChecked()) {
				if (StringUtils.isNotBlank(cetas)) {
					cetas += ",";
				}
				cetas += box.getText();
			}

		}
		return cetas;

	}

	String voiceName;

	/**
	 * Pressing starts recording into a new uniquely named file. Releasing stops the recorder. A
	 * release under 3000 ms, e.g. 2500 ms after the press, drops the recording by nulling
	 * voiceName and leaves the record button visible. A longer one swaps the button for play and
	 * delete.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (v.getId()) {
			case R.id.record_btn:

				if (action == MotionEvent.ACTION_DOWN) {
					voiceName = CommonUtil.getUniqueId() + ".mp3";
					rtcShowDialogUtil.startRecord(rcChat_popup, volume,
							voiceName);
					record_btn.setText("松开结束");
					record_btn.setBackgroundResource(R.drawable.record_press);
					starttimes = System.currentTimeMillis();
				}

				if (action == MotionEvent.ACTION_UP) {
					Long endtimes = System.currentTimeMillis();
					if (endtimes - starttimes < 3000L) {
						showToast("说话时间太短");
						voiceName = null;
					} else {
						record_btn.setVisibility(View.GONE);
						sound_play_iv.setVisibility(View.VISIBLE);
						sound_del_iv.setVisibility(View.VISIBLE);
					}

					record_btn.setText("按下说话");
					record_btn.setBackgroundResource(R.drawable.record_normal);

					rtcShowDialogUtil.stop();

				}
				break;

			default:
				break;
		}

		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}

	/**
	 * 系统相册
	 */
	private void systemPhoto() {
		// Opens the image picker on external media; the picked image comes back under
		// SYS_INTENT_REQUEST.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		// 调用Gallery显示所有图片
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	/**
	 * A non-blank imgPath marks that a photo is attached; checkAndSetForm and the upload step both
	 * test it.
	 */
	private String imgPath;
	private Bitmap bitmap;
	private final int SYS_INTENT_REQUEST = 0xFF01;
	private final int CAMERA_INTENT_REQUEST = 0xFF02;
	private UploadManager uploadManager;
	private String uploadToken;
	private String imgKey;
	private String soundKey;
	/**
	 * count is the number of uploads started in this round and sequence the number that succeeded;
	 * the confirm screen opens when they match.
	 */
	private int count = 0;
	private int sequence = 0;

	/**
	 * 拍照上传
	 */
	private void cameraPhoto() {
		// 判断 SD 卡是否可用
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Runs only while external storage is mounted. imgPath is set before launch so that
			// the camera result can be read back from that file.
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			imgPath = Macro.PHOTO_FOLDER + CommonUtil.getUniqueId() + ".jpg";// 照片全路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(imgPath)));// 拍照后文件输出到指定的文件夹
			startActivityForResult(intent, CAMERA_INTENT_REQUEST);
		} else {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a reduced copy of the image in the add button and dismisses the photo choice dialog.
	 */
	private void showImgs(Bitmap bitmap) {

		Bitmap _bitmap = BitmapUtils.resizeBitmap(bitmap, 150);
		add_vice_iv.setImageBitmap(_bitmap);
		dialogUtil.cancel();

	}

	/**
	 * Posts to the token endpoint and keeps the "uptoken" value from a non-empty reply. The
	 * uploads start in onFinish and use whatever uploadToken holds at that point.
	 */
	private void sendRequestGetUptoken() {
		String url = DConfig.getServer() + "/f/api/getUptoken";
		AbHttpUtil.getInstance(this).post(url,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							if (!StringUtils.isEmpty(content)) {

								JSONObject jsonObj = new JSONObject(content);

								uploadToken = jsonObj.optString("uptoken");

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
						// Both start from 0 on each round.
						count = 0;
						sequence = 0;
						if (StringUtils.isNotBlank(imgPath)) {
							// count is raised before each put, and the confirm screen opens in
							// whichever success callback brings sequence up to count. With both
							// photo and voice, count is 2: the first success makes sequence 1, and
							// the second makes it 2 and opens the screen.
							count++;
							// The photo is decoded again from imgPath, reduced with resizeBitmap
							// at 640, converted to bytes and stored under the imgKey built in
							// checkAndSetForm.
							Bitmap _bitmap = BitmapUtils
									.resizeBitmap(
											BitmapFactory.decodeFile(imgPath),
											640);
							uploadManager.put(BitmapUtils.bitmapToBytes(
									_bitmap, 50), imgKey, uploadToken,
									new UpCompletionHandler() {

										@Override
										public void complete(String key,
												ResponseInfo info,
												JSONObject res) {

											// A failed upload keeps sequence short of count, so the
											// confirm screen does not open with a link to a file
											// that was never stored.
											if (!info.isOK()) {
												removeProgressDialog();
												showToast("上传失败，请重试");
												return;
											}
											sequence++;
											if (sequence == count) {
												removeProgressDialog();
												Intent intent1 = new Intent();
												intent1.putExtra("order", order);
												intent1.setClass(RideFreeAddActivity.this, RideFreeComfirmActivity.class);
												startActivityForResult(intent1,
														send_request_comfirm);

											}

										}
									}, null);

						}
						if (StringUtils.isNotBlank(voiceName)) {
							// The voice note is read from the sound folder by its file name and
							// stored under soundKey.
							String soundPath = Macro.SOUND_FOLDER + "/"
									+ voiceName;
							count++;
							uploadManager.put(soundPath, soundKey,
									uploadToken, new UpCompletionHandler() {

										@Override
										public void complete(String key,
												ResponseInfo info,
												JSONObject res) {
											if (!info.isOK()) {
												removeProgressDialog();
												showToast("上传失败，请重试");
												return;
											}
											sequence++;
											if (sequence == count) {
												removeProgressDialog();
												Intent intent1 = new Intent();
												intent1.putExtra("order", order);
												intent1.setClass(RideFreeAddActivity.this, RideFreeComfirmActivity.class);
												startActivityForResult(intent1,
														send_request_comfirm);
											}

										}
									}, null);
						}
						// With no photo and no voice note nothing is uploaded, so the confirm
						// screen opens right away.
						if(count==0){
							removeProgressDialog();
							Intent intent = new Intent();
							intent.putExtra("order", order);
							intent.setClass(RideFreeAddActivity.this, RideFreeComfirmActivity.class);
							startActivityForResult(intent,
									send_request_comfirm);
						}

					}

				});

	}
}
