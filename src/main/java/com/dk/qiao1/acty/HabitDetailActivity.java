/*
 * Shows one habit's detail page and lets the user sign today, cancel today's sign, sign yesterday,
 * set a sign time window, change the background, abandon the habit and share a progress image. A
 * habit handed over in Application.tempHabit is drawn at once, and the page then asks the server
 * for fresh detail using the "habitId" extra or, failing that, the held habit's id. Every request
 * reports back to Success or Failed on this activity, told apart by a type string. Detail, sign
 * and limit-time replies replace the held habit and call loadHabitData, which redraws the views
 * from it. Shared Application flags carry refresh requests both ways: tempNeedRefreshDetail makes
 * this page reload, and tempNeedRefreshList is set after every successful change.
 */
package com.dk.qiao1.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dk.qiao1.Application;
import com.dk.qiao1.Global;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.ManisManager;
import com.dk.qiao1.R;
import com.dk.qiao1.api.ApiAbandonHabit;
import com.dk.qiao1.api.ApiCancelSignToday;
import com.dk.qiao1.api.ApiHabitDetail;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiHabitSignYesterday;
import com.dk.qiao1.api.ApiSetHabitBackImage;
import com.dk.qiao1.api.ApiSetHabitLimitTime;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.SoundUtils;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.AliRedPacketDialog;
import com.dk.qiao1.widget.CircularProgressView;
import com.dk.qiao1.widget.FontButton;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.HabitBackSelectDialog;
import com.dk.qiao1.widget.HabitEditDialog;
import com.dk.qiao1.widget.HabitFailedDialog;
import com.dk.qiao1.widget.HabitProgress;
import com.dk.qiao1.widget.HabitSuccessDialog;
import com.dk.qiao1.widget.SetLimitTimeDialog;
import com.dk.qiao1.widget.SignYesterdayDialog;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.VipGuideDialog;
import com.dk.qiao1.widget.calendarview.CalendarDay;
import com.dk.qiao1.widget.calendarview.MaterialCalendarView;
import com.dk.qiao1.widget.decorator.SignDecorator;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Passed as the OnApiListener for every request it starts, so the replies for different actions
 * all arrive in Success and Failed and are handled by their type string.
 */
public class HabitDetailActivity extends Activity implements OnApiListener {

    private AliRedPacketDialog aliRedPacketDialog;
    private MaterialCalendarView calendarView;
    private FontTextView habitName, progressText, habitProgressText, habitProgressAim, habitProgressDate, mShareHabitName, mShareHabitText, diaryText, signYesterday, depositText, depositState, limitTime;
    private AVLoadingIndicatorView loadingView;
    private ImageView habitIcon;
    /**
     * The habit on screen. It is null until Application.tempHabit or a detail reply supplies it,
     * which is why most click handlers return early on null. Detail, sign and limit-time replies
     * replace it as a whole.
     */
    private Habit habit;
    /**
     * Holds -1 when no "habitId" extra was passed. getDetail then falls back to the held habit's
     * own id.
     */
    private int habitId = -1;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CircularProgressView progressBar;
    private HabitProgress mShareProgress;
    /**
     * mShareView is the share_layout container that is drawn into the shared bitmap.
     * mShareHabitName, mShareHabitText and mShareProgress fill it in loadHabitData.
     */
    private View mShareView, depositLayout, diaryLayout, signLayout, depositArrow;
    private ImageView currentBackImage;
    /**
     * Shows the sign state only: loadHabitData makes it uncheckable, and code ticks it just before
     * a sign request goes out.
     */
    private SmoothCheckBox checkBox;
    private FontButton limitTimeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature and the theme are both set before setContentView. Requesting a window
        // feature after content is added throws, and a theme set later would not style the views
        // already inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setTheme(Application.currentTheme);

        setContentView(R.layout.activity_habit_detail);

        Util.setStatusBarColor(this);

        mShareView = findViewById(R.id.share_layout);
        mShareHabitName = findViewById(R.id.user_habit_name);
        mShareHabitText = findViewById(R.id.user_text);
        mShareProgress = findViewById(R.id.share_progress);
        loadingView = findViewById(R.id.loading);
        habitIcon = findViewById(R.id.habit_icon);
        habitName = findViewById(R.id.title);
        signLayout = findViewById(R.id.sign_layout);
        checkBox = findViewById(R.id.checkbox);
        calendarView = findViewById(R.id.habit_calendarView);
        habitProgressText = findViewById(R.id.habit_progress_text);
        habitProgressAim = findViewById(R.id.habit_progress_aim);
        habitProgressDate = findViewById(R.id.habit_progress_date);
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.progress_text);
        swipeRefreshLayout = findViewById(R.id.refresh);
        depositArrow = findViewById(R.id.deposit_arrow);
        diaryText = findViewById(R.id.diary_text);
        limitTimeLayout = findViewById(R.id.limit_set);
        limitTime = findViewById(R.id.limit_set_time);
        signYesterday = findViewById(R.id.sign_yesterday);
        depositLayout = findViewById(R.id.deposit_layout);
        depositState = findViewById(R.id.deposit_state);
        depositText = findViewById(R.id.deposit_text);
        diaryLayout = findViewById(R.id.diary_layout);
        currentBackImage = findViewById(R.id.image_current);

        // Kept hidden until the first detail reply makes it visible. loadHabitData then shows or
        // hides it again by recharge and state.
        depositLayout.setVisibility(View.GONE);

        // Stays on until a detail reply arrives or any request fails; both paths hide it.
        loadingView.show();

        // A habit handed over by the previous screen is drawn right away, before the server copy
        // arrives. loadHabitData reads habit without a null check, so it runs only when one is
        // present.
        habit = Application.tempHabit;

        if (habit != null) {
            loadHabitData();
        }

        // Read after the early draw. When the extra is present, getDetail asks for this id rather
        // than the held habit's.
        habitId = getIntent().getIntExtra("habitId", -1);

        LogHelper.i(getClass(), "onCreate qiao1 = " + (habit == null ? false : true));
        LogHelper.i(getClass(), "onCreate habitId = " + habitId);

        // Subtracts 20 dp, converted to pixels. For example, a 1080 px wide screen at density 3
        // gives 1080 - 60 = 1020, so top_bg becomes a 1020 by 1020 square.
        int width = (int) (Global.windowsWidth - 20 * Global.density);

        ViewUtil.reSizeRelativeLayout(findViewById(R.id.top_bg), width, width);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Pull to refresh reuses getDetail. The detail reply or any failure stops the spinner
        // again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDetail();
            }
        });

        habitName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened by id, the page has no habit until the detail reply arrives.
                if (habit == null) return;
                HabitEditDialog habitEditDialog = new HabitEditDialog(HabitDetailActivity.this, habit.getHabitIcon(), habit.getName(), habit.getHabitId());

                // The edit dialog reports a change through Application.tempNeedRefreshDetail. The
                // flag is cleared before reloading so that onResume does not reload a second time.
                habitEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Application.tempNeedRefreshDetail) {
                            Application.tempNeedRefreshDetail = false;
                            getDetail();
                        }
                    }
                });

                habitEditDialog.show();
            }
        });

        // Sharing needs storage permission because the image is written to external storage first.
        // Without it the user is told, the permission is requested, and the user must tap again
        // once it is granted.
        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  分享");
                if (Util.isStoragePermissions(HabitDetailActivity.this)) {
                    // Draws share_layout into a bitmap at its current laid-out size.
                    Bitmap bitmap = getShareImage(mShareView);
                    Intent intent = new Intent();

                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");

                    // The millisecond timestamp gives every share its own file name, so earlier
                    // images are not overwritten. saveBitmap returns null when writing fails, and
                    // nothing is shared then.
                    Uri image = saveBitmap(bitmap, "hs_" + (new Date()).getTime());
                    if (image == null) {
                        ToastHelper.show(HabitDetailActivity.this, "分享图片保存失败");
                        return;
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, image);
                    // Wraps the send intent in a system chooser titled for sharing the habit.
                    Intent intent2 = Intent.createChooser(intent, "分享目标");
                    startActivity(intent2);
                } else {
                    ToastHelper.show(HabitDetailActivity.this, "请授予相关功能的权限");

                    Util.verifyStoragePermissions(HabitDetailActivity.this);
                }
            }
        });

        // The sign area works as a toggle. If today is not signed yet, it signs, and offers
        // yesterday too when that is allowed. If today is already signed, it asks for confirmation
        // before cancelling. Habits that are not in progress are refused.
        signLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (habit == null) return;
                if (habit.getState() != Habit.HABIT_STATE_ING) {
                    ToastHelper.show(HabitDetailActivity.this, "当前状态无法打卡");
                    return;
                }

                if (!habit.isSignToday()) {
                    // A result of 0 means yesterday can still be signed, so the dialog lets the
                    // user pick today or yesterday. Any other result signs today straight away.
                    if (Util.canSignYesterday(habit) == 0) {
                        SignYesterdayDialog.OnSignListener onSignListener = new SignYesterdayDialog.OnSignListener() {
                            @Override
                            public void onSignToday() {
                                // Ticks the box before the server answers. The sign reply, or its
                                // failure, redraws the box from habit.
                                checkBox.setChecked(true, true);

                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  打卡");

                                // Sends the current continueDays along with the habit id.
                                HttpRestClient.api(new ApiHabitSignToday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);

                                SoundUtils.playSignSound(HabitDetailActivity.this, R.raw.ok);

                                SoundUtils.vibrator(HabitDetailActivity.this, 200);
                            }

                            @Override
                            public void onSignYesterday() {
                                // The VIP flag in shared preferences gates signing yesterday.
                                // Non-VIP users go to GetVipActivity with rechargeFrom 3, while
                                // the menu and the sign-yesterday link show VipGuideDialog with 4
                                // instead.
                                if (HabitSharedPre.instance().getBoolean("isVip")) {
                                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  昨日补签");
                                    HttpRestClient.api(new ApiHabitSignYesterday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                                } else {
                                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  昨日补签 - VIP引导");
                                    Intent intent = new Intent(HabitDetailActivity.this, GetVipActivity.class);
                                    intent.putExtra("rechargeFrom", 3);
                                    startActivity(intent);
                                }
                            }
                        };

                        new SignYesterdayDialog(HabitDetailActivity.this, onSignListener).show();
                    } else {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  打卡");
                        checkBox.setChecked(true, true);

                        // These locals shadow the habitId field. They hold the held habit's own
                        // values, not the intent extra.
                        int habitId = habit.getHabitId();
                        int continueDays = habit.getContinueDays();

                        HttpRestClient.api(new ApiHabitSignToday(HabitDetailActivity.this, habitId, continueDays), HabitDetailActivity.this);

                        SoundUtils.playSignSound(HabitDetailActivity.this, R.raw.ok);

                        SoundUtils.vibrator(HabitDetailActivity.this, 200);
                    }
                } else {
                    TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  取消打卡弹框");
                    // The message warns that cancelling also deletes today's diary entry. The
                    // request is sent only if the user confirms.
                    NDialog nDialog = new NDialog(HabitDetailActivity.this);
                    nDialog.setTitleColor(Color.parseColor("#0d6557")).setTitleSize(17);
                    nDialog.setMessage("取消后，当天的打卡日记也会被删除\n确定取消今天的打卡吗？").setMessageSize(15).setMessageColor(Color.parseColor("#707070"));
                    nDialog.setPositiveButtonText("确定").setPositiveTextColor(Color.parseColor("#177c6c"));
                    nDialog.setNegativeButtonText("不了").setNegativeTextColor(Color.parseColor("#239381"));
                    nDialog.setButtonCenter(false).setButtonSize(14);
                    nDialog.setCancleable(true);
                    nDialog.setOnConfirmListener(new NDialog.OnConfirmListener() {
                        @Override
                        public void onClick(int which) {
                            // The cancel request is sent only when the dialog reports which as 1.
                            // Any other value does nothing.
                            if (which == 1) {
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  取消打卡");
                                HttpRestClient.api(new ApiCancelSignToday(HabitDetailActivity.this, habit.getHabitId()), HabitDetailActivity.this);
                            }
                        }
                    }).create(100).show();
                }
            }
        });

        limitTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (habit == null) return;
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间");

                // onSetLimit sends the chosen start and end times. onSetAllDay sends 0 and 0, the
                // pair that loadHabitData shows as signable all day.
                SetLimitTimeDialog setLimitTimeDialog = new SetLimitTimeDialog(HabitDetailActivity.this, habit, new SetLimitTimeDialog.OnSetLimitListener() {

                    @Override
                    public void onSetLimit(long startTime, long endTime) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间 - 提交");
                        HttpRestClient.api(new ApiSetHabitLimitTime(habit.getHabitId(), startTime, endTime), HabitDetailActivity.this);
                    }

                    @Override
                    public void onSetAllDay() {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  设置打卡时间 - 恢复全天");
                        HttpRestClient.api(new ApiSetHabitLimitTime(habit.getHabitId(), 0, 0), HabitDetailActivity.this);
                    }

                });

                setLimitTimeDialog.show();

            }
        });

        depositLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看契约金_" + habit.isRechargeSucceed());
                // DepositActivity receives the habit through this shared Application field rather
                // than through the intent.
                Application.tempDepositHabit = habit;
                Intent intent = new Intent(HabitDetailActivity.this, DepositActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (habit == null) return;
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看更多");
                // The popup menu is anchored to the "more" button. Each of its actions is refused
                // while the habit is not in progress.
                PopupMenu mPopupMenu = new PopupMenu(HabitDetailActivity.this, findViewById(R.id.more));
                mPopupMenu.getMenuInflater().inflate(R.menu.menu_habit_detail, mPopupMenu.getMenu());

                mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Handles item_2 (rename), item_3 (sign yesterday) and item_4 (abandon).
                        // Any other id falls through to default and does nothing.
                        switch (menuItem.getItemId()) {
                            case R.id.item_2:
                                if (habit.getState() != Habit.HABIT_STATE_ING) {
                                    ToastHelper.show(HabitDetailActivity.this, "该目标的状态无法进行此操作");
                                    break;
                                }
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  修改目标名称");
                                HabitEditDialog habitEditDialog = new HabitEditDialog(HabitDetailActivity.this, habit.getHabitIcon(), habit.getName(), habit.getHabitId());

                                habitEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (Application.tempNeedRefreshDetail) {
                                            Application.tempNeedRefreshDetail = false;
                                            getDetail();
                                        }
                                    }
                                });

                                habitEditDialog.show();
                                break;
                            case R.id.item_3:
                                if (habit.getState() != Habit.HABIT_STATE_ING) {
                                    ToastHelper.show(HabitDetailActivity.this, "该目标的状态无法进行此操作");
                                    break;
                                }

                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  补签昨日");

                                // A result of 0 allows the sign for VIP users. Results 1, 2 and 3
                                // toast the reason: the daily 23:59 deadline, a new habit, or
                                // yesterday already signed. Any other value shows nothing.
                                int result = Util.canSignYesterday(habit);

                                if (result == 0) {
                                    if (HabitSharedPre.instance().getBoolean("isVip")) {
                                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签");
                                        HttpRestClient.api(new ApiHabitSignYesterday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                                    } else {
                                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签 - VIP引导");
                                        new VipGuideDialog(HabitDetailActivity.this, 4).show();
                                    }
                                } else if (result == 1) {
                                    ToastHelper.show(HabitDetailActivity.this, "每天23:59前，可为昨日补签");
                                } else if (result == 2) {
                                    ToastHelper.show(HabitDetailActivity.this, "新目标不支持补签昨日");
                                } else if (result == 3) {
                                    ToastHelper.show(HabitDetailActivity.this, "昨日已打卡，不需要补签");
                                }

                                break;
                            case R.id.item_4:
                                if (habit.getState() != Habit.HABIT_STATE_ING) {
                                    ToastHelper.show(HabitDetailActivity.this, "该目标的状态无法进行此操作");
                                    break;
                                }
                                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  放弃目标");
                                // Confirmation comes first. Only its positive button sends the
                                // abandon request, and the reply then closes this page.
                                showAbandonDialog();
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                });

                mPopupMenu.show();
            }
        });

        // Repeats the menu's sign-yesterday path as a direct link on the page, with the same state
        // check and the same result codes.
        signYesterday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (habit == null) return;
                if (habit.getState() != Habit.HABIT_STATE_ING) {
                    ToastHelper.show(HabitDetailActivity.this, "该目标的状态无法进行此操作");
                    return;
                }

                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  补签昨日");

                int result = Util.canSignYesterday(habit);

                if (result == 0) {
                    if (HabitSharedPre.instance().getBoolean("isVip")) {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签");
                        HttpRestClient.api(new ApiHabitSignYesterday(HabitDetailActivity.this, habit.getHabitId(), habit.getContinueDays()), HabitDetailActivity.this);
                    } else {
                        TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情 more 昨日补签 - VIP引导");
                        new VipGuideDialog(HabitDetailActivity.this, 4).show();
                    }
                } else if (result == 1) {
                    ToastHelper.show(HabitDetailActivity.this, "每天23:59前，可为昨日补签");
                } else if (result == 2) {
                    ToastHelper.show(HabitDetailActivity.this, "新目标不支持补签昨日");
                } else if (result == 3) {
                    ToastHelper.show(HabitDetailActivity.this, "昨日已打卡，不需要补签");
                }
            }
        });

        // 查看日记
        diaryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (habit == null) return;
                TCAgent.onEvent(HabitDetailActivity.this, "HabitDetail_目标详情  查看日记");
                Intent intent = new Intent(HabitDetailActivity.this, DiaryActivity.class);
                // DiaryActivity gets both the id and the name, so it can show the habit's name
                // without loading it again.
                intent.putExtra("habitId", habit.getHabitId());
                intent.putExtra("habitName", habit.getName());
                startActivity(intent);
            }
        });
        // 更换背景
        findViewById(R.id.change_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (habit == null) return;
                new HabitBackSelectDialog(HabitDetailActivity.this, new HabitBackSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelect(int index) {
                        // Sends the choice to the server and shows the chosen image at once,
                        // without waiting for the reply. The reply only confirms with a toast.
                        setBackImage(index);
                        configBackImage(index);
                    }
                }).show();
            }
        });

        // The express ad is loaded into express_container only when ManisManager says ads should
        // show.
        if (ManisManager.instance().shouldShowAd()) {
            FrameLayout containerView = findViewById(R.id.express_container);
            ManisManager.instance().loadExpressAd(this, containerView);
        }

        // Runs last, after every listener is in place, so the reply can redraw views that already
        // have their handlers.
        getDetail();
    }

    /**
     * Shows a confirmation dialog. Only the positive button sends the abandon request, and Success
     * then finishes the activity. The negative button only closes the dialog.
     */
    private void showAbandonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(HabitDetailActivity.this);
        builder.setIcon(R.drawable.icon).setTitle(R.string.app_name).setMessage("确定要放弃该目标？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                HttpRestClient.api(new ApiAbandonHabit(HabitDetailActivity.this, habit.getHabitId()), HabitDetailActivity.this);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    /**
     * Reloads when another screen, such as the deposit page, has set tempNeedRefreshDetail while
     * this page was paused. TCAgent page tracking starts here and ends in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        TCAgent.onPageStart(this, this.getClass().getSimpleName());

        if (Application.tempNeedRefreshDetail) {
            Application.tempNeedRefreshDetail = false;
            getDetail();
        }
    }

    /**
     * Picks the id to load. The intent extra comes first and the held habit's id second. If there
     * is neither, the page shows an error and closes. For example, with no extra and a tempHabit
     * of id 7, it asks for detail 7.
     */
    private void getDetail() {
        if (habitId == -1) {
            if (habit == null) {
                ToastHelper.show(this, "获取数据异常，请重试");
                finish();
            } else {
                HttpRestClient.api(new ApiHabitDetail(this, habit.getHabitId()), this);
            }
        } else {
            HttpRestClient.api(new ApiHabitDetail(this, habitId), this);
        }
    }

    boolean isVip;

    /**
     * Sends only the chosen background index to the server. The caller updates the image itself.
     */
    private void setBackImage(int backImage) {
        HttpRestClient.api(new ApiSetHabitBackImage(HabitDetailActivity.this, habit.getHabitId(), backImage), HabitDetailActivity.this);
    }

    /**
     * Redraws the whole page from habit. It runs for the early habit, after detail, sign and
     * limit-time replies, and after sign failures, so every step sets its view outright instead of
     * adding to what is already there.
     */
    private void loadHabitData() {
        // The default icon covers both the loading time and a failed or empty icon URL; an empty
        // one loads nothing.
        Picasso.get().load(TextUtils.isEmpty(habit.getHabitIcon()) ? null : habit.getHabitIcon()).placeholder(R.mipmap.icon_add_default).error(R.mipmap.icon_add_default).into(habitIcon);

        calendarView.setVisibility(View.VISIBLE);

        checkBox.setChecked(habit.isSignToday());

        // The box is never toggled by touch. The sign area's click handler drives all changes to
        // it.
        checkBox.setCheckable(false);

        habitProgressText.setText("已打卡" + habit.getTotalDay() + "天" + "，连续" + habit.getContinueDays() + "天");

        habitProgressAim.setText("达成目标：" + habit.getScopeSignDay() + "天内打卡至少" + habit.getAimSignDay() + "天");
        // The first sign entry is shown as the start date. With no entries, the text says the
        // start is the day of the first sign.
        if (habit.getSignList() != null && habit.getSignList().size() > 0) {
            CalendarDay calendarDay = habit.getSignList().get(0);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
            habitProgressDate.setText("起始日期：" + dateFormat.format(calendarDay.getDate()));
        } else {
            habitProgressDate.setText("起始日期为第一次打卡的当天");
        }

        calendarView.setSelectionMode(2);
        calendarView.setTopbarVisible(true);
        calendarView.setPagingEnabled(true);
        // Removes the old decorators and selections first, so repeated redraws do not stack them.
        calendarView.removeDecorators();
        calendarView.clearSelection();

        // Marks every signed day as selected. The first entry sets the earliest month the calendar
        // can page to, and the last entry sets the latest.
        for (int i = 0; i < habit.getSignList().size(); i++) {
            calendarView.setDateSelected(habit.getSignList().get(i), true);

            if (i == 0) {
                CalendarDay calendarDay = habit.getSignList().get(i);
                // Starts the calendar range on the first day of the first sign entry's month, so
                // the whole month stays visible.
                calendarView.state().edit().setMinimumDate(CalendarDay.from(calendarDay.getYear(), calendarDay.getMonth(), 1)).commit();
            }

            if (i == habit.getSignList().size() - 1) {
                CalendarDay calendarDay = habit.getSignList().get(i);
                int year = calendarDay.getYear();
                int month = calendarDay.getMonth();
                int day = calendarDay.getDay();

                // Moves the maximum date to the last day of the last sign's month. The months in
                // this switch run from 0. For example, a last sign of 2024, month 1, day 10
                // becomes 2024, 1, 29, because 2024 is a leap year.
                switch (month) {
                    case 0: // 1月
                    case 2: // 3月
                    case 4: // 5月
                    case 6: // 7月
                    case 7: // 8月
                    case 9: // 10月
                    case 11: // 12月
                        day = 31;
                        break;
                    case 3: // 4月
                    case 5: // 6月
                    case 8: // 9月
                    case 10: // 11月
                        day = 30;
                        break;
                    case 1: // 2月
                        // GregorianCalendar.isLeapYear applies the Gregorian rules, so 2000 counts
                        // as a leap year and 1900 does not.
                        day = new java.util.GregorianCalendar().isLeapYear(year) ? 29 : 28;
                        break;
                    default:
                        break;
                }


                calendarView.state().edit().setMaximumDate(CalendarDay.from(year, month, day)).commit();
            }
        }

        // The first decorator styles every day in green_1. The second styles only the signed days
        // in green_4. Both are added together below.
        SignDecorator signDecorator = new SignDecorator(this);
        signDecorator.setDecorateAll(true);
        signDecorator.setTextColor(R.color.green_1);
        signDecorator.setTextSize(SignDecorator.TextSize.NORMAL);
        SignDecorator signDecorator2 = new SignDecorator(this);
        signDecorator2.setCalendarDays(habit.getSignList());
        signDecorator2.setTextColor(R.color.green_4);
        signDecorator2.setTextSize(SignDecorator.TextSize.NORMAL);

        calendarView.addDecorators(signDecorator, signDecorator2);

        habitName.setText(habit.getName());

        long startTime = habit.getLimitStartTime();
        long endTime = habit.getLimitEndTime();

        // A pair of zeros means no time window. If only one end is zero, that end shows as the
        // start or end of the day. For example, start 0 with an end time shows "00:00:00 - "
        // followed by the end time.
        if (startTime == 0 && endTime == 0) {
            limitTime.setText("全天可打卡");
        } else {
            // The stored values are epoch milliseconds, and only their time of day in the device's
            // time zone is shown.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            String startTimeStr = startTime == 0 ? "00:00:00" : simpleDateFormat.format(startTime);
            String endTimeStr = endTime == 0 ? "23:59:59" : simpleDateFormat.format(endTime);
            limitTime.setText(startTimeStr + " - " + endTimeStr);
        }

        // The (int) cast drops the fraction, so a progress of 66.7 is drawn and shown as 66%. The
        // bar animates over 1500.
        progressBar.setProgress((int) habit.getProgress(), 1500);
        progressText.setText((int) habit.getProgress() + "%");

        // The second argument works out to 140 dp in pixels, which is 420 at density 3.
        mShareProgress.setProgress(habit.getProgress(), 200 * Global.density - 60 * Global.density);
        mShareHabitName.setText(habit.getName());
        mShareHabitText.setText("我已坚持打卡" + habit.getTotalDay() + "天");

        // Shows today's date, not a diary date. The month is 0-based as in the switch above, so 1
        // is added before Util.getEngMon.
        diaryText.setText(CalendarDay.today().getDay() + " " + Util.getEngMon(CalendarDay.today().getMonth() + 1));

        // The deposit row depends on recharge and state. Recharged habits show it while in
        // progress or done. Habits that are not recharged show the join offer only while in
        // progress. Failed and abandoned habits hide it either way, and done habits get the
        // completed suffix on their name.
        if (habit.isRechargeSucceed()) {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("已加入目标激励计划");
                depositText.setText("达成目标，返还契约金领取VIP");
            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("已完成目标激励计划");
                depositText.setText("恭喜您达成目标!");
                habitName.setText(habit.getName() + "（已完成）");
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL || habit.getState() == Habit.HABIT_STATE_ABANDON) {
                depositLayout.setVisibility(View.GONE);
            }
        } else {
            if (habit.getState() == Habit.HABIT_STATE_ING) {
                depositLayout.setVisibility(View.VISIBLE);
                depositArrow.setVisibility(View.VISIBLE);
                depositState.setText("加入目标激励计划");
                depositText.setText("达成目标，返还契约金领取VIP");
            } else if (habit.getState() == Habit.HABIT_STATE_DONE) {
                depositLayout.setVisibility(View.GONE);
                habitName.setText(habit.getName() + "（已完成）");
            } else if (habit.getState() == Habit.HABIT_STATE_FAIL || habit.getState() == Habit.HABIT_STATE_ABANDON) {
                depositLayout.setVisibility(View.GONE);
            }
        }

        if (habit.getState() == Habit.HABIT_STATE_ING) {
            signLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the sign area's space in the layout, so the page does not shift when
            // a habit ends.
            signLayout.setVisibility(View.INVISIBLE);
        }

        configBackImage(habit.getBackImage());
    }

    /**
     * Indexes 0 and 1 both show the first background. Values outside 0 to 11 leave the current
     * image unchanged.
     */
    private void configBackImage(int index) {
        switch (index) {
            case 0:
            case 1:
                currentBackImage.setImageResource(R.mipmap.habit_bg1);
                break;
            case 2:
                currentBackImage.setImageResource(R.mipmap.habit_bg2);
                break;
            case 3:
                currentBackImage.setImageResource(R.mipmap.habit_bg3);
                break;
            case 4:
                currentBackImage.setImageResource(R.mipmap.habit_bg4);
                break;
            case 5:
                currentBackImage.setImageResource(R.mipmap.habit_bg5);
                break;
            case 6:
                currentBackImage.setImageResource(R.mipmap.habit_bg6);
                break;
            case 7:
                currentBackImage.setImageResource(R.mipmap.habit_bg7);
                break;
            case 8:
                currentBackImage.setImageResource(R.mipmap.habit_bg8);
                break;
            case 9:
                currentBackImage.setImageResource(R.mipmap.habit_bg9);
                break;
            case 10:
                currentBackImage.setImageResource(R.mipmap.habit_bg10);
                break;
            case 11:
                currentBackImage.setImageResource(R.mipmap.habit_bg11);
                break;
            default:
                break;
        }
    }

    /**
     * 获取分享图片的Bitmap
     */
    public Bitmap getShareImage(View view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        return loadBitmapFromView(view);
    }

    /**
     * 从View中抽取Bitmap
     */
    private Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * Writes the bitmap under the external storage root in the 3Habit folder, creating missing
     * folders, and returns a file Uri. Any I/O error is printed and null is returned. The share
     * handler checks for that null.
     */
    private static Uri saveBitmap(Bitmap bm, String picName) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/3Habit/" + picName + ".jpg";
            File f = new File(filePath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            return Uri.fromFile(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Handles each reply by its type string. Detail, sign and limit-time replies carry a Habit
     * that replaces the held one. Abandon and cancel-sign close the page. Every reply except
     * detail marks the list screen for refresh.
     */
    @Override
    public void Success(String type, Object result) {
        if (type.equals("habit/detail")) {
            // Makes the deposit row visible before the redraw. loadHabitData then hides it again
            // for the states that have no deposit row.
            depositLayout.setVisibility(View.VISIBLE);
            loadingView.hide();
            swipeRefreshLayout.setRefreshing(false);
            habit = (Habit) result;
            LogHelper.i(getClass(), "qiao1 = " + habit.getName());
            loadHabitData();
        } else if (type.equals("habit/abandon")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已放弃该目标");
            finish();
        } else if (type.equals("habit/sign") || type.equals("habit/signYesterday")) {
            Application.tempNeedRefreshList = true;
            habit = (Habit) result;
            LogHelper.i(getClass(), "qiao1 = " + habit.getName());
            loadHabitData();

            boolean isRedPacketOpen = HabitSharedPre.instance().getBoolean("ali_red_open");
            LogHelper.i(getClass(), "isRedPacketOpen = " + isRedPacketOpen);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String todayTimeStr = dateFormat.format(new Date().getTime());
            String aliRed = HabitSharedPre.instance().getString("ali_red", null);
            LogHelper.i(getClass(), "todayTimeStr = " + todayTimeStr + "  ?  " + aliRed);
            // A sign that completes the habit shows the success dialog instead of an ad.
            if (habit.getState() == Habit.HABIT_STATE_DONE) {
                new HabitSuccessDialog(HabitDetailActivity.this, habit).show();
            } else {
                if (ManisManager.instance().shouldShowAd()) {
                    ManisManager.instance().loadInteractionExpressAd(HabitDetailActivity.this);
                }
            }
        } else if (type.equals("habit/cancelSign")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "已取消今日的打卡");
            // Closes the page after a successful cancel instead of redrawing it, so the previous
            // screen shows the updated list.
            finish();
        } else if (type.equals("habit/setHabitLimitTime")) {
            Application.tempNeedRefreshList = true;
            habit = (Habit) result;
            loadHabitData();
            ToastHelper.show(this, "打卡时间设置成功");
        } else if (type.equals("habit/setHabitBackImage")) {
            Application.tempNeedRefreshList = true;
            ToastHelper.show(this, "背景更换成功");
        }
    }

    @Override
    public void Failed(String type, String message) {
        // Any failure stops the loading and refresh indicators and shows the server's message.
        // For a failed sign, the existing habit is rebound to undo the optimistic tick.
        loadingView.hide();
        swipeRefreshLayout.setRefreshing(false);
        ToastHelper.show(this, message);

        // Redraws from the unchanged habit so the early tick is cleared. Only this exact server
        // message about the plan no longer being achievable opens the failure dialog; any other
        // message is just toasted.
        if (type.equals("habit/sign") || type.equals("habit/signYesterday")) {
            loadHabitData();
            if (!TextUtils.isEmpty(message) && message.equals("根据您设定的打卡计划，已无法完成，目标失败")) {
                new HabitFailedDialog(HabitDetailActivity.this).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the TCAgent page tracking that onResume started.
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }
}
