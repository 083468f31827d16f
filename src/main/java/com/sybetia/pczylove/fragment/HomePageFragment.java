/*
 * Builds the home screen: a top bar with a tab strip and a search button that opens SearchFriend,
 * above a pager holding two child fragments. onCreateView inflates the layout, configures the top
 * bar, looks up the pager and restores the saved tab index. onActivityCreated then builds the
 * adapter, binds the pager to the top bar and selects that tab. onSaveInstanceState stores the
 * pager's current page under CURRENT_TAB, so a recreated fragment reopens the same tab.
 */
package com.sybetia.pczylove.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.SearchFriend;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

/**首页用的碎片
 * **/
public class HomePageFragment extends PublicFragment{

	private List<Fragment> fragments;
	private RecNewFragment recFragment;
	private UnitFragment unitFragment;
	private TopView topView;	
	private FragAdapter adapter;
	private MyViewPage viewPager;
	private View view;
	private int itemchick=-1;
	private static final String CURRENT_TAB = "currentTab";
	/**
	 * Index of the page to show: 0 on first creation, replaced from the saved bundle in
	 * onCreateView and then read by initValue.
	 */
	private int currentTab = 0;
	@Override
	protected void ClickListener(View v) {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		topView = new TopView(view);//顶部布局
		topView.setTitleVisible(View.GONE);//隐藏标题
		topView.setPagerSlidingTabStripVisible(View.VISIBLE);//显示标签栏
		topView.setRightButtonVisible(View.VISIBLE);
		topView.setRightButtonBackgroundResource(R.drawable.iv_search);
		topView.setRightButtonOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchFriend.class);
				startActivity(intent);
			}
		});
		// Must run before initValue, which uses the viewPager found here.
		initView();
		Prints.v("Prints", ">>>>>>>>onCreateView>>>>>>");
		// The bundle is null on first creation, so currentTab stays 0; after recreation a saved 1
		// makes initValue open the second page.
		if(savedInstanceState!=null){
			this.currentTab = savedInstanceState.getInt(CURRENT_TAB);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Prints.v("Prints", ">>>>>>>>onActivityCreated>>>>>>");
		Prints.v("Prints", ">>>>>>>>tab>>>get>>>>"+currentTab);
		// Runs after onCreateView has restored currentTab, so setCurrentItem below gets the
		// restored value; FragAdapter also needs getActivity() to load its titles.
		initValue();
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initView() {
		viewPager=(MyViewPage) view.findViewById(R.id.viewPage);
	}

	private void initValue() {
		recFragment = new RecNewFragment();
		unitFragment = new UnitFragment();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(recFragment);
		fragments.add(unitFragment);
		
		// The child fragment manager is used because the pages live inside this fragment.
		adapter = new FragAdapter(getChildFragmentManager(),fragments);
		
		viewPager.setAdapter(adapter);
		// Converts 1 dp to pixels using the screen density and truncates: density 2.0 gives 2 px,
		// density 1.5 gives 1 px.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		topView.setViewPager(viewPager);
		// Called after the adapter is set, so the pager has pages to select.
		viewPager.setCurrentItem(currentTab);
	}
	
	/**
	 * Serves pages from the given list and titles from the homeTabs string array by position; the
	 * count comes from the list, so the array needs at least as many entries as there are pages
	 * for getPageTitle to stay in bounds.
	 */
	public class FragAdapter extends FragmentPagerAdapter{

		private List<Fragment> fragments;
		private String[] titles;
		/**
		 * Loads only the titles; the page list is set only by the two-argument constructor.
		 */
		public FragAdapter(FragmentManager fm) {
			super(fm);
			titles=getActivity().getResources().getStringArray(R.array.homeTabs);
		}
		public FragAdapter(FragmentManager fm,List<Fragment> fragments) {
			super(fm);
			this.titles=getActivity().getResources().getStringArray(R.array.homeTabs);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Reads the pager's live position at save time, not the value last restored.
		currentTab=viewPager.getCurrentItem();
		Prints.v("Prints", ">>>>>>>>tab>>save>>"+currentTab);
		outState.putInt(CURRENT_TAB, currentTab);
		super.onSaveInstanceState(outState);
	}
	
	
	

}
