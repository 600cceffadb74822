/*
 * Holds three settings pages in a ViewPager, for general settings, location and info, with a
 * custom tab bar made of Tabs objects. Tab taps and page swipes both go through onClick. A tab id
 * moves the pager and onTabClick marks that tab, while onPageSelected passes the matching tab's
 * layout to onClick. Any other click is passed to the listener a fragment registered through
 * setFragmentSender. initTabs runs last and selects the first tab.
 */
package com.dl.nevermissfajr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dl.nevermissfajr.Fragments.LocatioSettingFragment;
import com.dl.nevermissfajr.Fragments.SettingFragment;
import com.dl.nevermissfajr.Fragments.infoFragment;
import com.dl.nevermissfajr.Models.Tabs;
import com.dl.nevermissfajr.Utility.utility;

public class SettingReborn extends FragmentActivity implements OnClickListener {

	private ViewPager mViewPager;
	private SettingScreens screenAdapter;
	private Tabs[] tab;
	/**
	 * Receives every click that is not a tab; if no fragment has registered, the forwarded call
	 * fails and the exception is caught and logged.
	 */
	private View.OnClickListener fragmentSender;
	

	public void setFragmentSender(View.OnClickListener fragmentSender) {
		this.fragmentSender = fragmentSender;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_reborn);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		screenAdapter = new SettingScreens(getSupportFragmentManager());
		mViewPager.setAdapter(screenAdapter);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// tab is indexed by page position, so tabs and pages share the order
						// settings, location, info.
						SettingReborn.this
								.onClick(tab[position].getLayout());
					}
				});

		initTabs();
	}

	private void initTabs() {
		tab = new Tabs[3];
		// Each Tabs gets its own layout, this activity as listener, a number, and its selected and
		// normal images.
		tab[0] = new Tabs((ViewGroup) findViewById(R.id.tabSetting), this,
				1, R.drawable.settings_btn_img_selected,
				R.drawable.settings_btn_img);
		tab[1] = new Tabs((ViewGroup) findViewById(R.id.tabLocation), this,
				2, R.drawable.location_btn_selected,
				R.drawable.location_btn);
		tab[2] = new Tabs((ViewGroup) findViewById(R.id.tabInfo), this,
				3, R.drawable.info_btn_selected,
				R.drawable.info_btn);
		tab[0].setOnClickListener(this);
		tab[1].setOnClickListener(this);
		tab[2].setOnClickListener(this);
		// Starts on page 0 with the settings tab marked.
		onClick(tab[0].getLayout());
	}

	public static class SettingScreens extends FragmentPagerAdapter {

		public SettingScreens(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Position 1 is location, 2 is info, and any other position, including 0, is settings.
			return i == 1 ? new LocatioSettingFragment() : i == 2 ? new infoFragment()
					: new SettingFragment();
		}

		@Override
		public int getCount() {// tell how many fragments are there
			return 3;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tabSetting) {
			// A page change here fires onPageSelected, which calls onClick again for the same tab
			// and asks for the page already shown.
			mViewPager.setCurrentItem(0);
			onTabClick(v);
		} else if (v.getId() == R.id.tabLocation) {
			mViewPager.setCurrentItem(1);
			onTabClick(v);
		} else if (v.getId() == R.id.tabInfo) {
			mViewPager.setCurrentItem(2);
			onTabClick(v);
		}else{
			try{
				fragmentSender.onClick(v);
			}catch (Exception e) {
				utility.printException(e);
			}
		}
	}

	/**
	 * Each branch marks exactly one tab and clears the other two; an id that is not a tab changes
	 * nothing.
	 */
	private void onTabClick(View v) {

		if (v.getId() == R.id.tabSetting) {
			tab[0].select();
			tab[1].unSelect();
			tab[2].unSelect();
		} else if (v.getId() == R.id.tabLocation) {
			tab[0].unSelect();
			tab[1].select();
			tab[2].unSelect();
		} else if (v.getId() == R.id.tabInfo) {
			tab[0].unSelect();
			tab[1].unSelect();
			tab[2].select();
		}
	}

}
