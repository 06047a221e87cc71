/*
 * Hosts three tab fragments switched through a radio group. Checking a button maps its position in
 * the group to a fragment index, and changeFragment hides the current fragment, then shows or adds
 * the chosen one. It registers with ActivityTack by hand because it does not extend BaseActivity.
 */
package com.belrenex.merchant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrenex.merchant.ActivityTack;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.tab.TabHomeFragment;
import com.belrenex.merchant.activity.tab.TabOrderFragment;
import com.belrenex.merchant.activity.tab.TabPersonalFragment;

/**
 * 主界面：首页、订单、我的 三个标签
 */
public class MainActivity extends FragmentActivity {

	private RadioGroup tabRg;
	/** 标签切换器，标签页通过它切换（0 首页，1 订单，2 我的） */
	public FragmentTabAdapter tabAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		ActivityTack.getInstanse().addActivity(this);
		tabRg = (RadioGroup) findViewById(R.id.tab_rg);
		tabAdapter = new FragmentTabAdapter();
		tabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button order in tab_rg must match the order of the fragments array.
				tabAdapter.changeFragment(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// flag 为要打开的标签序号（字符串），默认首页
		String flag = getIntent().getStringExtra("flag");
		// flag must be "0", "1" or "2"; other text fails in parseInt, and other numbers fail at
		// the array access.
		tabAdapter.changeFragment(flag == null ? 0 : Integer.parseInt(flag));
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 标签切换：显示第 index 个标签页并选中对应按钮
	 */
	public class FragmentTabAdapter {
		private Fragment[] fragments = { new TabHomeFragment(), new TabOrderFragment(),
				new TabPersonalFragment() };
		/**
		 * -1 means no fragment is shown yet, so the first call hides nothing.
		 */
		private int current = -1;

		public void changeFragment(int index) {
			if (index == current) {
				return;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (current >= 0) {
				ft.hide(fragments[current]);
			}
			if (fragments[index].isAdded()) {
				ft.show(fragments[index]);
			} else {
				ft.add(R.id.tab_content, fragments[index]);
			}
			ft.commit();
			// current is updated before the radio button is checked. Checking fires the group
			// listener, which calls back with the same index and returns at once.
			current = index;
			((RadioButton) tabRg.getChildAt(index)).setChecked(true);
		}
	}
}
