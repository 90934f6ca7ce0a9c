package com.calsavex.children.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.chat.ImChatListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.message.ImBroadcastAction;
import com.calsavex.children.model.User;
import com.calsavex.children.utils.MessageUtils;
import com.chong.lib.storage.ChongMessageStorageAndroid;
import com.chong.message.ChongChatMessage;

import java.util.List;

/**
 * 消息列表：每个会话一行（最新一条消息、未读数），点击进入聊天
 */
public class ImChatListActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ImChatListAdapter mAdapter;
	private ChongChatMessage mNotifyMessage;	// 通知栏点进来的消息，列表读出后打开它的会话

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadConversations();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_chat_list);
		setTitle(Util.getString(R.string.message_list));
		listView = (ListView) findViewById(R.id.lv_chat_list);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		mAdapter = new ImChatListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		registerReceiver(receiver, ImBroadcastAction.getImChatListFilter());
		mNotifyMessage = (ChongChatMessage) getIntent().getSerializableExtra("message");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 通知栏点进来：列表读出后打开该会话
		mNotifyMessage = (ChongChatMessage) intent.getSerializableExtra("message");
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadConversations();
	}

	private void loadConversations() {
		final User user = Constants.getUser();
		if (user == null) {
			return;
		}
		new Thread() {
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				ChongMessageStorageAndroid storage = MessageUtils.getChatMessageStorage(user);
				if (storage == null) {
					return;
				}
				final List<ChongChatMessage> list = storage.getMessageCategoryGroupByType();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing() && list != null) {
							mAdapter.setList(list);
							for (ChongChatMessage item : list) {
								if (mNotifyMessage != null && mNotifyMessage.getParticipantId().equals(item.getParticipantId()) && mNotifyMessage.getConversationType() == item.getConversationType()) {
									mNotifyMessage = null;
									openChat(item);	// 列表里的会话带着未读数，关闭聊天时清掉
								}
							}
						}
					}
				});
			}
		}.start();
	}

	private void openChat(ChongChatMessage message) {
		if (message == null) {
			return;
		}
		Intent intent = new Intent(this, ImChatActivity.class);
		intent.putExtra("message", message);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openChat(mAdapter.getItem(position - listView.getHeaderViewsCount()));
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
