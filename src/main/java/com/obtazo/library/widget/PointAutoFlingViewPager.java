package com.obtazo.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obtazo.library.abs.AbsPagerAdapter;
import com.obtazo.library.util.DipUtil;

/**
 * 带指示点、可自动翻页的ViewPager(轮播图)。
 * 适配器的getCount()大于getRealCount()时为循环轮播，指示点按getRealCount()显示。
 */
public class PointAutoFlingViewPager extends FrameLayout {

	private AutoFlingViewPager viewPager;
	private PointLay pointLay;
	private AbsPagerAdapter adapter;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			updatePoints();
		}
	};

	public PointAutoFlingViewPager(Context context) {
		super(context);
		init();
	}

	public PointAutoFlingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		viewPager = new AutoFlingViewPager(getContext());
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		pointLay = new PointLay(getContext());
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.bottomMargin = DipUtil.getIntDip(8);
		addView(pointLay, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int realCount = adapter == null ? 0 : adapter.getRealCount();
				if (realCount > 0) {
					pointLay.setCurrentIndex(position % realCount);
				}
			}
		});
	}

	public AutoFlingViewPager getViewPager() {
		return viewPager;
	}

	public PointLay getPointLay() {
		return pointLay;
	}

	public void setAdapter(AbsPagerAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		viewPager.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		updatePoints();
		if (viewPager.isAlwayFling()) {
			viewPager.startAutoFling();
		}
	}

	private void updatePoints() {
		int realCount = adapter == null ? 0 : adapter.getRealCount();
		pointLay.setCount(realCount);
		if (realCount > 0) {
			int current = viewPager.getCurrentItem();
			// 循环轮播时从中间开始，向左也能滑动
			if (adapter.getCount() > realCount && current < realCount) {
				current = realCount * 100;
				viewPager.setCurrentItem(current, false);
			}
			pointLay.setCurrentIndex(current % realCount);
		}
	}

	/**
	 * 定时翻到下一页的ViewPager，手指按住时暂停
	 */
	public static class AutoFlingViewPager extends OverScrollViewPager {

		private long duration = 3000;
		private boolean alwayFling = true;
		private boolean flinging;

		private final Runnable flingRunnable = new Runnable() {
			@Override
			public void run() {
				if (!flinging) {
					return;
				}
				PagerAdapter adapter = getAdapter();
				int count = adapter == null ? 0 : adapter.getCount();
				if (count > 1) {
					int next = getCurrentItem() + 1;
					setCurrentItem(next >= count ? 0 : next, next < count);
				}
				postDelayed(this, duration);
			}
		};

		public AutoFlingViewPager(Context context) {
			super(context);
		}

		public AutoFlingViewPager(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * 翻页间隔(毫秒)
		 */
		public void setDuration(long duration) {
			this.duration = duration > 0 ? duration : 3000;
		}

		/**
		 * 设置适配器后是否自动开始翻页
		 */
		public void setAlwayFling(boolean alwayFling) {
			this.alwayFling = alwayFling;
			if (!alwayFling) {
				stopAutoFling();
			}
		}

		public boolean isAlwayFling() {
			return alwayFling;
		}

		public void startAutoFling() {
			flinging = true;
			removeCallbacks(flingRunnable);
			postDelayed(flingRunnable, duration);
		}

		public void stopAutoFling() {
			flinging = false;
			removeCallbacks(flingRunnable);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (flinging) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					removeCallbacks(flingRunnable);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					removeCallbacks(flingRunnable);
					postDelayed(flingRunnable, duration);
					break;
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			if (flinging) {
				removeCallbacks(flingRunnable);
				postDelayed(flingRunnable, duration);
			}
		}

		@Override
		protected void onDetachedFromWindow() {
			removeCallbacks(flingRunnable);
			super.onDetachedFromWindow();
		}
	}
}
