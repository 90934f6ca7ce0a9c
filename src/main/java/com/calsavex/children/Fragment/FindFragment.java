/*
 * Deprecated discovery screen: a refreshable list whose header holds an auto-flinging banner,
 * above a horizontal category strip and two equally sized image shortcuts that open composition
 * lists. init sizes and wires the views. initListeners starts the banner load and both category
 * tasks, and repeats them on pull-to-refresh. While scrolling, onScroll records each first-visible
 * row's height and top in recordSp, and getScrollY turns those records into an approximate offset.
 * When the offset crosses a banner-based threshold, the hiddenSearch flag flips and this fragment
 * is posted as a Runnable; its run method swaps the title bar for the search and scan icons, or
 * back. Banner auto-fling follows onResume and onPause.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.find.ChildCaptureActivity;
import com.calsavex.children.activity.find.CompositionListActivity;
import com.calsavex.children.activity.find.SearchActivity;
import com.calsavex.children.adapter.ChildBaseBannerAdapter;
import com.calsavex.children.adapter.find.FindAdapter;
import com.calsavex.children.adapter.find.SecondCategoryAdapter;
import com.calsavex.children.manager.EmptyViewManager;
import com.calsavex.children.manager.StudentHomeBannerManager;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.model.courseware.Category1Model;
import com.calsavex.children.model.courseware.Category2Model;
import com.calsavex.children.task.te.GetFirstCategoryAndExercisesTask;
import com.calsavex.children.task.te.GetSecondCategoryTask;
import com.calsavex.children.utils.LogUtil;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.MyAnimationUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

@Deprecated
public class FindFragment extends AbsFragment implements View.OnClickListener,
		Runnable {
	/**
	 * Read once, when the fragment object is created.
	 */
	int screenWidth = DipUtil.getScreenWidth();
	private ReFreshListView listView;
	private PointAutoFlingViewPager bannerViewPager;

	private Activity activity;
	private ImageView iv_kecheng, iv_qinzi;
	private FindAdapter adapter;
	private SecondCategoryAdapter recyclerAdapter;
	private ChildBaseBannerAdapter bannerAdapter;
	private View iv_sao1;
	private View iv_sao;
	private View iv_sousou, layout_top_title;

	private View tv_nav_input;
	StudentHomeBannerManager homeBannerManager;

	private View iv_banner_default;
	private View rl_top;
	private View header;
	private RecyclerView recyclerView;
	/**
	 * Maps a list position to its last seen ItemRecod. Only positions that have been first visible
	 * get an entry, so rows skipped by a fast fling add nothing to getScrollY.
	 */
	private SparseArray recordSp = new SparseArray(0);
	private int mCurrentfirstVisibleItem = 0;
	private int bannerHeight;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected int getViewId() {
		return R.layout.children_fragment_find;
	}

	@Override
	protected void init() {
		// Integer arithmetic: on a 1080 px wide screen, 1080*36 = 38880, and 38880/75 gives 518
		// px.
		bannerHeight = screenWidth * 36 / 75;
		iv_sao = findViewById(R.id.iv_sao);
		iv_sao1 = findViewById(R.id.iv_sao1);
		iv_sousou = findViewById(R.id.iv_sousou);
		tv_nav_input = findViewById(R.id.tv_nav_input);
		layout_top_title = findViewById(R.id.layout_top_title);
		listView = (ReFreshListView) findViewById(R.id.listView);
		header = View.inflate(getActivity(), R.layout.children_find_header,
				null);
		listView.addHeaderView(header);
		rl_top = header.findViewById(R.id.rl_top);
		// The listener removes itself on its first callback, so the banner height is forced to
		// bannerHeight only once, after the header's first layout.
		rl_top.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						rl_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						rl_top.getLayoutParams().height = bannerHeight;
						rl_top.requestLayout();
					}
				});

		bannerViewPager = (PointAutoFlingViewPager) header
				.findViewById(R.id.bannerPager);

		bannerViewPager.getPointLay().setSelectedColor(
				Color.parseColor("#fffffeff"));
		bannerViewPager.getPointLay().setUnselectedColor(
				Color.parseColor("#7Fffffff"));
		bannerViewPager.getPointLay().setPointWidth(DipUtil.getIntDip(8));

		bannerViewPager.setAdapter(bannerAdapter = new ChildBaseBannerAdapter());

		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		listView.setAdapter(adapter = new FindAdapter());
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView
				.setAdapter(recyclerAdapter = new SecondCategoryAdapter());

		iv_qinzi = (ImageView) findViewById(R.id.iv_qinzi);
		iv_kecheng = (ImageView) findViewById(R.id.iv_kecheng);

		// The two shortcuts share the screen width minus 30dp, with an aspect ratio of 2.3. With
		// 1080 px and 30dp = 90 px: (1080-90)/2 = 495 wide, and 495/2.3 = 215 high.
		int width = (DipUtil.getScreenWidth() - DipUtil.getIntDip(30)) / 2;
		int height = (int) (width / 2.3f);

		// The cast assumes both images sit in a LinearLayout. The params object is changed in
		// place, and requestLayout applies the change.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_qinzi.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		iv_qinzi.requestLayout();

		layoutParams = (LinearLayout.LayoutParams) iv_kecheng.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		iv_kecheng.requestLayout();
	}

	@Override
	protected void initListeners() {

		iv_kecheng.setOnClickListener(this);
		iv_qinzi.setOnClickListener(this);

		tv_nav_input.setOnClickListener(this);
		iv_sousou.setOnClickListener(this);
		iv_sao1.setOnClickListener(this);
		iv_sao.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LogUtil.i("scroll", firstVisibleItem + "");
				mCurrentfirstVisibleItem = firstVisibleItem;
				// The child at index 0 is the first visible row, matching firstVisibleItem. It is
				// null while the list has no children, and then nothing is recorded.
				View firstVisiableChildView = listView.getChildAt(0);
				if (firstVisiableChildView != null) {
					ItemRecod itemRecod = (ItemRecod) recordSp
							.get(firstVisibleItem);
					if (itemRecod == null)
						itemRecod = new ItemRecod();
					itemRecod.height = firstVisiableChildView.getHeight();
					itemRecod.top = firstVisiableChildView.getTop();
					// append replaces any existing record for this position, so each row keeps
					// only its latest height and top.
					recordSp.append(firstVisibleItem, itemRecod);
					int scrolledY = getScrollY();
					if (!hiddenSearch) {
						// Threshold example: with bannerHeight 518 and 40dp = 120 px, the search
						// icons appear once the scroll offset reaches 398 px.
						if (scrolledY >= bannerHeight - DipUtil.getIntDip(40)) {
							hiddenSearch = true;
							// Removing pending callbacks first leaves at most one toggle queued.
							// Hiding is posted at once, while showing waits 500 ms, so scrolling
							// back past the threshold within that time cancels the pending show.
							// run reads the flag when it executes, not when it was posted.
							MainHandlerUtil.removeCallbacks(FindFragment.this);
							MainHandlerUtil.post(FindFragment.this);
						}
					} else {
						if (scrolledY < bannerHeight - DipUtil.getIntDip(40)) {
							hiddenSearch = false;
							MainHandlerUtil.removeCallbacks(FindFragment.this);
							MainHandlerUtil.postDelayed(FindFragment.this, 500);
						}
					}
				}
			}
		});
		// Initial loads happen here, after the views and listeners exist; the refresh listener
		// repeats the same three loads.
		initMangers();
		startTask();
		getSecondCategoryTask();
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onHeaderRefresh(Refreshable refresh) {
				homeBannerManager.loadBannerFromNet(getActivity(), 101);
				startTask();
				getSecondCategoryTask();
				// Ends the refresh animation after 2 s whatever the tasks do; the null check
				// covers the list having been released by then.
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listView != null) {
							listView.refreshComplete();
						}
					}
				}, 2000);
			}
		});

	}

	/**
	 * True once the scroll offset is at or past the threshold; onScroll sets it, and run passes it
	 * to hiddenSearch(boolean).
	 */
	private boolean hiddenSearch;

	// Sums the recorded heights of the rows above the first visible one,
	// minus the first visible row's top offset.
	private int getScrollY() {
		int h = 0;
		for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
			ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
			if (itemRecod != null)
				h += itemRecod.height;
		}
		ItemRecod itemRecod = (ItemRecod) recordSp
				.get(mCurrentfirstVisibleItem);
		if (itemRecod == null)
			itemRecod = new ItemRecod();
		// Example: if positions 0 and 1 recorded heights 300 and 200, and position 2 is first
		// visible with top -50, the result is 500 - (-50) = 550. A missing record counts as top 0.
		return h - itemRecod.top;
	}

	/**
	 * Pixel height and top of a row, as last measured when that row was first visible.
	 */
	class ItemRecod {
		int height = 0;
		int top = 0;
	}

	@Override
	public void onClick(View v) {
		// Two pairs of views share one action: the nav input and search icon both open
		// SearchActivity, and both scan icons open ChildCaptureActivity.
		switch (v.getId()) {
		case R.id.iv_kecheng:

			Intent intent = new Intent(v.getContext(), CompositionListActivity.class);
			intent.putExtra( "name", Util.getString(R.string.class_study));
			intent.putExtra("type", 1002);
			startActivity(intent);
			break;
		case R.id.iv_qinzi:
			intent = new Intent(v.getContext(),CompositionListActivity.class);
			intent.putExtra("name",Util.getString(R.string.child_interaction));
			intent.putExtra("type",1003);
			startActivity(intent);
			break;
		case R.id.tv_nav_input:
		case R.id.iv_sousou:
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
		case R.id.iv_sao:
		case R.id.iv_sao1:
			startActivity(new Intent(getActivity(), ChildCaptureActivity.class));
			break;
		}
	}

	private void startTask() {
		new GetFirstCategoryAndExercisesTask(activity, null,
				new OnTaskCompleteListener<ArrayList<Category1Model>>() {

					@Override
					public void onTaskLoadMoreComplete(
							ArrayList<Category1Model> result) {
					}

					@Override
					public void onTaskFailed(String errorMsg, int httpCode) {
						// Reuses onTaskCancel to stop the refresh indicator. The no-network empty
						// view appears only when nothing has loaded yet and the network is down;
						// any other failure clears the empty view.
						onTaskCancel();
						if (activity != null
								&& !activity.isFinishing()
								&& adapter.getSize() == 0
								&& !HttpManger.isNetworkAvailable()) {
							EmptyViewManager.initNoNetworkEmptyView(activity,
									listView);
						} else {
							listView.setEmptyView(null);
						}
					}

					@Override
					public void onTaskComplete(ArrayList<Category1Model> result) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						// Replaces the whole list, then ends the refresh and clears any no-network
						// empty view left by an earlier failure.
						adapter.setList(result);
						listView.refreshComplete();
						listView.setEmptyView(null);
					}

					@Override
					public void onTaskCancel() {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						listView.refreshComplete();
					}
				}).start();
	}

	private void getSecondCategoryTask() {
		new GetSecondCategoryTask(activity, null,
				new OnTaskCompleteListener<ArrayList<Category2Model>>() {

					@Override
					public void onTaskLoadMoreComplete(
							ArrayList<Category2Model> result) {
					}

					@Override
					public void onTaskFailed(String errorMsg, int httpCode) {
					}

					@Override
					public void onTaskComplete(ArrayList<Category2Model> result) {
						if (activity == null || activity.isFinishing()) {
							return;
						}
						// Failure and cancel are ignored for this task, so the strip keeps
						// whatever it showed before.
						recyclerAdapter.setList(result);
					}

					@Override
					public void onTaskCancel() {
					}
				}).start();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Auto-fling restarts only while the banner is visible; onPause stops it unconditionally.
		if (bannerViewPager.getVisibility() == View.VISIBLE) {
			bannerViewPager.getViewPager().startAutoFling();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		bannerViewPager.getViewPager().stopAutoFling();
	}

	@Override
	public void run() {
		// Posted from onScroll, possibly with a delay, so the activity may be gone by the time it
		// runs.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		hiddenSearch(hiddenSearch);
	}

	private void hiddenSearch(boolean isHidden) {
		// The current visibility of iv_sousou serves as the state, so a call that matches the
		// current state does nothing. Hiding slides the title out and fades in the search and scan
		// icons over 500 ms; showing reverses this. iv_sao1 is never toggled here.
		if (isHidden && View.VISIBLE != iv_sousou.getVisibility()) {
			MyAnimationUtil.out_left_to_right(layout_top_title);
			layout_top_title.setVisibility(View.GONE);

			iv_sousou.setVisibility(View.VISIBLE);
			iv_sao.setVisibility(View.VISIBLE);

			MyAnimationUtil.show(iv_sao, 500);
			MyAnimationUtil.show(iv_sousou, 500);

		} else if (!isHidden && View.VISIBLE == iv_sousou.getVisibility()) {
			MyAnimationUtil.in_right_to_left(layout_top_title);
			layout_top_title.setVisibility(View.VISIBLE);

			iv_sousou.setVisibility(View.GONE);
			MyAnimationUtil.hide(iv_sousou);

			iv_sao.setVisibility(View.GONE);
			MyAnimationUtil.hide(iv_sao);

		}
	}

	private void initMangers() {
		homeBannerManager = new StudentHomeBannerManager() {

			@Override
			public void onBannerLoaded(final ArrayList<ChildBannerModel> models) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// Moves the adapter update onto the UI thread, whichever thread delivers the
					// banner list.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bannerAdapter.setList(models);
						}
					});
				}
			}

			@Override
			public void onBannerLoadError(String errrorMsg) {

			}
		};
		// Same request as the header refresh, which calls loadBannerFromNet with the same
		// arguments.
		homeBannerManager.loadBannerFromNet(getActivity(), 101);
	}
}
