/*
 * Searches places by keyword through the Baidu map POI search and lists them so the user can pick
 * one. Each keyword change or pull-down resets the page to 0, clears the shared result list and
 * starts a new search. Pulling up requests the next page, and onGetPoiResult appends each answer
 * to the same list. Picking a row opens AddressDetail, and a confirmed result from it is passed
 * back unchanged as this screen's own result.
 */
package com.belrenex.merchant.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.AddressDetail;
import com.belrenex.merchant.adapter.SearchEntityAdapter;
import com.belrenex.merchant.entity.SearchEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:百度地图搜索POI
 */
public class SearchPoiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnGetPoiSearchResultListener {

	private  final static int REQUEST_CODE_TOMAP=10001;
	private  final static int REQUEST_CODE_TODETAIL=10002;
	@AbIocView(id = R.id.back_btn)
	private Button backBtn;
	@AbIocView(id = R.id.keyword_et)
	private EditText keyword_et;
	@AbIocView(id = R.id.address_lv)
	private ListView address_lv;
	@AbIocView(id = R.id.mPullRefreshView)
	private AbPullToRefreshView mAbPullToRefreshView;
	@AbIocView(id = R.id.empty_tv)
	private TextView empty_tv;
	private SearchEntityAdapter adapter;
	/**
	 * Created in initView with this activity as its listener, so every search answer arrives in
	 * onGetPoiResult.
	 */
	private PoiSearch mPoiSearch = null;
	/**
	 * Shared by the adapter and onItemClick. Rows are appended across pages and cleared only when
	 * a search restarts at page 0.
	 */
	private List<SearchEntity> searchList = new ArrayList<SearchEntity>();
	/**
	 * Zero-based page index sent as pageNum.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_poi);
		initView();
	}

	private void initView() {

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		address_lv.setVisibility(View.GONE);
		empty_tv.setVisibility(View.VISIBLE);
		keyword_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// A change that empties the box does nothing, so the last results stay on screen.
				if (s.length() > 0) {
					Log.i("字符改变", "" + s);
					page=0;
					// Clearing before searching keeps rows from an older keyword out of the new
					// results.
					searchList.clear();
					adapter.notifyDataSetChanged();
					seach();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		if (adapter == null) {
			adapter = new SearchEntityAdapter(this, searchList);
			address_lv.setAdapter(adapter);
		}
		address_lv.setOnItemClickListener(this);
		mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(AbPullToRefreshView view) {
				page = 0;
				searchList.clear();
				adapter.notifyDataSetChanged();
				seach();
			}
		});
		mAbPullToRefreshView.setOnFooterRefreshListener(new AbPullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(AbPullToRefreshView view) {
				page+=1;
				seach();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_btn:
			finish();
			break;
		
		default:
			break;
		}

	}

	/**
	 * A keyword that is blank after trimming only stops the spinners, because nothing is searched.
	 * Otherwise the search runs asynchronously, and onGetPoiResult stops the spinners.
	 */
	private void seach() {
		String key=keyword_et.getText().toString().trim();
		if(key.length()==0){
			mAbPullToRefreshView.onHeaderRefreshComplete();
			mAbPullToRefreshView.onFooterRefreshComplete();
		}else{
			mPoiSearch.searchInCity(new PoiCitySearchOption()  
			.city("南京市")  
			.keyword(key)  
			.pageNum(page));
		}
			
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// getAllPoi can be null, for example when nothing matched. In that case only the refresh
		// indicators are stopped and the list is left as it was.
		List<PoiInfo> infolist=result.getAllPoi();
		if(infolist!=null){
		for (PoiInfo poi : infolist) {
			// Entries without a location are skipped, because SearchEntity needs latitude and
			// longitude.
			if(poi!=null && poi.location!=null){
				searchList.add(new SearchEntity( poi.uid , poi.name, poi.city, poi.address , poi.location.latitude, poi.location.longitude));
			}
		}
		// Emptiness is judged on the whole accumulated list, so an empty later page keeps the
		// earlier rows visible.
		if (searchList.size() == 0) {
			address_lv.setVisibility(View.GONE);
			empty_tv.setVisibility(View.VISIBLE);
		} else {
			address_lv.setVisibility(View.VISIBLE);
			empty_tv.setVisibility(View.GONE);
			adapter.refreshAdapter(searchList);
		}
		mAbPullToRefreshView.onHeaderRefreshComplete();
		mAbPullToRefreshView.onFooterRefreshComplete();
		}else{
			mAbPullToRefreshView.onHeaderRefreshComplete();
			mAbPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes searchList, the same list the adapter shows. The entity travels under
		// the key that AddressDetail reads.
		startActivityForResult(new Intent().setClass(this, AddressDetail.class).putExtra("searchEntity", searchList.get(position)), REQUEST_CODE_TODETAIL);
	}
	
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TOMAP:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		// AddressDetail returns RESULT_OK with the edited entity. Forwarding its intent unchanged
		// lets this screen's caller read the same extra. Backing out of AddressDetail leaves the
		// user on the search list.
		case REQUEST_CODE_TODETAIL:
			if(resultCode==RESULT_OK){
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		default:
			break;
		}
		
	}
}
