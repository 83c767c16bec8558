/*
 * Base for fragments that drive the activity's sliding menu: the activity injects the menu through
 * setSlidingMenu, and toggle, showContent and showMenu do nothing until it has been set.
 */
package com.meldevo.wificlient.activity.slidingmenu;

import com.meldevo.wificlient.app.BaseFragment;
import com.meldevo.wificlient.common.views.slidingmenu.SlidingMenu;

public class SlidingMenuFragment extends BaseFragment {
	private SlidingMenu slidingMenu;

	protected void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}
	private void checkNull(){
	}

	public void toggle(){
		checkNull();
		if(slidingMenu != null) slidingMenu.toggle();
	}
	public void showContent(){
		checkNull();
		if(slidingMenu != null) slidingMenu.showContent();
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void showMenu() {
		checkNull();
		if(slidingMenu != null) slidingMenu.showMenu();
	}
	
}
