/*
 * Shows chat conversations from the Hyphenate SDK as a list. Each type 0 row gets a display name
 * read through SpUtils by conversation id, the last message digest with emoji spans, its time and
 * an unread badge. Type 1 inflates an empty-state layout. A tap requests camera and storage
 * permissions through Dexter and opens ChatActivity only when all of them are granted. A long
 * press shows a confirm dialog that deletes the conversation and then asks the listener to
 * refresh.
 */
package com.jalsatro.feihuaclient.adapter.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsatro.feihuaclient.R;
import com.jalsatro.feihuaclient.base.BaseRecyclerAdapter;
import com.jalsatro.feihuaclient.callback.FragmentLifecycle;
import com.jalsatro.feihuaclient.global.ItemViewHolder;
import com.jalsatro.feihuaclient.ui.activity.ChatActivity;
import com.jalsatro.feihuaclient.utils.CustomDialog;
import com.jalsatro.feihuaclient.utils.SpUtils;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.util.DateUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseRecyclerAdapter<EMConversation> {

    private Context context;
    /**
     * Told to refreshData after a conversation is deleted; if it is null, this adapter does not
     * refresh the list.
     */
    private FragmentLifecycle listener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(FragmentLifecycle listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;

        // Only view types 0 and 1 create a holder; any other value returns null.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messagelist_message, parent, false);
                holder = new MessageViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messagelist_empty, parent, false);
                holder = new ItemViewHolder(v);
                break;
                default:
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  MessageViewHolder) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            final EMConversation conversation = dataList.get(position);
            if (conversation != null) {
                // The conversation id is passed both as the key and as the last argument to
                // SpUtils.get, and the result is cast to String.
                String userName = (String) SpUtils.get(context, conversation.conversationId(), conversation.conversationId());
                messageViewHolder.nameView.setText(userName);
                // Rows are recycled, so both branches set all three message views. The
                // empty-conversation branch clears the texts and hides the badge so that values
                // from a previous row do not remain.
                if (conversation.getAllMsgCount() != 0) {
                    EMMessage lastMessage = conversation.getLastMessage();
                    // EaseSmileUtils turns the digest into text with emoji images, and SPANNABLE
                    // keeps those spans in the TextView.
                    messageViewHolder.latestMessageView.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(lastMessage, context)),
                            TextView.BufferType.SPANNABLE);
                    // The message time is wrapped in a Date, which takes milliseconds, before the
                    // SDK's timestamp formatter turns it into text.
                    messageViewHolder.lastTimeView.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
                    int unreadCount = conversation.getUnreadMsgCount();
                    if (unreadCount > 0) {
                        messageViewHolder.newMessageCountView.setVisibility(View.VISIBLE);
                        // The badge is capped: 7 unread shows "7", 150 shows "99+", and 0 hides
                        // the badge.
                        if (unreadCount > 99) {
                            messageViewHolder.newMessageCountView.setText("99+");
                        } else {
                            messageViewHolder.newMessageCountView.setText(unreadCount + "");
                        }
                    } else {
                        messageViewHolder.newMessageCountView.setVisibility(View.GONE);
                    }

                } else {
                    messageViewHolder.latestMessageView.setText("");
                    messageViewHolder.lastTimeView.setText("");
                    messageViewHolder.newMessageCountView.setVisibility(View.GONE);
                }

                // The cast to Activity requires that the adapter was built with an Activity as its
                // context.
                messageViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ChatActivity is started only when all permissions are granted. The three
                        // permissions are passed together in one call.
                        Dexter.withActivity((Activity) context)
                                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport result) {
                                        // If any of the permissions is denied, the tap does
                                        // nothing.
                                        if(result.areAllPermissionsGranted()){
                                            Intent intent = new Intent(context, ChatActivity.class);
                                            // ChatActivity receives the conversation id under the
                                            // userId extra.
                                            intent.putExtra("userId", conversation.conversationId());
                                            context.startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
                                        // continuePermissionRequest() is called every time this callback runs,
                                        // whatever the list holds.
                                        token.continuePermissionRequest();
                                    }
                                }).check();
                    }
                });

                messageViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new CustomDialog.CustomDialogBuilder(context)
                                .setCancelable(true)
                                .setLayoutResId(R.layout.dialog_message_deletemessage)
                                .setWidth(270)
                                .setClickListener(new CustomDialog.ViewClickListener() {
                                    @Override
                                    public void onViewClick(View view, CustomDialog dialog) {
                                        // The dialog is dismissed on any click it reports, and
                                        // only a click on tv_confirm goes on to delete.
                                        dialog.dismiss();
                                        if (view.getId() == R.id.tv_confirm) {
                                            EMChatManager chatManager = EMClient.getInstance().chatManager();
                                            if (chatManager != null) {
                                                // The second argument, true, asks the SDK to delete
                                                // the conversation's messages as well. The listener
                                                // is told only when the SDK reports that the delete
                                                // succeeded.
                                                if (chatManager.deleteConversation(conversation.conversationId(), true)) {
                                                    if (listener != null) {
                                                        listener.refreshData();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }).build().show();


                        // Returning true consumes the long press, so the row's click listener does
                        // not also fire.
                        return true;
                    }
                });

            }
        }
    }

    //消息打开View
    class MessageViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameView;
        private TextView latestMessageView;
        private TextView newMessageCountView;
        private TextView lastTimeView;

        /**
         * Views are looked up once per holder, so each bind only sets data and listeners.
         */
        public MessageViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_messageList_icon);
            nameView = itemView.findViewById(R.id.tv_messageList_name);
            latestMessageView = itemView.findViewById(R.id.tv_messageList_latestMessage);
            newMessageCountView = itemView.findViewById(R.id.tv_messageList_newMessageCount);
            lastTimeView = itemView.findViewById(R.id.tv_messageList_lastTime);
        }
    }

}
