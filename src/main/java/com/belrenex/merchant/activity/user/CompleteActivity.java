/*
 * Collects a merchant's brand name, business categories and two images, uploads the images and
 * then submits everything as a certification request. onCreate fetches the category names into
 * cats, and tapping the category field opens a multi-choice dialog built from them. Each image
 * button sets uploadFlag and opens a picker dialog; the gallery or camera result is decoded,
 * previewed, and its path is stored in the imgPath slot that uploadFlag chose. The next button
 * checks the fields and both paths, then requests an upload token and puts both images. Once both
 * uploads succeed, sendRequestComplete sends the certification with the resulting URLs.
 */
package com.belrenex.merchant.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.utils.BitmapUtils;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
  * @ClassName: CompleteActivity 
  * @Description: 完善信息
 */
public class CompleteActivity extends BaseActivity implements View.OnClickListener {

    @AbIocView(id = R.id.title)
    private TextView titleTv;
    @AbIocView(id = R.id.name_et)
    private TextView name_et;
    @AbIocView(id = R.id.cates_et)
    private EditText cates_et;
    @AbIocView(id = R.id.logo_iv)
    private ImageView logo_iv;
    @AbIocView(id = R.id.imgs_iv)
    private ImageView imgs_iv;
    @AbIocView(id = R.id.complete_ll)
    private LinearLayout completeLL;
    @AbIocView(id = R.id.next_btn)
    private Button next_btn;
    @AbIocView(id = R.id.logo_btn)
    private ImageButton logo_btn;
    @AbIocView(id = R.id.imgs_btn)
    private ImageButton imgs_btn;
    /**
     * Last image decoded from the gallery or camera. It is passed to showImgs for the preview.
     */
    private Bitmap bitmap;
    /**false:返回上一页*/
    private Boolean token;
    DialogUtil dialogUtil;
    private AlertDialog alertDialog; // 提示框
    private String name;
    /**
     * Picks the image slot: 1 means logo_iv and imgPath[0], 2 means imgs_iv and imgPath[1]. The
     * image buttons set it before the picker opens, and showImgs reads it when the result comes
     * back.
     */
    private int uploadFlag;
    /**
     * Index 0 is sent as brandImg and index 1 as licenceImg. imgPath holds local file paths, and
     * imgUrl holds the server URLs built after each upload.
     */
    private String[] imgPath = new String[2], imgUrl = new String[2];
    /**
     * uploadToken comes from the getUptoken response. cates holds the comma-joined chosen
     * categories: showSelDialog rebuilds it, and the next button re-reads it from the field.
     */
    private String uploadToken, cates = "";
    private UploadManager uploadManager;
    List<Map<String, String>> cityAddrlist = new ArrayList<Map<String, String>>();
    /**
     * Counts the successful uploads in the current batch. It is reset to 0 before each batch
     * starts.
     */
    private int sequence = 0;
    /**
     * The two request codes tell gallery and camera results apart in onActivityResult.
     */
    private final int SYS_INTENT_REQUEST = 0x0000ff01;// 系统相册
    private final int CAMERA_INTENT_REQUEST = 0x0000ff02;// 相机
    /**
     * Holds the camera output path, set before the camera launches, or the gallery file path, set
     * when the result returns. showImgs copies it into the selected imgPath slot.
     */
    private String temppath = "";// 临时路径
    /**
     * Stays null until the category request returns code 100. Until then, showSelDialog returns
     * without opening.
     */
    private String[] cats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_activity);
        initView();
        // Fetched at startup so the names are ready when the category field is tapped.
        sendRequestGetCategory();//获取经营类型
    }

    private void initView() {
        dialogUtil = new DialogUtil(this);
        token = false;
        // title栏设置
        titleTv.setText("完善信息");
        // Created once and reused: showCustomAlertDialog shows it, while showImgs and the
        // camera_cancel case close it.
        alertDialog = new AlertDialog.Builder(this).create();
        // The activity itself handles these views in onClick, switching on the view id.
        cates_et.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        logo_btn.setOnClickListener(this);
        imgs_btn.setOnClickListener(this);
        // 设置上传管理
        uploadManager = new UploadManager(DConfig.getUploadConfig());
    }

    private void activityFinish() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // 声明一个意图对象
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.back_btn:
                // While token is true, a back tap only clears the flag. Otherwise the activity
                // finishes with RESULT_CANCELED.
                if (token) {
                    token = false;
                } else {
                    setResult(RESULT_CANCELED);
                    activityFinish();
                }
                break;
            case R.id.next_btn:
                name = String.valueOf(name_et.getText()).trim();
                cates = String.valueOf(cates_et.getText()).trim();
                // Checks run in order (name, categories, then each image path), and the first
                // failure shows a toast and stops.
                if ("".equals(name))
                    showToast("姓名不能为空");
                else if ("".equals(cates))
                    showToast("经营范围不能为空");
                else {
                    // A slot stays null until an image is picked for it. Picking only the logo
                    // therefore stops here, before any network call.
                    for (String img : imgPath) {
                        if (!StringUtils.isNotBlank(img)) {
                            showToast("请选择图片上传");
                            return;
                        }
                    }
                    // 获取七牛token
                    sendRequestGetUptoken();
                }
                break;
            case R.id.logo_btn:
                uploadFlag = 1;
                showCustomAlertDialog();
                break;
            case R.id.imgs_btn:
                uploadFlag = 2;
                showCustomAlertDialog();
                break;
            case R.id.cates_et:
                showSelDialog();
                break;
            case R.id.camera_cancel:
                alertDialog.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * 发送获取七牛token的网络请求
     */
    private void sendRequestGetUptoken() {
        String url = DConfig.getServer() + "/f/api/getUptoken";
        // A progress dialog is shown in onStart and removed in onFinish.
        AbHttpUtil.getInstance(this).post(url, new AbStringHttpResponseListener() {
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // optString yields an empty string when uptoken is absent, so the puts
                        // still run with that value.
                        uploadToken = jsonObj.optString("uptoken");
                        // 上传图片
                        sequence = 0;
                        for (int i = 0; i < imgPath.length; i++) {
                            final int imgIndex = i;
                            // The key (merchant/<merchant id>/<unique id>.jpg) is both the stored
                            // object name and the path used to build the image URL.
                            String key = "merchant/" + BaseApplication.getMerchant().getId() + "/" + CommonUtil.getUniqueId()
                                    + ".jpg";
                            // The file is re-read from its path and re-encoded through BitmapUtils
                            // (resize with 640, encode with 50) before upload, rather than sent as
                            // the original bytes.
                            Bitmap bitmap = BitmapUtils.resizeBitmap(BitmapFactory.decodeFile(imgPath[i]), 640);
                            byte[] buffer = BitmapUtils.bitmapToBytes(bitmap, 50);
                            uploadManager.put(buffer, key, uploadToken, new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // This runs once per put, in whatever order the uploads
                                    // finish. The counter advances on each stored upload, and the
                                    // URL is built by prefixing the server to the key passed back.
                                    if (!info.isOK()) {
                                        // A failed upload is not counted, so this batch never
                                        // reaches 2 and no certification is sent. Tapping next
                                        // again fetches a new token and uploads both images anew.
                                        showToast("上传失败，请重试");
                                        return;
                                    }
                                    sequence++;
                                    imgUrl[imgIndex] = DConfig.getServer() + "/" + key;
                                    // Both slots of imgUrl must be filled before
                                    // sendRequestComplete reads imgUrl[0] and imgUrl[1]. Two
                                    // stored uploads, one per imgPath entry, trigger the
                                    // certification request.
                                    if (sequence == 2) {
                                        // 修改商户信息
                                        sendRequestComplete();
                                    }
                                }
                            }, null);
                        }
                    }
                } catch (Exception e) {
                    // A malformed JSON body lands here and its message is shown as a toast.
                    showToast(e.getMessage());
                }
            }

            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast(error.getMessage());
            }

            public void onFinish() {
                super.onFinish();
                removeProgressDialog();
            }
        });
    }
    /**
     * 发送完善信息的网络请求
     */
    private void sendRequestComplete() {
        // The brand name and categories come from the values the next button read; the image URLs
        // come from the upload callbacks.
        AbRequestParams aq = DConfig.getAbRequestParams("merchant.certification");
        aq.put("mid", "" + BaseApplication.getMerchant().getId());
        aq.put("brand", name);
        aq.put("business", cates);
        aq.put("brandImg", imgUrl[0]);
        aq.put("licenceImg", imgUrl[1]);
        AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
            public void onStart() {
                super.onStart();
            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // Only code 100 marks the merchant's status as "2" and shows the solution
                        // text.
                        if (jsonObj.optInt("code") == 100) {
                            BaseApplication.getMerchant().setStatus("2");
                            showToast(jsonObj.getString("solution"));
                        }
                        // The activity finishes for any non-empty response body, whatever its
                        // code.
                        activityFinish();
                        activityFinish();
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }

            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast(error.getMessage());
            }

            public void onFinish() {
                super.onFinish();
                removeProgressDialog();
            }
        });
    }

    /**
     * 调用系统相机相册上传资料
     * */
    private void showCustomAlertDialog() {
        // show() runs first so that the layout set on the window below replaces the dialog's own
        // content instead of being overwritten when the dialog is created.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Places the dialog at the bottom, centred horizontally.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setContentView(R.layout.dialog_sel_img);
        // 取消按钮
        Button cancelBtn = (Button) window.findViewById(R.id.camera_cancel);
        // The cancel button goes through the activity's onClick, where the camera_cancel case
        // closes the dialog.
        cancelBtn.setOnClickListener(this);
        // 相册
        Button camera_phone = (Button) window.findViewById(R.id.camera_phone);
        camera_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                systemPhoto();
            }
        });
        // 拍照
        Button camera_camera = (Button) window.findViewById(R.id.camera_camera);
        camera_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cameraPhoto();
            }
        });
    }

    /**
     * 调用系统相册
     */
    private void systemPhoto() {
        Intent intent = new Intent();
        // Picks from the shared external image collection. The chosen item's URI returns in
        // onActivityResult under SYS_INTENT_REQUEST.
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SYS_INTENT_REQUEST);
    }

    /**
     * 调用相机
     */
    private void cameraPhoto() {
        // Without mounted external storage the camera is not launched and a toast is shown.
        String state = Environment.getExternalStorageState();
        // 查看sd卡是否装载了进去
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(CompleteActivity.this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes to this file through EXTRA_OUTPUT. onActivityResult therefore
            // decodes temppath rather than reading the returned intent.
            temppath = Macro.PHOTO_FOLDER + CommonUtil.getUniqueId() + ".jpg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(temppath)));
            startActivityForResult(intent, CAMERA_INTENT_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("结果", requestCode + "," + resultCode);
        // Only RESULT_OK results are handled. A cancelled pick or shot leaves imgPath and the
        // previews unchanged.
        if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    Uri uri = data.getData();

                    // The first row's file path column is read as the image file path.
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    // getColumnIndexOrThrow throws when the DATA column is missing; the catch
                    // below logs it and shows a toast.
                    temppath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    FileInputStream fis = new FileInputStream(temppath);
                    bitmap = BitmapFactory.decodeStream(fis);
                    showImgs(bitmap);
                    fis.close();
                    cursor.close();
                } catch (Exception e) {
                    // Any failure leaves the slot unchanged.
                    Log.e("CompleteActivity", e.toString());
                    showToast(e.getMessage());
                }
            }
        } else if (requestCode == CAMERA_INTENT_REQUEST && resultCode == RESULT_OK) {
            // Decodes the file the camera wrote to the path chosen in cameraPhoto.
            bitmap = BitmapFactory.decodeFile(temppath);
            showImgs(bitmap);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 压缩大图函数
     * 
     * @param oldbitmap
     *            原始bitmap
     * @param fixSystem
     *            是否修正系统旋转问题
     * @return 压缩后的bitmap
     */
    private Bitmap compressionBigBitmap(Bitmap oldbitmap, boolean fixSystem) {
        // Scales any image wider than 150 down to 150 wide and returns narrower ones unchanged.
        // For example, a 600x800 source gives cutBit 0.25 and a 150x200 result.
        Matrix matrix = new Matrix();

        if (oldbitmap.getWidth() > 150) {
            // 重新定义压缩大小
            float cutBit = 150.0f / oldbitmap.getWidth();
            System.out.println("缩放比例---->" + cutBit);
            // setRotate resets the matrix, and postScale then applies after the rotation. The
            // scale still comes from the original width, so a 600x800 source with fixSystem
            // becomes 200x150.
            if (fixSystem)
                matrix.setRotate(90);

            // 压缩图片
            matrix.postScale(cutBit, cutBit);
            Bitmap compressBitmap = Bitmap.createBitmap(oldbitmap, 0, 0, oldbitmap.getWidth(), oldbitmap.getHeight(), matrix,
                    true);
            // 获取这个图片的宽和高
            int width = compressBitmap.getWidth();
            int height = compressBitmap.getHeight();
            Log.i("dev.user", "压缩后的宽高----> width: " + height + " height:" + width);
            oldbitmap = compressBitmap;
        }
        return oldbitmap;
    }

    /**
     * 显示照片
     * @param bitmap
     */
    private void showImgs(Bitmap bitmap) {
        // Only the preview goes through resizeBitmap with 150; the upload later re-reads the full
        // file from imgPath.
        Bitmap showBitmap = BitmapUtils.resizeBitmap(bitmap, 150);
        // A uploadFlag value other than 1 or 2 sets neither view nor slot, but the dialog is still
        // closed.
        switch (uploadFlag) {
            case 1:
                logo_iv.setImageBitmap(showBitmap);
                imgPath[0] = temppath;
                break;
            case 2:
                imgs_iv.setImageBitmap(showBitmap);
                imgPath[1] = temppath;
                break;
        }
        alertDialog.cancel();
    }

    /**
     * 选择经营类别
     */
    private void showSelDialog() {
        // 经营类别尚未加载
        if (cats == null)
            return;
        // The selection is rebuilt from scratch. The dialog opens with nothing checked, whatever
        // the field showed before.
        cates = "";
        // Mirrors the dialog's checkboxes; every entry starts false, and the listener keeps it in
        // step.
        final Boolean[] checked = new Boolean[cats.length];
        for (int i = 0; i < cats.length; i++)
            checked[i] = false;
        // Not cancelable, so only the confirm button closes the dialog and writes the field.
        new AlertDialog.Builder(this).setCancelable(false).setTitle("选择经营类别")
                .setMultiChoiceItems(cats, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked)
                            checked[which] = true;
                        else
                            checked[which] = false;
                    }

                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Joins the chosen names in cats order, not in the order they were ticked.
                        // For example, ticking item 2 and then item 0 gives "cats[0],cats[2]".
                        for (int i = 0; i < cats.length; i++) {
                            if (checked[i]) {
                                if (cates.equals(""))
                                    cates = cats[i];
                                else
                                    cates += "," + cats[i];
                            }
                        }
                        cates_et.setText(cates);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * 发送获取经营类别的网络请求
     */
    private void sendRequestGetCategory() {
        AbRequestParams aq = DConfig.getAbRequestParams("dict.getCategory");
        AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                try {
                    Log.i("Get 请求返回成功JSON值: ", content);
                    if (!StringUtils.isEmpty(content)) {
                        JSONObject jsonObj = new JSONObject(content);
                        // getInt throws if code is missing; the catch shows that message and
                        // leaves cats as it was.
                        if (100 == jsonObj.getInt("code")) {
                            JSONArray array = jsonObj.getJSONArray("results");
                            // Replaced only on code 100, with one name per array element in
                            // response order.
                            cats = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                cats[i] = array.getJSONObject(i).getString("name");
                            }
                            Log.i("cats", cats.length + "");
                        }
                    }
                } catch (Exception e) {
                    showToast(e.getMessage());
                }
            }

            public void onFailure(int statusCode, String content, Throwable error) {
                super.onFailure(statusCode, content, error);
                showToast(error.getMessage());
            }

            public void onFinish() {
                super.onFinish();
                removeProgressDialog();
            }
        });
    }
}
