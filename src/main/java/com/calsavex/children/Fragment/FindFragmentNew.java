/*
 * Drives a discovery screen: it binds its views, fills an optional store tile from a JSON config
 * string, and sends each tile tap to search, scan, a native screen or a web page. Each time the
 * screen resumes, it posts three delayed background tasks that fill in the school member count,
 * the apple count and the convertible count labels. The task callbacks write into label fields
 * assigned in init. Failed or cancelled tasks are ignored, so a label keeps whatever text it had
 * before.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.ClassDynamicsActivity;
import com.calsavex.children.activity.WisdomTreeActivity;
import com.calsavex.children.activity.find.ChildCaptureActivity;
import com.calsavex.children.activity.find.SearchActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.LoadingDialog;
import com.calsavex.children.model.User;
import com.calsavex.children.task.chongedu.h5WisdomTree.GetAppleInfoTask;
import com.calsavex.children.task.classroom.CountPlayerInSameSchoolTask;
import com.calsavex.children.task.userHandler.GetUserAccountTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.MainHandlerUtil;

import java.util.HashMap;

/*
 * 发现Fragment
 * @see {@link Constants}
 */
public class FindFragmentNew extends AbsFragment implements View.OnClickListener {
	private ViewGroup vgFoundStore;// 发现商店
	private ImageView ivFoundStore;
	private TextView tvFoundStoreTitle;
	private TextView tvFoundStoreContext;
	private TextView tv_count;
	private TextView tv_apple_count;
	private TextView tvDuiba;
	/**
	 * Host activity saved in onAttach. Some intents in onClick use it, while others call
	 * getActivity().
	 */
	private Activity activity;
	private LoadingDialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected int getViewId() {
		return R.layout.children_fragment_find_new;
	}

	@Override
	protected void init() {
		vgFoundStore = (ViewGroup)findViewById(R.id.vg_found_store);
		ivFoundStore = (ImageView)findViewById(R.id.iv_found_store);
		tvFoundStoreTitle = (TextView)findViewById(R.id.tv_found_store_title);
		tvFoundStoreContext = (TextView)findViewById(R.id.tv_found_store_content);
		tv_count = (TextView)findViewById(R.id.tv_count);
		tv_apple_count = (TextView)findViewById(R.id.tv_apple_count);
		tvDuiba = (TextView)findViewById(R.id.tv_duiba);

		if(!TextUtils.isEmpty(Constants.FOUND_DOWNLOAD_URL)){
			Gson gson = new Gson();
			// Parses the config as a flat string-to-string map. A missing key gives null, so the
			// tile tag can be null, and onClick then ignores store taps. Title and content replace
			// the layout text only when they are non-empty; for example,
			// {"redirect_url":"u","title":"T"} sets the tag to "u" and the title to "T" and leaves
			// the content text unchanged.
			HashMap<String, String> data = gson.fromJson(Constants.FOUND_DOWNLOAD_URL, new TypeToken<HashMap<String, String>>(){}.getType());
			vgFoundStore.setTag(data.get("redirect_url"));
			AsyncImageManager.downloadAsync(ivFoundStore, data.get("img_url"), R.drawable.ic_found_store);
			String title = data.get("title");
			if(!TextUtils.isEmpty(title)) tvFoundStoreTitle.setText(title);
			String content = data.get("content");
			if(!TextUtils.isEmpty(content)) tvFoundStoreContext.setText(content);
		}
	}

	private void getAppleCountTask(){
		// Posts the work 500 ms later through the main handler. The isFinishing check skips the
		// request if the host is closing by then.
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				GetAppleInfoTask task = new GetAppleInfoTask(getActivity(), null, new OnTaskCompleteListener<Integer>() {
					@Override
					public void onTaskComplete(Integer data) {
						int count =  data.intValue();
						// A positive count is formatted into the message as a string, so 3 becomes
						// "3"; zero or a negative count shows the no-fruit text instead.
						if(count > 0){
							tv_apple_count.setText(String.format(Util.getString(R.string.temporary_fruit_is_convertible), "" + count));
						}else{
							tv_apple_count.setText(Util.getString(R.string.temporary_no_fruit_is_convertible));
						}
					}

					@Override
					public void onTaskLoadMoreComplete(Integer data) {

					}

					@Override
					public void onTaskFailed(String error, int errorCode) {

					}

					@Override
					public void onTaskCancel() {

					}
				});
				task.start();
			}
		}, 500);
	}

	private void getClassMemberTask(){
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				CountPlayerInSameSchoolTask task = new CountPlayerInSameSchoolTask(getActivity(), null, new OnTaskCompleteListener<Integer>() {
					@Override
					public void onTaskComplete(Integer data) {
						int count = data.intValue();
						// Only exactly 0 shows the nobody-joined text; any other value, including
						// a negative one, is formatted into the join message.
						if(count == 0){
							tv_count.setText(Util.getString(R.string.not_people_join));
						}else{
							tv_count.setText(String.format(Util.getString(R.string.people_join), "" + count));
						}
					}

					@Override
					public void onTaskLoadMoreComplete(Integer data) {

					}

					@Override
					public void onTaskFailed(String error, int errorCode) {

					}

					@Override
					public void onTaskCancel() {

					}
				});
				task.start();
			}
		}, 500);
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.vw_search).setOnClickListener(this);
		findViewById(R.id.vw_scan).setOnClickListener(this);
		findViewById(R.id.vg_found_store).setOnClickListener(this);
		findViewById(R.id.vg_found_my_school).setOnClickListener(this);
		findViewById(R.id.vg_found_wisdom_tree).setOnClickListener(this);
		findViewById(R.id.vg_rank_list).setOnClickListener(this);
		findViewById(R.id.vg_duiba).setOnClickListener(this);
		findViewById(R.id.vg_photo_wall).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Search and scan open native screens. The store, rank, convertible-count and photo-wall
		// tiles open AbsWebActivity with a "url" extra, and unknown ids do nothing.
		switch (v.getId()) {
			case R.id.vw_search:
				intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.vw_scan:
				intent = new Intent(getActivity(), ChildCaptureActivity.class);
				startActivity(intent);
				break;
			case R.id.vg_duiba:
				// The convertible-count page and the rank list both need a logged-in user, so taps
				// are dropped while Constants.getUser() is null.
				if(null == Constants.getUser())return; //not login
				goToDuiba();
				break;
			case R.id.vg_found_store:
				// the store link is only set when the store config is present
				if(v.getTag() == null)return;
				Intent store = new Intent(getActivity(), AbsWebActivity.class);
				store.putExtra("url", v.getTag().toString());
				startActivity(store);
				break;
			case R.id.vg_found_my_school:
				startActivity(new Intent(activity, ClassDynamicsActivity.class));
				break;
			case R.id.vg_found_wisdom_tree:
				startActivity(new Intent(activity, WisdomTreeActivity.class));
				break;
			case R.id.vg_rank_list:
				if(null == Constants.getUser())return; //not login
				User user = Constants.getUser();
				 intent = new Intent(activity, AbsWebActivity.class);
				// The current user's id is appended as a query parameter, so uid 42 gives
				// RANK_HTML + "?playerId=42". The two boolean extras ask the web screen for a back
				// control and no title.
				intent.putExtra("url", Constants.RANK_HTML + "?playerId=" + user.uid);
				intent.putExtra("needBack", true);
				intent.putExtra("needTitle", false);
				startActivity(intent);
				break;
			case R.id.vg_photo_wall:
				 intent = new Intent(activity, AbsWebActivity.class);
				intent.putExtra("url", Constants.PHOTO_WALL_HTML);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	/**
	 * go to duiba
	 */
	private void goToDuiba() {
		Intent i = new Intent(activity, AbsWebActivity.class);
		i.putExtra("url", Constants.DUIBA_HTML);
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// All three counts are requested on every resume, so the labels refresh when the user
		// comes back from another screen; each request runs independently after its own 500 ms
		// delay.
		getClassMemberTask();
		getAppleCountTask();
		getDuibaCountTask();
	}

	private void getDuibaCountTask() {
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing())
					return;
				GetUserAccountTask task = new GetUserAccountTask(getActivity(), null, new OnTaskCompleteListener<Integer>() {
					@Override
					public void onTaskComplete(Integer data) {
						int duibaCount = data.intValue();
						if(duibaCount > 0){
							// Unlike the other two counters, this one passes the number itself to
							// String.format rather than a string, so the resource's format
							// specifier must accept an integer.
							tvDuiba.setText(String.format(Util.getString(R.string.fruit_is_convertible), duibaCount));
						}else{
							tvDuiba.setText(String.format(Util.getString(R.string.no_fruit_is_convertible)));
						}
					}

					@Override
					public void onTaskLoadMoreComplete(Integer data) {

					}

					@Override
					public void onTaskFailed(String error, int errorCode) {

					}

					@Override
					public void onTaskCancel() {

					}
				});
				task.start();
			}
		}, 500);
	}
}
