/*
 * Base for screens with a sliding side menu: the subclass passes a title resource, and onCreate
 * sets that title, puts a PageMenuFragment behind the content and styles the menu. On a first
 * start the menu fragment is created and committed. After a restore the fragment manager has
 * already recreated it, so it is looked up instead. The action bar's home button opens or closes
 * the menu.
 */
package com.garbera.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.garbera.app.fragments.PageMenuFragment;

public class BaseActivity extends SlidingFragmentActivity {
	private int titleResId;
	protected PageMenuFragment menuFragment;
	
	/**
	 * The title resource is only stored here and is applied in onCreate.
	 */
	public BaseActivity(int titleRes) {
		this.titleResId = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(titleResId);
		setBehindContentView(R.layout.menu_frame);
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new PageMenuFragment();
			t.replace(R.id.menu_frame, menuFragment);
			t.commit();
		} else {
			menuFragment = (PageMenuFragment)this.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home is the up arrow enabled in onCreate; toggle opens the menu when it is closed
			// and closes it when it is open.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
