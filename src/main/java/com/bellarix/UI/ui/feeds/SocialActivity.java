/*
 * Lets the user pick one of four share targets for a feed and sends it as a web-page share to
 * WeChat or QQ. start packs the feed's guid, text and first attachment URL into the intent, and
 * onCreate reads them back into fields and builds the grid and both SDK clients, so the share
 * methods only work after onCreate. A grid click maps its position to a WeChat scene or a QQ/QZone
 * flag. Both share paths build their message from the same title, summary and target-URL helpers.
 * WeChat closes the screen as soon as sendReq accepts the request; QQ closes it when the listener
 * reports completion or cancel.
 */
package com.bellarix.UI.ui.feeds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellarix.UI.AppConfig;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.bean.feeds.Feeds;
import com.bellarix.UI.ui.BaseFragmentActivity;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xlt.bbg.library.R;

/**
 * 分享动态
 * <br/>
 * A dialog-like chooser that shares one feed to WeChat friends, WeChat moments, QQ or QZone. Each
 * share reports its outcome in a toast; the screen closes once a share has been handed over or has
 * come back.
 */
public class SocialActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Intent extra keys that start writes and onCreate reads back; the two sides must use the same
     * keys.
     */
    private static final String EXTRA_GUID = "feeds_id";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_IMAGE = "image";

    /** 分享目标：微信好友、朋友圈、QQ、QQ空间 */
    private static final int[] TARGET_NAMES = {R.string.social_weixin, R.string.social_friend,
            R.string.social_qq, R.string.social_qzone};
    /**
     * Indexed in parallel with TARGET_NAMES, and in the same order as the switch in onItemClick,
     * so adding a target means changing all three together.
     */
    private static final int[] TARGET_LOGOS = {R.drawable.social_weixin, R.drawable.social_friend,
            R.drawable.social_qq, R.drawable.social_qzone};

    /**
     * feedsId only goes into the WeChat transaction string. imageUrl stays null for a feed without
     * attachments, and the share helpers then fall back to other values.
     */
    private String feedsId;
    private String content;
    private String imageUrl;

    /**
     * Both clients are created in onCreate and used by the share methods for the rest of the
     * screen's life.
     */
    private IWXAPI wxApi;
    private Tencent tencent;

    /**
     * Shares a feed from the server: its text and its first photo go along.
     */
    public static void start(Context context, Feeds feeds) {
        // A null feed opens nothing and gives the user no feedback.
        if (feeds == null) {
            return;
        }
        Intent intent = new Intent(context, SocialActivity.class);
        intent.putExtra(EXTRA_GUID, feeds.guid);
        intent.putExtra(EXTRA_CONTENT, feeds.content);
        // Only the first attachment is shared. With no attachments the extra is left out,
        // getStringExtra returns null, and getTargetUrl falls back to AppConfig.homeUrl.
        if (feeds.attachinfo != null && !feeds.attachinfo.isEmpty()) {
            intent.putExtra(EXTRA_IMAGE, feeds.attachinfo.get(0).genUrl());
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_social);

        Intent intent = getIntent();
        feedsId = intent.getStringExtra(EXTRA_GUID);
        content = intent.getStringExtra(EXTRA_CONTENT);
        imageUrl = intent.getStringExtra(EXTRA_IMAGE);

        GridView grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(new TargetAdapter());
        grid.setOnItemClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(this, UserSession.wechatAppId, true);
        // The app id is registered with WeChat here, before any sendReq can run from a grid click.
        wxApi.registerApp(UserSession.wechatAppId);
        tencent = Tencent.createInstance(UserSession.qqAppId, getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        // Cancel is the only view wired to this listener; grid taps go through onItemClick
        // instead.
        if (v.getId() == R.id.cancel) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow TARGET_NAMES.
        switch (position) {
            case 0:
                shareToWeixin(SendMessageToWX.Req.WXSceneSession);
                break;
            case 1:
                shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case 2:
                shareToQq(false);
                break;
            case 3:
                shareToQq(true);
                break;
            // getCount is fixed at the length of TARGET_NAMES, which is 4, so positions above 3 do
            // not occur.
            default:
                break;
        }
    }

    /**
     * The page a share links to: the feed's first photo, or the app's home page for a feed of text
     * only.
     */
    private String getTargetUrl() {
        // TextUtils.isEmpty treats null and "" alike, so a feed without a photo links to the home
        // page.
        return TextUtils.isEmpty(imageUrl) ? AppConfig.homeUrl : imageUrl;
    }

    private String getShareTitle() {
        return getString(R.string.app_name);
    }

    private String getShareSummary() {
        // A feed with null or empty text is shared with the app name as its summary, so the
        // summary is never blank.
        return TextUtils.isEmpty(content) ? getString(R.string.app_name) : content;
    }

    /**
     * scene is WXSceneSession for a friend or WXSceneTimeline for the moments.
     */
    private void shareToWeixin(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getTargetUrl();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;
        msg.title = getShareTitle();
        msg.description = getShareSummary();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // transaction字段用于唯一标识一个请求
        req.transaction = "feeds" + feedsId + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        // WeChat answers through WXEntryActivity; here only the hand-over is reported. sendReq
        // fails when WeChat is not installed.
        if (wxApi.sendReq(req)) {
            Toast.makeText(this, "已发送到微信", Toast.LENGTH_SHORT).show();
            // The screen closes only when WeChat accepted the request; after a failure the chooser
            // stays open so another target can be picked.
            finish();
        } else {
            Toast.makeText(this, "分享失败：未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With toQzone the QQ share opens straight into QZone.
     */
    private void shareToQq(boolean toQzone) {
        Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);// 网页分享
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, getShareTitle());
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, getShareSummary());
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getTargetUrl());
        // A text-only feed is sent to QQ without an image URL instead of with an empty one.
        if (!TextUtils.isEmpty(imageUrl)) {
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
        }
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // The flag decides how QZone appears: QZONE_AUTO_OPEN opens the QZone share directly, and
        // QZONE_ITEM_HIDE hides the QZone option from the QQ share.
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, toQzone ? QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN
                : QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        // A new listener is created for each share, so each answer is reported against the share
        // it belongs to.
        tencent.shareToQQ(this, bundle, new ShareListener());
    }

    /**
     * Reports the answer of QQ and closes the screen, except after an error so another target can
     * be tried.
     */
    private class ShareListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(SocialActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onError(UiError error) {
            // Handles a null error or an empty message by showing the plain failure text;
            // otherwise the SDK's message is appended.
            String message = error != null && !TextUtils.isEmpty(error.errorMessage) ?
                    "分享失败：" + error.errorMessage : "分享失败";
            Toast.makeText(SocialActivity.this, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(SocialActivity.this, "已取消分享", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 分享目标
     */
    private class TargetAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return TARGET_NAMES.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is the string resource id of the target's name, not the text itself.
            return TARGET_NAMES[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; the logo and name are set on every call, so a reused cell
            // always shows the target at its current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(SocialActivity.this).inflate(R.layout.item_social, parent, false);
            }
            ((ImageView) convertView.findViewById(R.id.social_logo)).setImageResource(TARGET_LOGOS[position]);
            ((TextView) convertView.findViewById(R.id.social_name)).setText(TARGET_NAMES[position]);
            return convertView;
        }
    }
}
