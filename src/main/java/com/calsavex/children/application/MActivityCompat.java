/*
 * Applies window and system-bar settings to each activity as it is created. It also wraps the
 * decor view's children in a layout that pads only for the bottom inset. LoadingActivity and
 * SplashActivity get full screen, while every other activity draws under a transparent or
 * translucent status bar. init must run before getInstance, which only casts the shared base-class
 * instance.
 */
package com.calsavex.children.application;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calsavex.children.activity.LoadingActivity;
import com.calsavex.children.activity.SplashActivity;
import com.obtazo.library.abs.AbsActivityCompat;
import com.obtazo.library.interfaces.ActivityInterface;

import java.util.ArrayList;
import java.util.List;

public final class MActivityCompat extends AbsActivityCompat {
	
	public static void init(){
		instance = new MActivityCompat();
	}
	
	public static final MActivityCompat getInstance(){
		return (MActivityCompat) instance;
	}
	
	@Override
	public void onCreate(ActivityInterface activity, Bundle savedInstanceState) {
		// Only API 19 and up have the immersive and translucent flags used here. Below 19, only
		// Loading and Splash are changed.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = activity.getWindow();
			if (activity instanceof LoadingActivity || activity instanceof SplashActivity) {
				// On API 19+, these flags hide both the status bar and the navigation bar and let
				// the layout extend under them.
				window.getDecorView().setSystemUiVisibility(
						 View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
			}else{
				setWindowFlags(activity);
			}
		}else{
			if (activity instanceof LoadingActivity || activity instanceof SplashActivity) {
				Window window = activity.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
		        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		        window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
		// Passes the activity on to the activity manager after the window has been set up.
		ActivityMgr.getInstance().onCreate(activity);
	}
	
	public void setWindowFlags(ActivityInterface activity){
		Window window = activity.getWindow();
		// On API 21+, the translucent flags are cleared so the status bar colour can be set
		// directly to transparent. On API 19–20, a translucent status bar is the only option.
		if (Build.VERSION.SDK_INT >= 21) {
			//21及以上
			 window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					 | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Lays content out behind the status bar and the navigation bar. The MyFrameLayout
			// wrapper then pushes it back above the navigation bar.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
		                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
		                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else{
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	@Override
	public void onSetContentView(ActivityInterface activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			// The wrapper is skipped for the full-screen activities because they hide the
			// navigation bar.
			if (!(activity instanceof LoadingActivity || activity instanceof SplashActivity)) {
				changeToMyFrameLayout(activity);
			}
		}
	}
	
	/**
	 * Does nothing if the decor view has no children yet.
	 */
	private void changeToMyFrameLayout(ActivityInterface activity){
		ViewGroup decorView = activity.getDecorView();
		int childCount = decorView.getChildCount();
		if (childCount > 0) {
			// The children are copied to a list first, because removeAllViews detaches them and
			// the index lookups would stop working.
			List<View> views = new ArrayList<View>();
			for (int i = 0; i < childCount; i++) {
				View view = decorView.getChildAt(i);
				views.add(view);
			}
			decorView.removeAllViews();
			MyFrameLayout layout = new MyFrameLayout(activity.getActivity());
			for (View view : views) {
				layout.addView(view);
			}
			decorView.addView(layout);
			// The background moves from the decor view to the wrapper, so it also fills the area
			// under the bottom padding.
			Drawable background = decorView.getBackground();
			layout.setBackground(background);
			decorView.setBackground(null);
		}
	}
	
	public static final class MyFrameLayout extends FrameLayout{

		public MyFrameLayout(Context context) {
			super(context);
		}
		
		/**
		 * Applies only the bottom system inset as padding, so content stays above the navigation
		 * bar but still draws under the status bar. For example, insets.bottom = 126 sets a bottom
		 * padding of 126. setPadding is skipped when the padding already matches. Returning true
		 * marks the insets as used here.
		 */
		protected boolean fitSystemWindows(Rect insets) {
			int bottom = insets.bottom;
			if (getPaddingBottom() != bottom) {
				setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), bottom);
			}
	        return true;
	    }
	}
}
