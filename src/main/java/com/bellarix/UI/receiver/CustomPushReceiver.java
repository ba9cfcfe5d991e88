/*
 * Receives push callbacks and turns them into app events. When a notification is shown, its custom
 * JSON content picks the path. An op equal to OP_WEB_AT_ONCE is posted at once as a MessageEvent.
 * Any other op records the notification id, raises the unread count by one and posts
 * TaskChangedEvent. A click posts a MessageEvent for ops other than 0, 3 and OP_WEB_AT_ONCE. A
 * successful registration sends the new token to the server and stores it locally only after the
 * server accepts it.
 */
package com.bellarix.UI.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.bellarix.UI.event.MessageEvent;
import com.bellarix.UI.event.TaskChangedEvent;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.bean.mine.CustomMessageData;
import com.bellarix.UI.server.bean.mine.RspPersonalInfo;
import com.bellarix.UI.ui.mine.MineDataManager;
import com.bellarix.UI.util.AccountManager;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 处理消息推送的类
 */
public class CustomPushReceiver extends XGPushBaseReceiver {

    /**
     * 收到消息
     * 
     * @param context
     * @param message
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
    }

    /**
     * 收到通知的回调
     * 
     * @param context 上下文
     * @param message 自定义内容为JSON，其中op为操作类型
     */
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        if (context == null || message == null) {
            return;
        }
        String customContent = message.getCustomContent();
        // With no custom content the notification is neither counted nor recorded.
        if (!TextUtils.isEmpty(customContent)) {
            try {
                // Malformed JSON throws here and is caught below, so nothing is posted or counted
                // for it.
                JSONObject json = new JSONObject(customContent);
                if (json != null) {
                    // A missing or non-numeric op reads as 0.
                    int op = json.optInt("op");
                    if (op == CustomMessageData.OP_WEB_AT_ONCE) {
                        CustomMessageData data = new CustomMessageData();
                        data.op = op;
                        // A missing url becomes an empty string, not null.
                        data.url = json.optString("url");
                        MessageEvent event = new MessageEvent(data);
                        EventBus.getDefault().post(event);
                    } else {
                        // 保存推送消息的ID
                        MineDataManager.getInstance().addNotificationId(message.getNotifactionId());
                        // 消息盒子加1
                        int count = AccountManager.getInstance().getUnreadCount();
                        AccountManager.getInstance().setUnreadCount(count + 1);
                        // 发送事件通知
                        TaskChangedEvent event = new TaskChangedEvent();
                        EventBus.getDefault().post(event);
                    }
                }
            } catch (Exception e) {
                // Any exception, whether a parse error or a failure in the handlers, is printed
                // and swallowed, so the callback returns normally.
                e.printStackTrace();
            }
        }
    }

    /**
     * 收到通知点击回调
     * 
     * @param context 上下文
     * @param message 消息对象，具体属性请参考XGPushClickedResult类
     */
    @Override
    public void onNotifactionClickedResult(Context context, final XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        // 0: 通知在通知栏被点击
        if (message.getActionType() == 0L) {
            final String customContent = message.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject json = new JSONObject(customContent);
                    if (json != null) {
                        int op = json.optInt("op");
                        // Op 0, which also covers a missing op, and op 3 post nothing on click.
                        // OP_WEB_AT_ONCE is skipped here because the shown callback already posts
                        // it.
                        if (op != 0 && op != 3 && op != CustomMessageData.OP_WEB_AT_ONCE) {
                            CustomMessageData data = new CustomMessageData();
                            data.op = op;
                            data.url = json.optString("url");
                            MessageEvent event = new MessageEvent(data);
                            EventBus.getDefault().post(event);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (message.getActionType() == 2L) {
            // 2: 通知被清除,不做处理
        }
    }

    /**
     * 反注册的回调
     * 
     * @param context 上下文
     * @param errorCode 错误码
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }

    /**
     * 设置标签的回调
     * 
     * @param context 上下文
     * @param errorCode 错误码
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * 删除标签的回调
     * 
     * @param context 上下文
     * @param errorCode 错误码
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

    /**
     * 注册的回调
     * 
     * @param context 上下文
     * @param errorCode 错误码。0表示注册成功
     * @param message 返回的具体信息
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, final XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        if (errorCode == 0) {
            // 更新服务器和本地存储的token
            final String newToken = message.getToken();
            // The token goes to the server first. The stored copy is replaced only when the reply
            // has no error and res is 1, so a failed update keeps the old token.
            MineApi.modifyToken(newToken, new ResponseCallback<RspPersonalInfo>() {
                @Override
                public void onResponse(RspPersonalInfo obj, ServerError2 error) {
                    if (error == null && obj != null && obj.res == 1) {
                        AccountManager.getInstance().setToken(newToken);
                    }
                }
            });
        }
    }
}
