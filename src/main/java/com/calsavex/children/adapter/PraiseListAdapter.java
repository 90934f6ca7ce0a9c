/*
 * Renders a list of praise chat messages, reusing row views through a holder stored in each view's
 * tag. Only image-text messages are filled in: the sender's avatar if sender info parses, the
 * image, the content text and the sent time. Tapping the image parses the body's URL. If that URL
 * has both redirectId and redirectType query parameters, it opens PersonDynamicActivity with them
 * and the message's target id. Other message types leave the row's views and image listener as a
 * previous bind left them.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chong.message.BaseBody;
import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.ImgTextMessage;
import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DateUtil;
import com.obtazo.library.widget.RoundImageView;

/**
 * 赞列表
 */
public class PraiseListAdapter extends AbsAdapter<ChongChatMessage> {
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle. Its holder is stored in the
        // tag so later calls can skip findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.layout_praise_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ChongChatMessage msg = getItem(position);
        ChongBaseMessage message = msg.getMessageContent();
        if (message instanceof ImgTextMessage) {
            // When the parsed body is null, no fields are filled, but the click listener below is
            // still attached and does nothing.
            final BaseBody base = message.formatBody(message.getBody());
            if (base != null) {
                // Assumes an image-text message always parses to an ImgTextBody.
                ImgTextMessage.ImgTextBody imgTextBody = (ImgTextMessage.ImgTextBody) base;
                ChongBaseMessage.SendUserInfo userinfo = message.formatUserInfo(message.getSendUserInfo());
                if (userinfo != null) {
                    // The avatar loads only when sender info parses; the default drawable is the
                    // placeholder.
                    loadImage(holder.ivHead, position, userinfo.getPortraitUri(), R.drawable.children_default);
                }
                loadImage(holder.ivImage, position, imgTextBody.getImageUri(), R.drawable.children_default);
                holder.tvTitle.setText(imgTextBody.getContent());
                // The sent time is formatted as chat-style detail text.
                holder.tvTime.setText(DateUtil.getChatTimeDetail(msg.getSentTime()));
            }
            // A fresh listener is set on every bind so it captures this row's body and message
            // rather than those of an earlier row.
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != base) {
                        Uri uri = Uri.parse(((ImgTextMessage.ImgTextBody) base).getUrl());

                        String intraId;
                        String type;

                        // For example, a URL ending in ?redirectId=7&redirectType=2 yields intraId
                        // "7" and type "2". If either parameter is missing or empty, the tap does
                        // nothing.
                        intraId = uri.getQueryParameter("redirectId");
                        type = uri.getQueryParameter("redirectType");

                        if (!TextUtils.isEmpty(intraId) && !TextUtils.isEmpty(type)) {
                            Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
                            intent.putExtra("INTRA_ID", intraId);
                            intent.putExtra("PARAM_TYPE", type);
                            // The message's target id is passed as the player id for the dynamic
                            // page.
                            intent.putExtra("PARAM_PLAYER_ID", msg.getTargetId());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Holds the row's four views, found once when the row is inflated.
     */
    private static class ViewHolder {
        public RoundImageView ivHead;
        public ImageView ivImage;
        public TextView tvTitle;
        public TextView tvTime;

        public ViewHolder(View rootView) {
            ivHead = (RoundImageView) rootView.findViewById(R.id.iv_head);
            ivImage = (ImageView) rootView.findViewById(R.id.iv_image);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvTime = (TextView) rootView.findViewById(R.id.tv_time);
        }
    }
}
