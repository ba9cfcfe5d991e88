/*
 * Shows the logged-in user's profile tab: avatar, name and several counts filled from a
 * personal-info request, plus entry points to profile, gift, baby list, address, settings and
 * feedback screens. Loading is lazy: loadPersonalInfo runs from onLazyLoad only when the tab is
 * visible and the views exist. It runs again on each RefreshEvent or FeedsAddedEvent from the
 * default EventBus, which the fragment listens to from onCreate to onDestroy.
 */
package com.dalberia.teacher.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberia.teacher.R;
import com.dalberia.teacher.ui.mine.BabyListActivity;
import com.dalberia.teacher.ui.mine.ModifyPersonalInfoActivity;
import com.bellarix.UI.event.FeedsAddedEvent;
import com.bellarix.UI.event.RefreshEvent;
import com.bellarix.UI.server.bean.mine.ReqPersonalInfo;
import com.bellarix.UI.server.bean.mine.RspOtherPersonal;
import com.bellarix.UI.server.bean.user.RspLogin;
import com.bellarix.UI.server.MineApi;
import com.bellarix.UI.server.UserSession;
import com.bellarix.UI.server.ServerError2;
import com.bellarix.UI.server.ResponseCallback;
import com.bellarix.UI.ui.BaseFragment;
import com.bellarix.UI.ui.gift.GiftChangeActivity;
import com.bellarix.UI.ui.gift.GiftLedouDetailActivity;
import com.bellarix.UI.ui.gift.GiftListReceiveCountActivity;
import com.bellarix.UI.ui.mine.FeedBackActivity;
import com.bellarix.UI.ui.mine.GoodReceiveAddressActivity;
import com.bellarix.UI.ui.mine.SetActivity;
import com.bellarix.UI.ui.mine.ShowPersonalInfoActivity;
import com.bellarix.UI.ui.widget.RoundImageView;
import com.bellarix.UI.util.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RoundImageView avatarImage;
    private ImageView avatarPlaceholder;
    private TextView nameText;
    private TextView integralText;
    private TextView beanfunText;
    private TextView releaseDynamicText;
    private TextView uploadPhotoText;
    /**
     * Holds the session member's uid from the last loadPersonalInfo. It stays 0 until then and is
     * passed to the personal info screen when the avatar or name is tapped.
     */
    private long uid = 0;

    public static MineFragment newInstance() {
        MineFragment instance = new MineFragment();
        // Sets the base class's lazyLoad flag, so data loading waits for onLazyLoad.
        instance.lazyLoad = true;  // 懒加载
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle instanceState) {
        super.onCreateView(inflater, container, instanceState);

        final View fragmentView = inflater.inflate(R.layout.ui_mine_fragment, container, false);

        // The action bar's right image serves as the edit-profile button.
        ImageView rightImage = (ImageView) fragmentView.findViewById(R.id.actionbar_right_image);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setImageResource(R.drawable.mine_modify);
        rightImage.setOnClickListener(this);

        avatarImage = (RoundImageView) fragmentView.findViewById(R.id.iv_photo);
        avatarPlaceholder = (ImageView) fragmentView.findViewById(R.id.iv_photo2);
        nameText = (TextView) fragmentView.findViewById(R.id.tv_name);
        integralText = (TextView) fragmentView.findViewById(R.id.tv_integral);
        beanfunText = (TextView) fragmentView.findViewById(R.id.tv_beanfun);
        releaseDynamicText = (TextView) fragmentView.findViewById(R.id.tv_release_dynamic);
        uploadPhotoText = (TextView) fragmentView.findViewById(R.id.tv_upload_photo);

        fragmentView.findViewById(R.id.layout_integral).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_gift).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_baby_list).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_address).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_set).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_feedback).setOnClickListener(this);
        fragmentView.findViewById(R.id.layout_beanfun).setOnClickListener(this);
        // The avatar, its placeholder and the name all open the same personal info screen.
        fragmentView.findViewById(R.id.iv_photo).setOnClickListener(this);
        fragmentView.findViewById(R.id.iv_photo2).setOnClickListener(this);
        fragmentView.findViewById(R.id.tv_name).setOnClickListener(this);

        return fragmentView;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // releaseDynamicText stands in for all bound views: it is null until onCreateView has run,
        // so an earlier call does nothing. Loading also waits until the tab is visible to the
        // user.
        if (getUserVisibleHint() && releaseDynamicText != null) {
            loadPersonalInfo();
        }
    }

    private void loadPersonalInfo() {
        // Without a session or member nothing is requested, and the views keep their current
        // content.
        RspLogin rspLogin = UserSession.session;
        if (rspLogin != null && rspLogin.member != null) {

            // uid is recorded before the request is sent, so taps open the member's profile even
            // if the request fails.
            uid = rspLogin.member.uid;
            ReqPersonalInfo req = new ReqPersonalInfo();
            req.uid = rspLogin.member.uid;
            MineApi.getOtherPersonalInfo(req, new ResponseCallback() {

                @Override
                public void onResponse(Object response, ServerError2 error) {
                    handlePersonalInfo((RspOtherPersonal) response, error);
                }

                public void handlePersonalInfo(RspOtherPersonal response, ServerError2 error) {
                    // An error or an empty response leaves every view unchanged.
                    if (error != null || response == null) {
                        return;
                    }

                    //设置个人动态、图片和头像
                    String avatarUrl = response.fbztx;
                    // Exactly one of the two avatar views is visible. The placeholder shows when
                    // fbztx is null or empty; otherwise the round image is loaded from that
                    // address with the shared avatar options.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        avatarImage.setVisibility(View.GONE);
                        avatarPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        avatarImage.setVisibility(View.VISIBLE);
                        avatarPlaceholder.setVisibility(View.GONE);
                        ImageLoader.getInstance().displayImage(avatarUrl, avatarImage, ImageOptions.avatarOptions);
                    }
                    releaseDynamicText.setText(response.bbq_fdt_num);
                    uploadPhotoText.setText(response.bbq_pic_num);

                    //设置姓名、积分和乐豆
                    nameText.setText(response.nickname);
                    integralText.setText(response.bbq_jifen_num);
                    beanfunText.setText(response.bbq_ld_num);

                }
            });
        }
    }

    /**
     * Runs after onCreateView, so this first onLazyLoad sees bound views. It still loads only if the
     * tab is visible.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从服务器获取数据并刷新布局
        onLazyLoad();
    }

    /**
     * Unlike onLazyLoad, these reloads skip the visibility check.
     */
    public void onEventMainThread(RefreshEvent event) {
        // Each non-null event sends a new request, even if an earlier one has not answered yet.
        if (event != null) {
            loadPersonalInfo();
        }
    }

    public void onEventMainThread(FeedsAddedEvent event) {
        if (event != null) {
            loadPersonalInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each clickable view opens one screen; an unmatched id does nothing.
        if (id == R.id.actionbar_right_image) {
            ModifyPersonalInfoActivity.start(getActivity());
        } else if (id == R.id.iv_photo || id == R.id.iv_photo2 || id == R.id.tv_name) {
            ShowPersonalInfoActivity.startPersonalInfo(getActivity(), uid);
        } else if (id == R.id.layout_integral) {
            GiftChangeActivity.start(getActivity());
        } else if (id == R.id.layout_beanfun) {
            GiftLedouDetailActivity.start(getActivity());
        } else if (id == R.id.layout_gift) {
            GiftListReceiveCountActivity.start(getActivity());
        } else if (id == R.id.layout_baby_list) {
            BabyListActivity.start(getActivity(), BabyListActivity.MODE_VIEW_INFO);
        } else if (id == R.id.layout_address) {
            GoodReceiveAddressActivity.start(getActivity());
        } else if (id == R.id.layout_set) {
            SetActivity.start(getActivity());
        } else if (id == R.id.layout_feedback) {
            FeedBackActivity.start(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop only when the fragment itself is
        // destroyed, not when its view is.
        EventBus.getDefault().unregister(this);
    }
}
