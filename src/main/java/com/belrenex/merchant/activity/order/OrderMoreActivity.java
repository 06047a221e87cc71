/*
 * Collects one delivery stop into a ViceOrder and appends it to the Order passed in the launching
 * intent. The stop holds the drop-off address, receiver name and phone, time slot, description and
 * goods categories. The address comes back from SearchPoiActivity through onActivityResult, and
 * the other fields are read from the form when a button is pressed. checkAndSetForm must pass
 * before the order moves on. "Next" opens OrderComfirmActivity and "more" opens another instance
 * of this screen for a further stop; when either returns RESULT_OK this screen also finishes with
 * RESULT_OK, so a confirmed order closes the whole chain of screens.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.SearchPoiActivity;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.utils.DatetimeDialogUtil;
import com.belrenex.merchant.utils.DensityUtil;
import com.belrenex.merchant.utils.DialogUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderMoreActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = "----RegisterActivity-----";
    /**
     * Request code for the address picker; its result fills the receiving fields of viceOrder.
     */
    private static final int send_request_songaddress = 1002;
    /**
     * Shared by the confirm screen and a nested instance of this screen, so a RESULT_OK from
     * either is handled the same way and passed upward.
     */
    private static final int send_request_comfirm = 1003;

    // 通过注解绑定控件
    @AbIocView(id = R.id.next_btn)
    private Button next_btn;
    @AbIocView(id = R.id.more_btn)
    private Button more_btn;

    @AbIocView(id = R.id.title)
    private TextView titleTv;

    @AbIocView(id = R.id.back_btn)
    private Button backBtn;

    @AbIocView(id = R.id.song_address_tv)
    private TextView song_address_tv;
    @AbIocView(id = R.id.song_name_tv)
    private EditText song_name_tv;
    @AbIocView(id = R.id.song_phone_tv)
    private EditText song_phone_tv;
    @AbIocView(id = R.id.song_time_tv)
    private TextView song_time_tv;
    @AbIocView(id = R.id.describe_tv)
    private EditText describe_tv;

    @AbIocView(id = R.id.goods_cates_ll)
    LinearLayout goods_cates_ll;

    /**
     * Filled by initCates in the same order as the merchant's categories; getCates reads the
     * checked state from it.
     */
    List<CheckBox> checkboxList = new ArrayList<CheckBox>();

    DialogUtil dialogUtil;
    DatetimeDialogUtil datetimeDialogUtil;

    private Order order;

    /**
     * Created once per screen, so repeated submissions from this screen update and re-place this
     * same object rather than adding new ones.
     */
    private ViceOrder viceOrder = new ViceOrder();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_add_more_activity);
        datetimeDialogUtil = new DatetimeDialogUtil(this);
        dialogUtil = new DialogUtil(this);
        initView();
    }

    private void initView() {
        // Requires a Serializable "order" extra; its vice list receives the stop when the form is
        // submitted.
        order = (Order)getIntent().getExtras().getSerializable("order");

        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText("我要下单");

        song_time_tv.setOnClickListener(this);
        song_address_tv.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        more_btn.setOnClickListener(this);

        initCates();
    }

    @Override
    public void onClick(View v) {
        Intent intent2 = new Intent();

        switch (v.getId()) {

            case R.id.song_address_tv:
                intent2 = new Intent(OrderMoreActivity.this, SearchPoiActivity.class);
                // The picked place is handled in onActivityResult under send_request_songaddress.
                startActivityForResult(intent2, send_request_songaddress);
                break;

            case R.id.next_btn:
                if (checkAndSetForm()) {
                    intent2 = new Intent();
                    intent2.putExtra("order", order);
                    intent2.setClass(this, OrderComfirmActivity.class);
                    startActivityForResult(intent2, send_request_comfirm);
                }
                break;
            case R.id.back_btn:
                setResult(RESULT_CANCELED);
                this.finish();
                break;
            case R.id.song_time_tv:
                datetimeDialogUtil.dialogSongTime(song_time_tv);
                break;
            case R.id.more_btn:
                // Runs the same validation and append as "next", so the current stop is already in
                // the order's list when the nested screen receives the order.
                if (checkAndSetForm()) {
                    // 继续添加下一件
                    intent2 = new Intent();
                    intent2.putExtra("order", order);
                    intent2.setClass(this, OrderMoreActivity.class);
                    startActivityForResult(intent2, send_request_comfirm);
                }
                break;

            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            case send_request_songaddress://地图简单的设置开始

                if (resultCode == RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    SearchEntity searchEntity = (SearchEntity) bundle.getSerializable("searchEntity");
                    song_address_tv.setText(searchEntity.getName());
                    viceOrder.setReciveCity(searchEntity.getCity());
                    viceOrder.setReciveTitle(searchEntity.getName());
                    viceOrder.setReciveAddress(searchEntity.getAddress());
                    // The latitude set here is what checkAndSetForm tests to know an address was
                    // chosen.
                    viceOrder.setReciveLat(searchEntity.getLat());
                    viceOrder.setReciveLng(searchEntity.getLng());
                }

                break;

            case send_request_comfirm://创建订单
                if (resultCode == RESULT_OK) {
                    // Reports success to whoever started this screen, whether the order flow or an
                    // earlier instance of this screen, so each level finishes in turn.
                    setResult(RESULT_OK);
                    this.finish();
                }
                break;
            default:
                break;
        }
        // Called after the local handling for every request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void initCates() {

        // One checkbox is made per comma-separated entry of the merchant's business field.
        String[] cates = Macro.merchant.getBusiness().split(",");

        LinearLayout.LayoutParams cateWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cateWrap.setMargins(0, 0, 0, DensityUtil.dip2px(this, 10));

        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkParams.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0);
        LinearLayout lLayout = null;
        for (int i = 0; i < cates.length; i++) {
            // Starts a new horizontal row every four boxes: with 6 categories, indices 0 to 3 go
            // into the first row and 4 to 5 into the second.
            if (i % 4 == 0) {
                lLayout = new LinearLayout(this);
                lLayout.setOrientation(LinearLayout.HORIZONTAL);
                lLayout.setLayoutParams(cateWrap);
            }

            CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.checkbox_addorder, null);
            checkBox.setText(cates[i]);
            checkBox.setLayoutParams(checkParams); //横向布局的CheckBox之间间隔
            checkBox.setPadding(DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10),
                    DensityUtil.dip2px(this, 5));

            lLayout.addView(checkBox);
            checkboxList.add(checkBox);
            if (i % 4 == 0 || i == (cates.length - 1)) {
                // A row is attached when its first box is added; the parent check stops the same
                // row being added twice, e.g. at index 5 of 6 the second row, already attached at
                // index 4, is skipped.
                if (lLayout.getParent() == null) {
                    goods_cates_ll.addView(lLayout);
                }
            }
        }
    }

    // 检查表单
    private boolean checkAndSetForm() {
        // Each successful call puts viceOrder at the end of the order's list, once, so coming
        // back and moving on again does not repeat the stop.
        boolean isSuccess = false;
        // No latitude means no address was picked, so this check runs first and only one toast is
        // shown per attempt.
        if (viceOrder.getReciveLat() == null) {
            showToast("请输入收货地址");
        }
        else {

            String song_name = song_name_tv.getText().toString().trim();
            String song_phone = song_phone_tv.getText().toString().trim();
            String song_time = song_time_tv.getText().toString().trim();
            String describe = describe_tv.getText().toString().trim();

            // The description must be at least 10 characters after trimming; name, phone and time
            // are checked only once it passes.
            if (!StringUtils.isNotBlank(describe) || describe.length() < 10) {
                showToast("请输入至少10个字的货物描述");
            }
            else if (!StringUtils.isNotBlank(song_name) || !StringUtils.isNotBlank(song_phone)
                    || !StringUtils.isNotBlank(song_time)) {
                showToast("请输入完整的送货信息");
            }
            else {
                viceOrder.setReciveName(song_name);
                viceOrder.setRecivePhone(song_phone);
                viceOrder.setTimeSlot(song_time);
                viceOrder.setDescribe(describe);
                // Stores the checked categories as one comma-joined string.
                viceOrder.setCategory(getCates());
                order.getViceList().remove(viceOrder);
                order.getViceList().add(viceOrder);
                isSuccess = true;
            }
        }

        return isSuccess;
    }

    private String getCates() {
        String cetas = "";
        for (CheckBox cb : checkboxList) {
            if (cb.isChecked()) {
                // A comma is added only once something has been collected: checking "A" and "C"
                // gives "A,C", and nothing checked gives an empty string.
                cetas = StringUtils.isNotBlank(cetas) ? (cetas + ",") : cetas;
                cetas += cb.getText();
            }
        }
        return cetas;
    }

}
