/*
 * Builds the rows of a chat conversation list. Each row shows an avatar, a name, a one-line
 * preview of the latest message, its time and an unread badge. getView reuses inflated rows
 * through a Holder kept in the view tag, and it picks where the avatar and name come from by
 * conversation type. It then fills in the preview, the time and the badge. getSubject is static
 * and public, so other code can build the same preview text without an adapter; it parses the
 * message body once and casts it to match the message content class.
 */
package com.calsavex.children.adapter.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chong.message.BaseBody;
import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.ImgMessage;
import com.chong.message.ImgTextMessage;
import com.chong.message.LBSMessage;
import com.chong.message.TxtMessage;
import com.chong.message.VideoMessage;
import com.chong.message.VoiceMessage;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.User;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DateUtil;
import com.obtazo.library.widget.RoundImageView;

public class ImChatListAdapter extends AbsAdapter<ChongChatMessage>
{

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // Only a newly inflated row runs findViewById. A recycled row already carries its Holder
        // as its tag.
        if (convertView == null)
        {
            convertView = View.inflate(parent.getContext(), R.layout.child_item_chat, null);
            holder = new Holder();
            holder.imgHead = (RoundImageView) convertView.findViewById(R.id.imgHead);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.tv_msg_num = (TextView) convertView.findViewById(R.id.tv_msg_num);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        final ChongChatMessage item = getItem(position);
        switch (item.getConversationType())
        {
            // Private chats take the avatar and nickname from the User built from the message. The
            // head image path goes through getLittleMediaUrl, and children_default is the fallback
            // drawable.
            case PRIVATE:
                final User user = User.getUserFromChatMessage(item);
                loadImage(holder.imgHead, position, FileUtils.getLittleMediaUrl(user.headImgPath), R.drawable.children_default);
                holder.txtName.setText(user.nickName);
                break;
            case SYSTEM:
                // A system message with display type 100 and subtype 1 gets a fixed icon and the
                // bang_bang_da name instead of sender info. The same pair makes getSubject show an
                // image-text body's content rather than its title.
                if (item.getMessageContent().getDisplayType() == 100 && item.getMessageContent().getDisplaySubType() == 1)
                {
                    loadImage(holder.imgHead, position, null, R.drawable.icon_bangbangda_xiaoxi);
                    holder.txtName.setText(Util.getString(R.string.bang_bang_da));
                }
                else
                {
                    ChongBaseMessage.SendUserInfo sendInfo = item.getMessageContent().formatUserInfo(item.getMessageContent().getSendUserInfo());
                    // The avatar and name are set only when the sender info parses to a non-null
                    // value.
                    if (sendInfo != null)
                    {
                        loadImage(holder.imgHead, position, sendInfo.getPortraitUri(), R.drawable.children_default);
                        holder.txtName.setText(sendInfo.getName());
                    }
                }
                break;
            default:
                ChongBaseMessage.SendUserInfo sendInfo1 = item.getMessageContent().formatUserInfo(item.getMessageContent().getSendUserInfo());
                if (sendInfo1 != null)
                {
                    loadImage(holder.imgHead, position, sendInfo1.getPortraitUri(), R.drawable.children_default);
                    holder.txtName.setText(sendInfo1.getName());
                }
                break;
        }

        holder.txtMessage.setText(getSubject(item));
        // A sent time of 0 is treated as no time. The text is cleared so a recycled row does not
        // keep another conversation's time.
        if (item.getSentTime() != 0)
        {
            holder.txtTime.setText(DateUtil.getChatTimeDetail(item.getSentTime()));
        }
        else
        {
            holder.txtTime.setText(null);
        }

        // The badge is hidden at zero and capped above 99: a count of 7 shows "7" and 150 shows
        // "99+".
        if (item.getUnread_msg_count() == 0)
        {
            holder.tv_msg_num.setVisibility(View.GONE);
        }
        else
        {
            holder.tv_msg_num.setVisibility(View.VISIBLE);
            if (item.getUnread_msg_count() > 99)
                holder.tv_msg_num.setText("99+");
            else
                holder.tv_msg_num.setText(item.getUnread_msg_count() + "");
        }
        return convertView;
    }

    /**
     * Caches the five child views of one row so rebinding skips view lookups.
     */
    private final class Holder
    {
        RoundImageView imgHead;
        TextView txtName;
        TextView txtMessage;
        TextView txtTime;
        TextView tv_msg_num;
    }

    /**
     * Returns an empty string when the body cannot be parsed or the content class is none of those
     * checked. Image and video messages return a bracketed label without reading the body.
     */
    public static String getSubject(ChongChatMessage message)
    {
        BaseBody baseBody = message.getMessageContent().formatBody(message.getMessageContent().getBody());
        if (message.getMessageContent() instanceof TxtMessage)
        {
            return baseBody != null ? ((TxtMessage.TextBody) baseBody).getContent() : "";
        }
        else if (message.getMessageContent() instanceof ImgMessage)
        {
            return "[" + Util.getString(R.string.picture) + "]";
        }
        else if (message.getMessageContent() instanceof VoiceMessage)
        {
            // A voice preview is the duration followed by the miao_yu_yan string, so a duration of
            // 5 gives "5" plus that text.
            return baseBody != null ? ((VoiceMessage.VoiceBody) baseBody).getDuration() + Util.getString(R.string.miao_yu_yan) : "";
        }
        else if (message.getMessageContent() instanceof VideoMessage)
        {
            return "[" + Util.getString(R.string.video) + "]";
        }
        else if (message.getMessageContent() instanceof LBSMessage)
        {
            return baseBody != null ? ((LBSMessage.LBSBody) baseBody).getContent() : "";
        }
        else if (message.getMessageContent() instanceof ImgTextMessage)
        {
            String txt = "";
            if (baseBody != null)
            {
                ImgTextMessage.ImgTextBody imgTextBody = (ImgTextMessage.ImgTextBody) baseBody;
                // For the 100/1 display pair the preview is the body content; any other image-text
                // message shows its title.
                if (message.getMessageContent().getDisplayType() == 100 && message.getMessageContent().getDisplaySubType() == 1)
                    txt = imgTextBody.getContent();
                else
                    txt = imgTextBody.getTitle();
            }
            return txt;
        }
        else
        {
            return "";
        }
    }
}
