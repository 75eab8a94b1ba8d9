/*
 * Shows the signed-in user's profile screen: name, number, avatar, experience, membership card,
 * sync status and a list of entry rows that open other screens. The view tree is inflated once in
 * onCreateView, first filled from values cached in HabitSharedPre, and then refreshed by a network
 * user fetch whose answer arrives in Success. Success writes the fetched user back to the same
 * preference keys and calls loadUser to redraw. Sync and rename requests report to the same
 * Success/Failed callbacks, and each success triggers a new user fetch. onResume reapplies state
 * that other screens change through preferences and static flags on Application.
 */
package com.dk.qiao1.acty;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.Global;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiSync;
import com.dk.qiao1.api.ApiUpdateName;
import com.dk.qiao1.api.ApiUser;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.User;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.AppTodoGuideDialog;
import com.dk.qiao1.widget.FontButton;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.VipGuideDialog;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fragment that is also the OnApiListener for every request it sends, so Success and Failed tell
 * the user, sync and rename answers apart by their apiPath string.
 */
public class SetFragment extends Fragment implements OnApiListener{

    /**
     * Kept across onCreateView calls so the layout, the lookups and all listeners are set up only
     * once; a later call returns this same tree without fetching the user again.
     */
    private View mRootView;

    /**
     * Becomes true after the first loadUser, so the avatar is loaded from the server answer only
     * once; later avatar changes come through the head refresh in onResume.
     */
    boolean hasLoadedUser;

    FontButton sync;
    CircleImageView head;
    FontButton chartView;
    FontButton appThemeView;
    FontButton widgetThemeView;
    ImageView vipSignHabit;
    View guideVipText;
    FontButton endList;
    FontButton lostList;
    ImageView vipArrow;
    FontTextView vipText;
    FontTextView syncText;

    FontButton setLock;
    ImageView lockIcon;

    AnimNumberText expTotalText;
    FontTextView expName;
    /**
     * Last user returned by the server, null until the first fetch succeeds and again after
     * onDestroy; the click handlers that need it return early or show a toast while it is null.
     */
    User user;

    View vipView;
    FontTextView userView;
    FontTextView userNo;

    View vipPowerShow;

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_set2, container, false);
            swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.recycler_refresh);
            userView = (FontTextView) mRootView.findViewById(R.id.user);
            userNo = (FontTextView) mRootView.findViewById(R.id.user_id);
            head = (CircleImageView) mRootView.findViewById(R.id.head);
            vipSignHabit = (ImageView) mRootView.findViewById(R.id.vip_sign_habit);
            guideVipText = (View) mRootView.findViewById(R.id.guide_vip_text);
            vipArrow = (ImageView) mRootView.findViewById(R.id.vip_arrow);
            sync = (FontButton) mRootView.findViewById(R.id.sync);
            vipView = mRootView.findViewById(R.id.get_vip);
            vipPowerShow = mRootView.findViewById(R.id.vip_power_show);
            chartView = (FontButton) mRootView.findViewById(R.id.chart);
            appThemeView = (FontButton) mRootView.findViewById(R.id.app_theme);
            widgetThemeView = (FontButton) mRootView.findViewById(R.id.widget_theme);
            endList = (FontButton) mRootView.findViewById(R.id.end_list);
            lostList = (FontButton) mRootView.findViewById(R.id.lost_list);
            syncText = (FontTextView) mRootView.findViewById(R.id.sync_text);
            vipText = (FontTextView) mRootView.findViewById(R.id.vip_text);

            setLock = (FontButton) mRootView.findViewById(R.id.set_lock);
            lockIcon = (ImageView) mRootView.findViewById(R.id.lock_icon);

            expTotalText = (AnimNumberText) mRootView.findViewById(R.id.exp_total);
            expName = (FontTextView) mRootView.findViewById(R.id.exp_name);

            // Pull-to-refresh sends a new user fetch; the spinner is stopped in Success or Failed
            // for the "habit/user" path.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getUser();
                }
            });

            // Cached values from the last successful fetch let the screen show data right away,
            // before the network answer arrives.
            int cacheUserId = HabitSharedPre.instance().getInt("userId");
            String cacheUserName = HabitSharedPre.instance().getString("userName", "User");
            HabitSharedPre.instance().getString("phone");
            String cacheHead = HabitSharedPre.instance().getString("head");
            long createTime = HabitSharedPre.instance().getLong("createTime");


            // Suffix added to the user number: the last digits of the cached creation time. For a
            // 13-digit millisecond value such as 1234567890123, substring(11) gives "23"; a
            // 12-digit value gives one digit, and a shorter value throws inside the try and leaves
            // "00".
            String cutStr = "00";
            if (createTime > 1000000000) {
                try {
                    String timeStr = String.valueOf(createTime);
                    cutStr = timeStr.substring(11);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogHelper.i(getClass(), "cutStr = " + cutStr);

            // With userId 57 and suffix "23" the label reads "NO.5723"; with no cached id,
            // getInt's result is used as is.
            userNo.setText("NO." + cacheUserId + cutStr);
            // The edit pencil is shown only for names that still start with the default "User-"
            // prefix; the name label itself stays clickable either way.
            if (!TextUtils.isEmpty(cacheUserName)) {
                userView.setText(cacheUserName);
                if (cacheUserName.startsWith("User-")) {
                    mRootView.findViewById(R.id.username_edit).setVisibility(View.VISIBLE);
                } else {
                    mRootView.findViewById(R.id.username_edit).setVisibility(View.GONE);
                }
            }


            // Card width is the screen width less 30dp, and the height keeps a 90:42 ratio. The
            // division is done first in integer math, so with a width of 1080 and density 3 the
            // width is 990, 990 / 90 = 11, and the height is 11 * 42 = 462.
            ViewGroup.LayoutParams layoutParams = vipView.getLayoutParams();
            layoutParams.width = (int) (Global.windowsWidth - Global.density * 30);
            layoutParams.height = layoutParams.width / 90 * 42;
            vipView.setLayoutParams(layoutParams);

            syncText.setText("");

            // The cached avatar URL is loaded only when present; otherwise the layout's own image
            // stays.
            if (!TextUtils.isEmpty(cacheHead)) {
                Picasso.get()
                        .load(cacheHead)
                        .placeholder(R.mipmap.icon_head)
                        .error(R.mipmap.icon_head)
                        .into(head);
            }

            // The same four views are toggled again in loadUser from the fetched user, so this
            // cached state only lasts until the first response.
            isVip = HabitSharedPre.instance().getBoolean("isVip");
            if (isVip) {
                vipArrow.setVisibility(View.GONE);
                vipSignHabit.setVisibility(View.VISIBLE);
                guideVipText.setVisibility(View.GONE);
                vipPowerShow.setVisibility(View.VISIBLE);
            } else {
                vipArrow.setVisibility(View.VISIBLE);
                vipSignHabit.setVisibility(View.GONE);
                guideVipText.setVisibility(View.VISIBLE);
                vipPowerShow.setVisibility(View.GONE);
            }


            // Shows the cached experience with no decimals through the "%1$01.0f" format; loadUser
            // later animates to the fetched value.
            int exp = HabitSharedPre.instance().getInt("exp");
            expTotalText.showNumberWithAnimation(exp, "%1$01.0f");

            final String levelName  = HabitSharedPre.instance().getString("levelName");

            expName.setText(levelName);

            // isVip is read again at click time because onResume and Success may have changed the
            // cache since inflation. The user is handed to the next screen through
            // Application.tempUser, which may still be null if no fetch has finished yet.
            vipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Application.tempUser = user;
                    isVip = HabitSharedPre.instance().getBoolean("isVip");
                    if(isVip){
                        TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击卡片（会员）");
                        Intent intent = new Intent(getActivity(), MoreSetActivity.class);
                        startActivity(intent);
                    }else{
                        TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击卡片 - VIP引导");
                        Intent intent = new Intent(getActivity(), GetVipActivity.class);
                        intent.putExtra("rechargeFrom", 8);
                        startActivity(intent);
                    }
                }
            });

            // The full-size view needs the loaded user's head URL, so clicks before the first
            // fetch do nothing; the head view is passed as a shared element for the transition.
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user==null){
                        return;
                    }
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击头像");

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            head, "vytas");

                    Intent intent = new Intent(getActivity(), PictureViewActivity.class);
                    intent.putExtra("url", user.getHead());
                    intent.putExtra("type", 1);
                    ActivityCompat.startActivity(getActivity(),intent,options.toBundle());
                }
            });

            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击昵称");
                    showEditNameDialog();
                }
            });

            // The pencil just forwards to the name label's listener, so both open the same rename
            // dialog.
            mRootView.findViewById(R.id.username_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userView.callOnClick();
                }
            });

            mRootView.findViewById(R.id.exp_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击番茄");

                    Intent intent = new Intent(getActivity(), ExpActivity.class);
                    startActivity(intent);
                }
            });

            // Members start a sync whose success comes back as "habit/sync" and then refetches the
            // user to update the last-sync text. Other users get the membership dialog, with the
            // user handed over through Application.tempUser.
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(user==null){
                        return;
                    }
                    if(user.isVip()){
                        TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击同步（会员）");
                        HttpRestClient.api(new ApiSync(), SetFragment.this);
                    }else{
                        TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  点击同步 - VIP引导）");
                        Application.tempUser = user;
                        VipGuideDialog vipGuideDialog = new VipGuideDialog(getActivity(),9);
                        vipGuideDialog.show();
                    }
                }
            });

            chartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  图表统计");
                    Intent intent = new Intent(getActivity(), ChartActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.app_diary).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  日记本");
                    Intent intent = new Intent(getActivity(), AllDiaryActivity.class);
                    startActivity(intent);
                }
            });


            appThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  APP主题色");
                    Intent intent = new Intent(getActivity(), AppThemeActivity.class);
                    startActivity(intent);
                }
            });


            widgetThemeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  小部件皮肤");
                    Intent intent = new Intent(getActivity(), SetWidgetThemeActivity.class);
                    startActivity(intent);
                }
            });

            // Finished and failed lists open the same activity, told apart only by the "type"
            // extra: 1 here, 2 below.
            endList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  查看已完成目标");
                    Intent intent = new Intent(getActivity(), EndListActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            });

            lostList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  查看失败目标");
                    Intent intent = new Intent(getActivity(), EndListActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            });

            // Whether a lock_key is stored decides the action. With none, setting a lock needs a
            // loaded member user. With one, confirming the dialog clears the key and resets the
            // label and icon at once; onResume derives them from the key again later.
            setLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pass = HabitSharedPre.instance().getString("lock_key");
                    if(pass==null){
                        if(user==null){
                            return;
                        }
                        if(!user.isVip()){
                            TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  密码锁 - VIP引导");
                            Application.tempUser = user;
                            VipGuideDialog vipGuideDialog = new VipGuideDialog(getActivity(),10);
                            vipGuideDialog.show();
                            return;
                        }
                        TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  设置密码锁");
                        Intent intent = new Intent(getActivity(), LockActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }else{
                        new NDialog(getActivity())
                                .setTitleColor(Color.parseColor("#0d6557"))
                                .setTitleSize(17)
                                .setMessage("确定要取消密码锁？取消后你可以重新设置。")
                                .setMessageSize(15)
                                .setMessageColor(Color.parseColor("#707070"))
                                .setPositiveButtonText("确定")
                                .setPositiveTextColor(Color.parseColor("#177c6c"))
                                .setNegativeButtonText("取消")
                                .setNegativeTextColor(Color.parseColor("#239381"))
                                .setButtonCenter(false)
                                .setButtonSize(14)
                                .setCancleable(true)
                                .setOnConfirmListener(new NDialog.OnConfirmListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // 1 is the confirm button
                                        if (which == 1) {
                                            TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  取消密码锁");
                                            HabitSharedPre.instance().setString("lock_key", null);
                                            setLock.setText("隐私保护");
                                            lockIcon.setVisibility(View.GONE);
                                        }
                                    }
                                }).create(100).show();
                    }
                }
            });

            // Opens a profile page in another installed app by naming its package and activity
            // directly; the new-task flag lets it start in its own task.
            mRootView.findViewById(R.id.developer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.sina.weibo",
                            "com.sina.weibo.page.ProfileInfoActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cn);
                    intent.putExtra("uid", "1000000001");
                    startActivity(intent);

                }
            });


            // Same as the row above, but with a different profile id in the "uid" extra.
            mRootView.findViewById(R.id.ui).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.sina.weibo",
                            "com.sina.weibo.page.ProfileInfoActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cn);
                    intent.putExtra("uid", "1000000002");
                    startActivity(intent);

                }
            });


            mRootView.findViewById(R.id.more_set).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TCAgent.onEvent(getActivity(), "SetFragment_我的TAB  更多设置");
                    Intent intent = new Intent(getActivity(), MoreSetActivity.class);
                    startActivity(intent);
                }
            });

            // WebActivity takes its page and title from the static Application fields, so they
            // must be set before startActivity.
            mRootView.findViewById(R.id.show_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Application.tempSoupUrl = "file:///android_asset/user_agreement.html";
                    Application.tempSoupTitle = "用户协议";
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.show_privacy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Application.tempSoupUrl = "file:///android_asset/privacy_agreement.html";
                    Application.tempSoupTitle = "隐私协议";
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    startActivity(intent);
                }
            });


            // The to-do guide row is shown only while the preference (true when unset) is on and
            // the package is not installed.
            boolean show = HabitSharedPre.instance().getBooleanDefTrue("depositAfterAdd");
            boolean existTodo = Util.checkApkExist(getActivity(), "com.eve.todolist");
            if (show && !existTodo) {
                mRootView.findViewById(R.id.todo_guide).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.todo_guide).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AppTodoGuideDialog(getActivity()).show();
                    }
                });
            } else {
                mRootView.findViewById(R.id.todo_guide).setVisibility(View.GONE);
            }

            // First user fetch; it runs only on the first inflation because of the mRootView guard
            // above.
            getUser();
        }
        return mRootView;
    }

    /**
     * Cached membership flag, read again in onResume and in the card's click handler, never from
     * the fetched user.
     */
    boolean isVip;
    /**
     * Set by getUser and cleared by either callback for "habit/user". It keeps onResume, sync and
     * rename from starting a second fetch while one is in flight; the pull-to-refresh and
     * first-inflation calls do not check it.
     */
    boolean isLoadingUser;

    /**
     * Sends the user request; the answer or error returns through Success or Failed on this
     * fragment.
     */
    private void getUser() {
        isLoadingUser = true;
        HttpRestClient.api(new ApiUser(getActivity()), this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing for analytics; onPause ends it with the same simple class name.
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());

        isVip = HabitSharedPre.instance().getBoolean("isVip");

        // Rebuilt on every resume so the label matches a lock that was set or removed on another
        // screen.
        String pass = HabitSharedPre.instance().getString("lock_key");
        if(pass==null){
            setLock.setText("隐私保护");
            lockIcon.setVisibility(View.GONE);
        }else{
            setLock.setText("取消密码锁");
            lockIcon.setVisibility(View.VISIBLE);
        }

        // Other screens raise this static flag to ask for a new fetch. It is cleared before
        // fetching so it acts once, and the fetch is skipped if one is already running.
        if (Application.tempNeedRefreshUser) {
            Application.tempNeedRefreshUser = false;
            if (!isLoadingUser) {
                getUser();
            }
        }

        // Syncs the held user and the image with the head URL that another screen stored in
        // preferences, because loadUser loads the server avatar only once.
        if (Application.tempNeedRefreshUserHead) {
            Application.tempNeedRefreshUserHead = false;
            String cacheHead = HabitSharedPre.instance().getString("head");
            if (user != null) {
                user.setHead(cacheHead);
            }
            if (!TextUtils.isEmpty(cacheHead)) {
                Picasso.get()
                        .load(cacheHead)
                        .placeholder(R.mipmap.icon_head)
                        .error(R.mipmap.icon_head)
                        .into(head);
            }
        }

    }

    /**
     * Redraws from this.user, so it needs a non-null user; it is called only from Success after
     * the field is set.
     */
    private void loadUser() {
        userView.setText(user.getUserName());
        LogHelper.i(getClass(),"hasLoadedUser = " + hasLoadedUser );
        LogHelper.i(getClass(),"Head = " + user.getHead() );
        // The image is fetched only the first time a user with a head URL loads, so
        // pull-to-refresh does not reload the avatar.
        if (!hasLoadedUser & !TextUtils.isEmpty(user.getHead())) {
            Picasso.get()
                    .load(user.getHead())
                    .error(R.mipmap.icon_head)
                    .into(head);
        }

        hasLoadedUser = true;

        if (user.isVip()) {
            vipArrow.setVisibility(View.GONE);
            vipSignHabit.setVisibility(View.VISIBLE);
            guideVipText.setVisibility(View.GONE);
            vipPowerShow.setVisibility(View.VISIBLE);
            // Both branches below set syncText again, so the final text is decided by the lastSync
            // check further down.
            if (user.getLastSync() > 0) {
                syncText.setText(Util.compareCurrentTime(user.getLastSync()));
            }
            vipText.setVisibility(View.VISIBLE);
            // The expiry is a millisecond long (stored with setLong in Success), which
            // SimpleDateFormat formats as a Number date, for example into "2020-01-31" style text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String endTime = format.format(user.getVipDeadTime());
            vipText.setText("至" + endTime);

            // A lastSync of 0 means the account has never synced, so the count of local records
            // still waiting (Application.syncTotal) is shown instead of a relative time.
            if (user.getLastSync() == 0) {
                syncText.setText(Application.syncTotal + "条打卡记录尚未同步");
            } else {

                syncText.setText("上次同步 " + Util.compareCurrentTime(user.getLastSync()));
            }

            mRootView.findViewById(R.id.text_vip_nonetext).setVisibility(View.GONE);
        } else {
            vipArrow.setVisibility(View.VISIBLE);
            vipSignHabit.setVisibility(View.GONE);
            guideVipText.setVisibility(View.VISIBLE);
            vipPowerShow.setVisibility(View.GONE);
            // Non-members always see the waiting count, since they cannot sync.
            syncText.setText(Application.syncTotal + "条打卡记录尚未同步");
            vipText.setVisibility(View.GONE);

            mRootView.findViewById(R.id.text_vip_nonetext).setVisibility(View.VISIBLE);
        }

        // Animates the experience to the fetched value with the same format used for the cached
        // one.
        expTotalText.showNumberWithAnimation(user.getExp(), "%1$01.0f");
        expName.setText(user.getLevelName());
    }

    /**
     * The dialog starts with the current name and needs a loaded user; before that it only shows a
     * toast.
     */
    private void showEditNameDialog() {
        if(user==null){
            ToastHelper.show(getActivity(),"正在获取用户信息，请稍后");
            return;
        }
        new NDialog(getActivity())
                .setTitle("修改昵称")
                .setTitleColor(Color.parseColor("#0d6557"))
                .setTitleSize(17)
                .setInputText(user.getUserName())
                .setInputTextColor(Color.parseColor("#0d6557"))
                .setInputTextSize(15)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setInputLineColor(Color.parseColor("#177c6c"))
                .setPositiveButtonText("确定修改")
                .setPositiveTextColor(Color.parseColor("#177c6c"))
                .setNegativeButtonText("取消")
                .setNegativeTextColor(Color.parseColor("#239381"))
                .setOnInputListener(new NDialog.OnInputListener() {
                    @Override
                    public void onClick(String input, int which) {
                        // 1 is the confirm button
                        if (which == 1) {
                            // Checks use the trimmed text: "  abc  " passes and "abc" is sent,
                            // whitespace-only input is refused, and more than 12 UTF-16 chars
                            // after trimming is refused as too long.
                            if(input.trim().length()==0){
                                ToastHelper.show(getActivity(),"昵称不能为空");
                                return;
                            }
                            if(input.trim().length()>12){
                                ToastHelper.show(getActivity(),"昵称过长，不能超过12个字符");
                                return;
                            }
                            // The rename answer comes back as "habit/updateUserName", and Success
                            // then refetches the user so the label shows the stored name.
                            ApiUpdateName apiUpdateName = new ApiUpdateName(input.trim());
                            HttpRestClient.api(apiUpdateName, SetFragment.this);
                        }
                    }
                }).create(200).show();
    }


    @Override
    public void Success(String apiPath, Object result) {
        if (apiPath.equals("habit/user")) {
            User user = (User) result;
            isLoadingUser = false;

            // Each field goes to the preference keys that onCreateView, onResume and the click
            // handlers read, so the next inflation shows this data without waiting for the
            // network.
            HabitSharedPre.instance().setInt("userId", user.getUserId());
            HabitSharedPre.instance().setLong("createTime", user.getCreateTime());
            HabitSharedPre.instance().setString("userName", user.getUserName());
            HabitSharedPre.instance().setString("head", user.getHead());
            HabitSharedPre.instance().setString("token", user.getToken());
            HabitSharedPre.instance().setBoolean("isVip", user.isVip());
            HabitSharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            HabitSharedPre.instance().setString("phone", user.getPhoneNumber());
            HabitSharedPre.instance().setInt("exp", user.getExp());
            HabitSharedPre.instance().setInt("todayTotalAdd", user.getTodayTotalAdd());
            HabitSharedPre.instance().setLong("todayTotalAddTime", user.getTodayTotalAddTime());
            HabitSharedPre.instance().setInt("level", user.getLevel());
            HabitSharedPre.instance().setString("levelName", user.getLevelName());
            HabitSharedPre.instance().setString("userAccount", user.getUserAccount());

            // Assigned before loadUser, because loadUser reads the field rather than taking a
            // parameter.
            this.user = user;

            loadUser();
            LogHelper.i(getClass(), "save to sharedPre :" + user.getUserName());
            // Stops the pull-to-refresh spinner; harmless when the fetch did not come from a pull.
            swipeRefreshLayout.setRefreshing(false);

            boolean hasShownTodoGuide = HabitSharedPre.instance().getBoolean("have_show_todo_guide");
            // Account age in whole hours from millisecond times: an account made 30 hours ago
            // gives 108,000,000 ms / 1000 / 60 / 60 = 30, which is at least 24, so the guide is
            // scheduled.
            long accountAgeHours = (new Date().getTime() - user.getCreateTime()) / 1000 / 60 / 60;
            if (!hasShownTodoGuide && accountAgeHours >= 24) {
                // The guide opens after a 2-second delay, and only if the fragment still has an
                // activity that is not finishing, since the screen may have been left in the
                // meantime.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            new AppTodoGuideDialog(getActivity()).show();
                        }
                    }
                }, 2000);
            }
        } else if (apiPath.equals("habit/sync")) {
            // After a sync the user is fetched again so the last-sync text and counts are current,
            // unless a fetch is already running.
            ToastHelper.show(getActivity(), "同步成功");
            if (!isLoadingUser) {
                getUser();
            }
        } else if (apiPath.equals("habit/updateUserName")) {
            ToastHelper.show(getActivity(), "修改昵称成功");
            if (!isLoadingUser) {
                getUser();
            }
        }
    }

    @Override
    public void Failed(String apiPath, String msg) {
        ToastHelper.show(getActivity(), msg);

        if (apiPath.equals("habit/user")) {
            isLoadingUser = false;
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        user = null;
    }
}
