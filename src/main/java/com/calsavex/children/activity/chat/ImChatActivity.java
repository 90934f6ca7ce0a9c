/*
 * Shows one chat conversation, chosen by the serialized ChongChatMessage in the "message" extra,
 * and lets the user send text and photos. History is read from local storage in pages of 20 on a
 * background thread, sorted by sent time and handed to the list on the UI thread; pulling at the
 * top loads the next page. Outgoing messages are stamped here and passed to ChildRongService,
 * while a broadcast receiver adds incoming and sent messages and updates send status. Photos are
 * uploaded first and sent once a URL returns, and closing marks the conversation read in storage.
 */
package com.calsavex.children.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;

import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.ImgMessage;
import com.chong.message.TxtMessage;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.chat.ImChatAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.WSChildClassUploadManager;
import com.calsavex.children.manager.message.ImBroadcastAction;
import com.calsavex.children.model.User;
import com.calsavex.children.service.ChildRongService;
import com.calsavex.children.utils.MessageUtils;
import com.calsavex.children.view.ImInputView;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.TopLoadMoreOverScrollListView;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/** 聊天界面
 * @ClassName ImChatActivity
 * @PackageName com.calsavex.children.activity.chat
 */
public class ImChatActivity extends ChildrenBaseActivity implements OnLoadMoreListener, ImInputView.ImInputListener, PhotoManager.OnGetPhotoListener, WSChildClassUploadManager.onGetUploadUrlListener{
	
	/**
	 * Created lazily on the first picked photo, with this activity as its URL callback.
	 */
	private WSChildClassUploadManager uploadManager;
	private static final int PAGE_COUNT = 20;
	private TopLoadMoreOverScrollListView listView;
	private ImInputView imInputView;
	private ImChatAdapter mAdapter;
	
	/**
	 * The other side of the conversation: the sender for a received message, otherwise the
	 * message's target.
	 */
	private String mTargetId;
	private User mUser,mToUser;
	
	
	private  final NewMessageReceiver receiver = new NewMessageReceiver();
	
	private ChongChatMessage mChatMessage;
	/**
	 * Pairs the send broadcast with the send-result broadcast by message id; whichever arrives
	 * first waits here, and the second takes its data and removes the entry, so either order
	 * works.
	 */
	private final HashMap<String,ChongChatMessage>  tempList = new HashMap<String, ChongChatMessage>();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_activity_chat);
		initView();
		initListener();
		// The adapter is created after this call, but loadMessages only touches it from a runnable
		// posted to the UI thread, which runs after onCreate returns.
		onNewIntent(getIntent());
		
		mAdapter = new ImChatAdapter(new ArrayList<ChongChatMessage>());
		listView.setAdapter(mAdapter);
		
		// On API 33 and later the receiver must be registered as not exported, so only broadcasts
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, ImBroadcastAction.getImChatFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, ImBroadcastAction.getImChatFilter());
		}
	};
	
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		mUser = Constants.getUser();
		mChatMessage = (ChongChatMessage) intent.getSerializableExtra("message");
		if(mChatMessage == null){
			setHasFinishAnimation(true);
			finish();
			return;
		}
		// Continues only with a logged-in user, and not for a private message whose sender is the
		// current user unless its direction is SEND; every other case closes the activity.
		if(mUser != null && !(mChatMessage.getConversationType() == Conversation.ConversationType.PRIVATE && mUser.playerId.equals(mChatMessage.getFromUserId()) && mChatMessage.getDirection() != Message.MessageDirection.SEND)){
			mTargetId = mChatMessage.getDirection() == Message.MessageDirection.RECEIVE?mChatMessage.getFromUserId():mChatMessage.getTargetId();
			mToUser =  User.getUserFromChatMessage(mChatMessage);
			
			switch (mChatMessage.getConversationType()) {
			case PRIVATE:
				setTitle(mToUser.nickName);
				break;
			// System conversations take the title from the sender info when it parses, else a
			// fixed official-news title, and hide the input so they cannot be replied to.
			case SYSTEM:
				if(mChatMessage.getMessageContent() != null) {
					ChongBaseMessage.SendUserInfo info = mChatMessage.getMessageContent().formatUserInfo(mChatMessage.getMessageContent().getSendUserInfo());
					if(info != null) {
						setTitle(info.getName());
					} else {
						setTitle(Util.getString(R.string.official_news));
					}
				} else {
					setTitle(Util.getString(R.string.official_news));
				}
				imInputView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Start 0 makes loadMessages replace the list and scroll to the newest message.
			loadMessages(0, PAGE_COUNT);
		} else {
			setHasFinishAnimation(true);
			finish();
		}
		
	};
	
	private void initView() {
		listView = (TopLoadMoreOverScrollListView) findViewById(android.R.id.list);
		imInputView = (ImInputView) findViewById(R.id.face_input);
	};
	
	private void initListener() {
		imInputView.addClickOutsideViews(listView);
		imInputView.setOnSubmitListener(this);
		imInputView.setOnGetPhotoListener(this);
		listView.setOnLoadMoreListener(this);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		float y = e.getY();
		// A tap whose y falls inside the list's bounds collapses the keyboard and panels.
		if(y>listView.getTop() && y< listView.getBottom()) {
			imInputView.closeAll();
		}
		return super.onSingleTapUp(e);
	}

	@Override
	public void onIntputMethodOpen() {
		listViewScrollToBottom(true);
	}

	@Override
	public void onSizeChanged() {
		listViewScrollToBottom(true);
	}

	@Override
	public void onSubmit(String text) {
		if(text != null && text.length() >0){
			ChongChatMessage message = new ChongChatMessage();
			TxtMessage content = new TxtMessage(text);
			message.setMessageContent(content);
			sendMessage(message);
		}else{
			ToastUtil.showErrorToast(Util.getString(R.string.not_empty));
		}
	}
	
	public void sendMessage(ChongChatMessage message) {
		// A random UUID is assigned when absent, because the receiver matches the send and
		// send-result broadcasts by this id.
		if(TextUtils.isEmpty(message.getMessageId())) {
			message.setMessageId(UUID.randomUUID().toString());
		}
		
		message.setConversationType(mChatMessage.getConversationType());
		message.setSentTime(System.currentTimeMillis());
		message.setFromUserId(Constants.getUser().playerId);
		message.setMessageStatus(Message.SentStatus.SENDING);
		message.setTargetId(mTargetId);
		message.setDirection(Message.MessageDirection.SEND);
		sendToRongService(message);
	}

	@Override
	public void onDelete(int n) {
		
	}

	@Override
	public void onTouchVoiceRecord() {
		
	}

	@Override
	public void onEditTextClick() {
		
	}
	
	/**
	 * Size of the most recently picked photo, stored in onGetPhoto and read when the upload
	 * callback builds the image message.
	 */
	private int mImgWidth, mImgHeight;
	@Override
	public void onGetUploadUrl(List<String> urlList, String failList) {
		if(urlList != null && urlList.size() > 0) {
			// Only the first returned URL is sent, since onGetPhoto uploads a single file.
			String url = urlList.get(0);
			ImgMessage content =  new ImgMessage(null,url,mImgWidth,mImgHeight);
			ChongChatMessage message = new ChongChatMessage();
			message.setMessageContent(content);
			sendMessage(message);
		}
	}

	private void sendToRongService(ChongChatMessage message) {
		Intent intent = new Intent(this,ChildRongService.class);
		intent.putExtra("type", ChildRongService.ServiceType.sendMessage);
		// The peer user and the message travel as intent extras; the service is told what to do
		// through the "type" extra.
		intent.putExtra("toPlayer", mToUser);
		intent.putExtra("message", message);
		startService(intent);
	}
	
	@Override
	public void onGetPhoto(File file, int photoWidth, int photoHeight) {
		if(file != null && file.exists()) {
			if(uploadManager == null) {
				uploadManager = new WSChildClassUploadManager(this);
			}
			mImgWidth = photoWidth;
			mImgHeight = photoHeight;
			ArrayList<String> filePathList = new ArrayList<String>();
			filePathList.add(file.getPath());
			String fileNames = "";
			// Builds the extension list the upload expects: "/x/pic.jpg" gives "#jpg", and the
			// leading '#' is then stripped to "jpg"; two files would give "jpg#png". A path with
			// no '.' contributes the whole path, since lastIndexOf returns -1.
			for(int i = 0; i < filePathList.size(); i++) {//图片名称为"."后缀名,以"#"分割
				String path = filePathList.get(i);
				fileNames += ("#"+path.substring(path.lastIndexOf(".")+1));
			}
			if(fileNames.length() > 1) fileNames = fileNames.substring(1);
			uploadManager.uploadFile(filePathList, fileNames);
		}
	}
	
	@Override
	public void onGetTokenFail() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onLoadMore(LoadMoreable loadMoreable) {
		// The offset is the number of messages already shown, so each call asks storage for the
		// next 20 beyond them.
		loadMessages(mAdapter.getSize(), PAGE_COUNT);
	}
	
	private void loadMessages(final int start,final int count) {

		new Thread() {
			public void run() {
				
				// Storage is read at background priority so the UI thread keeps priority.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				
				mUser = Constants.getUser();
				if(mUser == null){
					setHasFinishAnimation(true);
					finish();
					return;
				}
				
				final List<ChongChatMessage> list = MessageUtils.getChatMessageStorage(mUser).readMessagesByIndexReversed(start, count, mChatMessage.getParticipantId(), mChatMessage.getConversationType());
				if (list == null) {
					return;
				}
				// Rows are kept in ascending sent time, oldest at the top.
				Collections.sort(list, new Comparator<ChongChatMessage>() {
				@Override
				public int compare(ChongChatMessage lhs, ChongChatMessage rhs) {
					return Long.compare(lhs.getSentTime(), rhs.getSentTime());
				}});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(!ImChatActivity.this.isFinishing()) {
							int size = list.size();
							if(start == 0) {
								mAdapter.setList(list);
							} else {
								if(size > 0) {
									// Older pages go in front of the current rows.
									mAdapter.getList().addAll(0, list);
									mAdapter.notifyDataSetChanged();
								}
							}
							if(start == 0) {
								listViewScrollToBottom(true);
							} else {
								// Keeps the row that was at the top in place: with 1 header and 20
								// new rows, position 21 is selected.
								listView.setSelection(listView.getHeaderViewsCount() + size);
							}
							// An empty page turns off further load-more requests.
							listView.setHasMore(size > 0);
							listView.loadMoreComplete();
						}
					}
				});
			}
		}.start();
	}
	
	/**
	 * Dispatches on the broadcast action; messages for other conversations are ignored by
	 * comparing participant ids.
	 */
	private final class NewMessageReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action_receiver_new_message")){//收到消息
				ChongChatMessage msg = (ChongChatMessage) intent.getSerializableExtra("message");
				if(mChatMessage.getParticipantId().equals(msg.getParticipantId())){
					addMessage(msg);
				}
			}else if(action.equals("action_send_message")){//发送消息
				ChongChatMessage msg = (ChongChatMessage) intent.getSerializableExtra("message");
				if(mChatMessage.getParticipantId().equals(msg.getParticipantId())){
					// The display time is reset to now before the message is inserted in sent-time
					// order.
					msg.setSentTime(System.currentTimeMillis());
					
					ChongChatMessage temp = tempList.get(msg.getMessageId());
					if(temp != null){
						msg.setMessageStatus(temp.getMessageStatus());
						tempList.remove(msg.getMessageId());
					}else{
						tempList.put(msg.getMessageId(), msg);
					}
					addMessage(msg);
				}
			}else if(action.equals("action_send_message_result")){//发送消息结果
				ChongChatMessage msg = (ChongChatMessage) intent.getSerializableExtra("message");
				
				ChongChatMessage temp = tempList.get(msg.getMessageId());
				if(temp == null){
					tempList.put(msg.getMessageId(), msg);
				}else{
					// temp is the object already in the adapter list, so changing its status and
					// notifying updates the shown row.
					temp.setMessageStatus(msg.getMessageStatus());
					mAdapter.notifyDataSetChanged();
					// Scrolls only when the user is within the last three rows, so reading older
					// history is not interrupted.
					if(listView.getLastVisiblePosition() >= listView.getCount()-3) {
						listViewScrollToBottom(true);
					}
					tempList.remove(msg.getMessageId());
				}
			}else if(action.equals("action_user_logout")){
				ToastUtil.showErrorToast(intent.getStringExtra("message"));
				// The error toast shows first and relogin follows 3 seconds later.
				MainHandlerUtil.postDelayed(new Runnable() {
					@Override
					public void run() {

						MApplication.getInstance().relogin(ImChatActivity.this);
					}
				}, 3000);
			}
		}
	}
	
	/**
	 * With forced false it scrolls only when the list is idle; every call here passes true.
	 */
	private void listViewScrollToBottom(boolean forced) {
		if(listView != null && (forced || listView.getScrollState() == OnScrollListener.SCROLL_STATE_IDLE)) {
			int position = listView.getHeaderViewsCount() + 1;
			// Unlocks image loading from one row above the first visible row to the end, e.g.
			// first visible 10 with 1 header gives 8.
			position = listView.getFirstVisiblePosition() - position;
			mAdapter.unlockloadingImageThread(position,Integer.MAX_VALUE);
			listView.stopFling();
			listView.setSelection(mAdapter.getCount()-1);
		}
	}
	
	private void addMessage(ChongChatMessage message){
		List<ChongChatMessage> list = mAdapter.getList();
		// Drops the first, oldest entry once the list holds more than 500, then adds and re-sorts
		// so the new message lands by sent time.
		if(list.size()>500){//最多显示500条
			list.remove(0);
		}
		list.add(message);
		Collections.sort(list, new Comparator<ChongChatMessage>() {
		@Override
		public int compare(ChongChatMessage lhs, ChongChatMessage rhs) {
			return Long.compare(lhs.getSentTime(), rhs.getSentTime());
		}});
		mAdapter.notifyDataSetChanged();
		
		//如果在列表最后3个单元格内
		if(listView.getLastVisiblePosition() >= listView.getCount()-3) {
			listViewScrollToBottom(true);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			unregisterReceiver(receiver);
	}



	/**
	 * Unread counts are cleared on a background thread so closing does not wait for storage.
	 */
	public void finish() {
		new Thread(){
			public void run() {
				updateUnreadMsgCount();
			}
			
		}.start();
		
		super.finish();
	};
	
	private void updateUnreadMsgCount(){
		// Runs only when the conversation still has unread messages; it zeroes the in-memory count
		// and marks every stored message of the conversation as read.
		if(mChatMessage != null && mChatMessage.getUnread_msg_count() > 0) {
			mChatMessage.setUnread_msg_count(0);
			MessageUtils.getChatMessageStorage(mUser).setAllUnreadMessagesToReadStatus(mChatMessage.getParticipantId(), mChatMessage.getConversationType());
		}
	}
}
