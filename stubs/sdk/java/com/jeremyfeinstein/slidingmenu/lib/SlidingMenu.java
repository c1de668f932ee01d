// Stand-in for the SlidingMenu UI library (not served by any registry): a small working
// replacement with only the members the app calls. The menu lies behind the content; showing it
// slides the content right, leaving the behind offset of it visible. Only the behind offset is
// kept: the other settings (mode, shadow, fade, touch mode, scroll scale) have no effect here.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindOffset;
	private boolean menuShowing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(Drawable drawable) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindScrollScale(float scale) {
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		above.setTranslationX(Math.max(0, getWidth() - behindOffset));
	}

	public void showContent() {
		menuShowing = false;
		above.setTranslationX(0);
		behind.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}
}
