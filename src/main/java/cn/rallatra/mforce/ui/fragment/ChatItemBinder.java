package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtils;
import cn.rallatra.android.framework.util.StringUtils;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.IMManager;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.rallatra.mforce.utils.DateUtils;
import cn.rallatra.mforce.utils.ErrorHandler;
import cn.rallatra.mforce.utils.ImageUtils2;
import cn.rallatra.mforce.widget.common.bubble.MusicPlayerImageView;
import cn.rallatra.mforce.widget.common.imfooter.EmotionParser;
import cn.ixdevan.sxyf.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Fills a chat row (R.layout.chat_item_sent / chat_item_received) from its cursor row: the time
 * (when more than two minutes passed since the row before), the sender's avatar and name, the
 * content by kind (0 text, 1 attachment: image, voice or file, 2 location), the sending progress
 * and the failure mark.
 */
final class ChatItemBinder {

    void bind(ChatFragment fragment, View view, Cursor cursor, View.OnClickListener listener, String clientId) {
        Context context = view.getContext();
        long time = ChatCursors.getTime(cursor);
        int position = cursor.getPosition();
        boolean showTime = !cursor.moveToPrevious() || (time - ChatCursors.getTime(cursor)) / 60000L > 2L;
        cursor.moveToPosition(position);
        TextView timeView = (TextView) view.findViewById(R.id.txt_sendtime);
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        timeView.setText(DateUtils.formatTime(context, time));

        String[] sender = fragment.getContactInfo(cursor, cursor.getInt(3), fragment.isSpecialChat);
        ImageView head = (ImageView) view.findViewById(R.id.image_userhead);
        ImageUtils2.loadImage(head, sender[3] != null ? sender[3] : "");
        head.setOnClickListener(listener);
        TextView name = (TextView) view.findViewById(R.id.txt_username);
        if (name != null) {
            boolean other = !StringUtils.isEqual(cursor.getString(2), clientId) && !fragment.isSpecialChat;
            name.setVisibility(other && !StringUtils.isEmpty(sender[1]) ? View.VISIBLE : View.GONE);
            name.setText(sender[1]);
        }

        view.findViewById(R.id.linear_chatcontent).setOnClickListener(listener);
        TextView text = (TextView) view.findViewById(R.id.txt_chatcontent);
        ImageView image = (ImageView) view.findViewById(R.id.image_chatcontent);
        MusicPlayerImageView voice = (MusicPlayerImageView) view.findViewById(R.id.image_voice);
        text.setVisibility(View.VISIBLE);
        image.setVisibility(View.GONE);
        voice.setVisibility(View.GONE);
        String content = cursor.getString(5);
        int kind = cursor.getInt(4);
        int attachType = ChatCursors.getAttachmentType(cursor);
        String localPath = ChatCursors.getLocalPath(cursor);
        if (kind == 1 && attachType == 0) {
            text.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            ImageUtils2.loadImage(image, FileUtils.exists(localPath) ? ImageUtils2.toFileUri(localPath)
                    : ImageUtils2.toThumbUrl(ChatCursors.getRemoteUrl(cursor)));
        } else if (kind == 1 && attachType == 1) {
            voice.setVisibility(View.VISIBLE);
            voice.setTag(localPath);
            voice.setOnClickListener(fragment.clickListener);
            text.setText(context.getString(R.string.chat_voice_length, ChatCursors.getFileSize(cursor)));
        } else if (kind == 1) {
            text.setText(context.getString(R.string.chat_file, ChatCursors.getFileName(cursor),
                    ErrorHandler.formatFileSize(ChatCursors.getFileSize(cursor))));
        } else if (kind == 2) {
            String[] location = IMManager.parseLocation(content);
            text.setText(location.length == 3 ? location[2] : "");
        } else {
            text.setText(content != null ? EmotionParser.getInstance(context).parse(content) : "");
        }

        // own messages show their sending, received attachments their failed download
        boolean own = cursor.getInt(3) == 0;
        int status = ChatCursors.getStatus(cursor);
        View fail = view.findViewById(R.id.image_chatsend_fail);
        fail.setVisibility(own ? (status == 5 ? View.VISIBLE : View.GONE)
                : (kind == 1 && ChatCursors.getAttachmentStatus(cursor) == -1 ? View.VISIBLE : View.GONE));
        fail.setOnClickListener(listener);
        ProgressBarView progress = (ProgressBarView) view.findViewById(R.id.progress_chatsend);
        if (progress != null) {
            boolean sending = own && (status == 2 || status == 3);
            progress.setVisibility(sending ? View.VISIBLE : View.GONE);
            if (sending && kind == 1) {
                progress.setTaskId(String.valueOf(ChatCursors.getAttachmentId(cursor)));
                MForceApp.addProgressListener(progress);
                if (fragment.progressBarViews == null) {
                    fragment.progressBarViews = new ArrayList<WeakReference<ProgressBarView>>();
                }
                fragment.progressBarViews.add(new WeakReference<ProgressBarView>(progress));
            }
        }
    }
}
