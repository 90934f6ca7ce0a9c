/*
 * A chat-style input bar: it inflates its own layout, then wires an edit text, a send button and a
 * "+" button that toggles a paged menu panel of photo, album and video actions. Typing switches
 * between the send and "+" buttons through a length-limiting text watcher, and sending trims the
 * text and hands it to the single ImInputListener. The keyboard and the panel are shown and hidden
 * in step, and delayed posts ask the listener to resize after either changes. Photo and video
 * managers are bound to the hosting AbsActivity and can be dropped or rebuilt through
 * setNeedPhoto.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.R;
import com.calsavex.children.adapter.chat.ImInputViewMenuPagerAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.ImButton;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.listener.LimitTextWatcher;
import com.obtazo.library.manager.AudioRecordManager;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.manager.VideoManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.MyLinearLayout;
import com.obtazo.library.widget.PointLay;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入框
 */
public final class ImInputView extends LinearLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnTouchListener, ViewPager.OnPageChangeListener, Runnable,
		TextView.OnEditorActionListener, AbsListView.OnScrollListener,
		View.OnKeyListener, View.OnFocusChangeListener {

	private EditText editText;
	private TextView btn_send;
	private View btn_menu_add;
	private ViewPager viewPager;
	private View expressionLay;
	/**
	 * Keyed by each view's hashCode and filled by addClickOutsideViews; a click on any of these
	 * views reaches the last branch of onClick.
	 */
	private SparseArray<View> outsideViews;
	/**
	 * Built with this view as its argument; onClick compares the pager's adapter with this
	 * instance to tell whether the menu panel is open.
	 */
	private final ImInputViewMenuPagerAdapter menuAdapter = new ImInputViewMenuPagerAdapter(
			this);
	private InputMethodManager imm;
	private MyLinearLayout inputLay;
	private ImInputListener imInputListener;
	/**
	 * Starts at 100; setAllViewHidden stores the input layout's height here and setAllViewShow
	 * resets any positive value to zero.
	 */
	private int oldh;
	private boolean needListView;
	/**
	 * Kept so setMaxLength can remove the previous watcher before adding a new one, leaving one
	 * limit watcher attached.
	 */
	private TextWatcher limitTextWatch;
	private View view_line;
	private View view_line2;
	private boolean isComment;
	private AudioRecordManager recordManager;
	private OnGetAudioListener onGetAudioListener;
	private TimerTask timerTask_1;
	private final Timer timer1 = new Timer();
	private final Timer timer2 = new Timer();
	private final int RECORD_MAX_TIME = 60;
	private TimerTask timerTask_2;
	private ViewGroup voice_prompt;
	private ClipDrawable drawable;
	private PointLay pointLay;
	private int maxLength = 200;

	private PhotoManager.OnGetPhotoListener onGetPhotoListener;

	/**
	 * Stores the listener so managers built later by initManagers receive it, and forwards it at
	 * once to a manager that already exists.
	 */
	public void setOnGetVideoListener(
			VideoManager.OnGetVideoListener onGetVideoListener) {
		this.onGetVideoListener = onGetVideoListener;
		if (videoManager != null) {
			videoManager.setOnGetVideoListener(onGetVideoListener);
		}
	}

	public void setOnPhotoListener(OnPhotoListener onPhotoListener) {
		this.onPhotoListener = onPhotoListener;
	}

	public void setOnVideoListener(OnVideoListener onVideoListener) {
		this.onVideoListener = onVideoListener;
	}

	private VideoManager.OnGetVideoListener onGetVideoListener;
	private VideoManager videoManager;
	private boolean keepInputOpen = true; // 默认为true 表发出后不关闭键盘
	private boolean needPhoto = true;
	private boolean needVoice = false;
	private OnPhotoListener onPhotoListener;
	private OnVideoListener onVideoListener;

	/**
	 * Field initialisers such as needPhoto = true and maxLength = 200 have already run here, so
	 * init sees those defaults; the input method service comes from the application instance, not
	 * this view's context.
	 */
	public ImInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imm = (InputMethodManager) MApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		oldh = 100;
		needListView = true;
		isComment = false;
		init();
	}

	public ImInputView(Context context) {
		super(context);
		imm = (InputMethodManager) MApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		oldh = 100;
		needListView = true;
		isComment = false;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// 设置类似于listview的上下模式
		setOrientation(VERTICAL);
		// 加载自定义布局
		LayoutInflater.from(getContext()).inflate(R.layout.child_view_input,
				this, true);

		// The edit text uses the framework id android.R.id.edit, which onClick matches to detect
		// taps on the text box.
		editText = (EditText) findViewById(android.R.id.edit);
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_menu_add = findViewById(R.id.btn_menu_add);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		expressionLay = findViewById(R.id.expressionLay);
		pointLay = (PointLay) findViewById(R.id.pointLay);
		inputLay = (MyLinearLayout) findViewById(R.id.inputLay);
		view_line = findViewById(R.id.view_line);
		view_line2 = findViewById(R.id.view_line2);

		// Menu page height is the pager's layout height minus its vertical padding, e.g. 200 - 10
		// - 10 = 180; this takes the layout to give the pager a fixed pixel height.
		int h = viewPager.getLayoutParams().height - viewPager.getPaddingTop()
				- viewPager.getPaddingBottom();
		menuAdapter.setHeight(h);

		// needPhoto still holds its default true during construction, so both managers are created
		// here.
		if (needPhoto) {
			initManagers();
		}

		initListeners();

	}

	private void initListeners() {
		btn_send.setOnClickListener(this);
		btn_menu_add.setOnClickListener(this);
		editText.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		// Must run after btn_send and btn_menu_add are found, because the watcher it installs
		// toggles those two buttons.
		setMaxLength(maxLength);
		editText.setOnKeyListener(this);
		editText.setOnEditorActionListener(this);
		editText.setOnFocusChangeListener(this);
	}

	/**
	 * 添加到点击列表
	 * 
	 * @param v
	 */
	public void addClickOutsideViews(View v) {
		if (outsideViews == null) {
			outsideViews = new SparseArray<View>();
		}
		// A view whose hashCode is already a key is skipped, so registering the same view twice
		// neither adds it again nor resets its click listener.
		View i = outsideViews.get(v.hashCode());
		if (i == null) {
			outsideViews.put(v.hashCode(), v);
			v.setOnClickListener(this);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reports the remaining text length on key-up of delete; returning false lets the edit
		// text still perform the deletion.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				if (imInputListener != null) {
					imInputListener.onDelete(editText.getText().length());
				}
			}
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action submits and consumes the event; other actions return false and get
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			submit();
			return true;
		}
		return false;
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_menu_add) {
			// An attached menu adapter means the panel is open, so it is detached, hidden and the
			// keyboard shown; otherwise the keyboard is hidden, the menu attached, the dot count
			// set, and the panel shown after a delay.
			if (viewPager.getAdapter() == menuAdapter) {
				viewPager.setAdapter(null);
				hideExpressionLay();
				showInputMethod();
			} else {
				hideInputMethod();
				viewPager.setAdapter(menuAdapter);
				pointLay.setCount(menuAdapter.getCount());
				showExpressionLay();
			}
		} else if (id == R.id.btn_send) {
			submit();
		} else if (id == android.R.id.edit) {
			hideExpressionLay();
			adapterToBottom();
			if (imInputListener != null) {
				imInputListener.onEditTextClick();
			}
		} else {
			hideInputMethod();
			closeFace();
			hideExpressionLay();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Adapter items are ImButton models; album always opens picture selection, while photo and
		// video go to their listener when one is set. All three need the managers, which exist
		// only while needPhoto is true.
		ImButton model = (ImButton) parent.getAdapter().getItem(position);
		switch (model.type) {
		case album:
			photoManager.selectPicture();
			break;
		case photo:
			if (onPhotoListener == null) {
				photoManager.selectPicture();
			} else {
				onPhotoListener.onStartPhoto(photoManager);
			}
			break;
		case video:
			if (onVideoListener == null) {
				videoManager.getCameraVideo();
			} else {
				onVideoListener.OnStartVideo(videoManager);
			}
			break;
		}

	};

	public void showExpressionLay() {
		// Runs 200 ms later and acts only if the panel is still GONE, so several quick calls show
		// it and scroll once.
		Runnable task = new Runnable() {

			@Override
			public void run() {
				if (expressionLay.getVisibility() == GONE) {
					expressionLay.setVisibility(VISIBLE);
					adapterToBottom();
				}
			}
		};
		MainHandlerUtil.postDelayed(task, 200);
	}

	/**
	 * Returns true only when the panel really went from VISIBLE to GONE; an INVISIBLE panel is
	 * left as it is and reports false.
	 */
	public boolean hideExpressionLay() {
		if (expressionLay.getVisibility() == GONE) {
			return false;
		} else if (expressionLay.getVisibility() == VISIBLE) {
			expressionLay.setVisibility(GONE);
			return true;
		}
		return false;
	}

	private void submit() {
		if (imInputListener != null) {
			// Trimmed text is sent, so whitespace-only input is dropped; with no listener set
			// nothing is sent and the text stays.
			String content = editText.getText().toString().trim();
			if (!content.isEmpty()) {
				imInputListener.onSubmit(content);
				// In comment mode the text is left in the box after sending.
				if (!isComment) {
					hideInputMethodAndClearContent();
				}
			}
		}
	}

	/**
	 * 隐藏键盘也清理内容
	 * 
	 */
	public void hideInputMethodAndClearContent() {
		// 清空内容
		editText.setText(null);
		// keepInputOpen defaults to true, so the keyboard normally stays up after the text is
		// cleared.
		if (!keepInputOpen) {
			// 隐藏键盘
			hideInputMethod();
		}
	}

	/**
	 * 滚到底部
	 * 
	 */
	public void adapterToBottom() {
		if (imInputListener != null) {
			// Posts this view's own run method 200 ms later, which calls onSizeChanged; run checks
			// the listener again in case it was cleared meanwhile.
			this.postDelayed(this, 200);
		}
	}

	@Override
	public void run() {
		if (imInputListener != null) {
			imInputListener.onSizeChanged();
		}
	}

	/**
	 * 隐藏键盘
	 */
	public boolean closeFace() {
		if (hideInputMethod()) {
			return true;
		}
		return false;
	}

	/**
	 * 显示键盘
	 */
	public boolean showInputMethod() {
		// Refuses while the panel is visible; onClick hides the panel synchronously just before
		// calling this, so the check passes there. The listener is told the keyboard opened
		// whatever showSoftInput returns.
		if (expressionLay.getVisibility() != VISIBLE) {
			boolean open = imm.showSoftInput(editText,
					InputMethodManager.SHOW_IMPLICIT);
			if (imInputListener != null) {
				imInputListener.onIntputMethodOpen();
			}
			return open;
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	public boolean hideInputMethod() {
		// The result is whatever the input method manager reports for the hide request.
		return imm.hideSoftInputFromWindow(editText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int i) {
		// Keeps the page dots on the page the pager now shows.
		pointLay.setCurrentIndex(i);
	}

	public void setOnSubmitListener(ImInputListener inputListener) {
		// The one listener set here receives every ImInputListener callback, not only submits.
		this.imInputListener = inputListener;
	}

	public void setOnGetAudioListener(OnGetAudioListener onGetAudioListener) {
		this.onGetAudioListener = onGetAudioListener;
	}

	public void setOnGetPhotoListener(
			PhotoManager.OnGetPhotoListener onGetPhotoListener) {
		this.onGetPhotoListener = onGetPhotoListener;
		if (photoManager != null) {
			photoManager.setOnGetPhotoListener(onGetPhotoListener);
		}
	}

	private PhotoManager photoManager;

	/**
	 * The photo result hooks only close the panel; the returned intents are not read here.
	 */
	public void album_picture_finish(Intent data) {
		hideExpressionLay();
	}

	public void cut_picture_finish(Intent intent) {
		hideExpressionLay();
	}

	public void take_picture_finish(Intent intent) {
		hideExpressionLay();
	}

	public void get_video_finish(Intent intent) {
		// Needs videoManager, so this must not be called after setNeedPhoto(false) has dropped it.
		videoManager.get_video_finish(intent);
		hideExpressionLay();
	}

	public void setNeedPhoto(boolean needPhoto) {
		// Acts only when the value changes; disabling hides "+", detaches both manager listeners
		// and drops the managers, while enabling rebuilds them with the stored listeners.
		if (this.needPhoto != needPhoto) {
			this.needPhoto = needPhoto;
			if (needPhoto == false) {
				this.btn_menu_add.setVisibility(View.GONE);
				if (photoManager != null) {
					photoManager.setOnGetPhotoListener(null);
					photoManager = null;
				}
				if (videoManager != null) {
					videoManager.setOnGetVideoListener(null);
					videoManager = null;
				}
			} else {
				this.btn_menu_add.setVisibility(View.VISIBLE);
				initManagers();
			}
		}
	}

	public void setNeedExpression(boolean needExpression) {

	}

	public void setNeedVoice(boolean needVoice) {
		this.needVoice = needVoice;
		// Turning voice mode off shows the send button again; turning it on hides it.
		if (needVoice == false) {
			btn_send.setVisibility(VISIBLE);
		} else {
			btn_send.setVisibility(GONE);
			initVoice_prompt();
		}
	}

	private void initVoice_prompt() {
	}

	public void setHint(CharSequence text) {
		editText.setHint(text);
	}

	public void setKeepInputOpen(boolean keepInputOpen) {
		this.keepInputOpen = keepInputOpen;
	}

	public void setAllViewHidden() {
		oldh = inputLay.getHeight();
	}

	public void setAllViewShow() {
		if (oldh > 0)
			oldh = 0;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The panel closes whenever the edit text gains focus, so panel and keyboard are not shown
		// together.
		if (hasFocus) {
			hideExpressionLay();
		}
	}

	/**
	 * Callbacks go to the single listener given to setOnSubmitListener.
	 */
	public static interface ImInputListener {
		/**
		 * 编辑框点击（HandlerClickOutside）
		 * 
		 * void
		 * 
		 */
		void onEditTextClick();

		/**
		 * 输入法打开
		 * 
		 * void
		 * 
		 */
		void onIntputMethodOpen();

		/**
		 * 语音输入开始
		 * 
		 * void
		 * 
		 */
		void onTouchVoiceRecord();

		/**
		 * 输入框大小改变
		 * 
		 * void
		 * 
		 */
		void onSizeChanged();

		/**
		 * 删除字符
		 * 
		 * @param length
		 *            输入值
		 */
		void onDelete(int length);

		/**
		 * 提交输入
		 * 
		 * @param content
		 *            内容
		 */
		void onSubmit(String content);

	}

	public void initManagers() {
		if (photoManager == null) {
			// The context is cast to AbsActivity, so this view must sit in such an activity or the
			// cast throws; each manager is built only when missing, so repeat calls are harmless.
			photoManager = new PhotoManager((AbsActivity) getContext());
			photoManager.setOnGetPhotoListener(onGetPhotoListener);
		}
		if (videoManager == null) {
			videoManager = new VideoManager((AbsActivity) getContext());
			videoManager.setOnGetVideoListener(onGetVideoListener);
		}
	}

	public static interface OnGetAudioListener {
		/**
		 * 获取音频
		 * 
		 * @param file
		 * @param duration
		 */
		void onGetAudio(File file, int duration);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 开始拖动
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			hideInputMethod();
			closeFace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches are never consumed here.
		return false;
	}

	public void closeAll() {
		hideInputMethod();
	}

	public void setSize(int height) {
		// Needs layout params to exist, i.e. the view already placed in a parent.
		getLayoutParams().height = height;
		requestLayout();
	}

	public void removeExtraMenu() {
		ImInputViewMenuPagerAdapter adapter = this.menuAdapter;
	}

	public void addExtraMenu() {
		ImInputViewMenuPagerAdapter adapter = this.menuAdapter;
	}

	public void setIsComment(boolean isComment) {
		this.isComment = isComment;
	}

	/**
	 * 视频获取监听
	 * 
	 */
	public static interface OnVideoListener {
		void OnStartVideo(VideoManager videoManager);
	}

	/**
	 * 图片获取监听
	 * 
	 */
	public static interface OnPhotoListener {
		void onStartPhoto(PhotoManager photoManager);
	}

	/**
	 * 设置输入框背景颜色
	 * 
	 * @param color
	 */
	public void setInputLayBackgroundColor(int color) {
		inputLay.setBackgroundColor(color);
	}

	/**
	 * 设置1像素线颜色
	 * 
	 * @param color
	 */
	public void setLineBackgroundColor(int color) {
		view_line.setBackgroundColor(color);
		view_line2.setBackgroundColor(color);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (limitTextWatch != null) {
			editText.removeTextChangedListener(limitTextWatch);
		}
		// The base watcher's afterTextChanged runs first, then the buttons switch: trimmed-empty
		// text like "  " hides send and shows "+" when needPhoto is set, and any visible character
		// hides "+" and shows send.
		limitTextWatch = new LimitTextWatcher(maxLength) {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				String trim = s.toString().trim();
				if (trim.isEmpty()) {
					btn_send.setVisibility(View.GONE);
					btn_menu_add.setVisibility(needPhoto ? View.VISIBLE : View.GONE);
				} else {
					btn_menu_add.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}

			};
		};
		editText.addTextChangedListener(limitTextWatch);
	}
}
