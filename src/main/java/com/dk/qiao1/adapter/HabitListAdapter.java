/*
 * Drives the home screen's habit list. Each Habit becomes a card showing its name, icon, day
 * count, sign calendar, progress bar and background. An empty list shows a single add cell
 * instead. Taps open the detail screen or the diary editor, or sign today. A long press opens a
 * menu to view details, cancel today's sign or sign yesterday. Sign and cancel requests go through
 * HttpRestClient and report to the OnApiListener given to the constructor. The card flips its own
 * views at once, and the adapter's list changes only when addList replaces it.
 */
package com.dk.qiao1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dk.qiao1.Application;
import com.dk.qiao1.Global;
import com.dk.qiao1.HabitSharedPre;
import com.dk.qiao1.R;
import com.dk.qiao1.acty.AddHabitActivity;
import com.dk.qiao1.acty.EditDiaryActivity;
import com.dk.qiao1.acty.HabitDetailActivity;
import com.dk.qiao1.api.ApiCancelSignToday;
import com.dk.qiao1.api.ApiHabitSignToday;
import com.dk.qiao1.api.ApiHabitSignYesterday;
import com.dk.qiao1.api.HttpRestClient;
import com.dk.qiao1.api.OnApiListener;
import com.dk.qiao1.model.Habit;
import com.dk.qiao1.util.SoundUtils;
import com.dk.qiao1.util.ToastHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.util.ViewUtil;
import com.dk.qiao1.widget.AnimNumberText;
import com.dk.qiao1.widget.FontTextView;
import com.dk.qiao1.widget.HabitProgress;
import com.dk.qiao1.widget.SignYesterdayDialog;
import com.dk.qiao1.widget.SmoothCheckBox;
import com.dk.qiao1.widget.VipGuideDialog;
import com.dk.qiao1.widget.calendarview.MaterialCalendarView;
import com.dk.qiao1.widget.decorator.SignDecorator;
import com.necer.ndialog.NDialog;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class HabitListAdapter extends RecyclerView.Adapter<HabitListAdapter.ViewHolder> {

    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; each
     * picks the layout and which ViewHolder fields get filled.
     */
    private static final int ITEM_TYPE_HABIT = 0;
    private static final int ITEM_TYPE_HABIT_ADD_1LINE = 1;
    private static final int ITEM_TYPE_HABIT_ADD = 2;

    private ArrayList<Habit> list;

    private Context context;
    private OnApiListener onApiListener;

    /**
     * Shared by every habit card and by the first entry of the long-press menu. It passes the
     * tapped Habit to the detail screen through the static Application.tempHabit rather than
     * Intent extras, so a view without a Habit tag does nothing.
     */
    private View.OnClickListener habitClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() == null) {
                return;
            }
            Habit habit = (Habit) view.getTag();
            TCAgent.onEvent(context, "HabitLit_主页  点击目标项");
            Application.tempHabit = habit;
            Intent intent = new Intent(context, HabitDetailActivity.class);
            context.startActivity(intent);
        }
    };
    /**
     * Side margin of each card in pixels, 15dp scaled by Global.density; at density 3 it is 45px.
     */
    int leftAndRight;

    public HabitListAdapter(Context context, OnApiListener onApiListener) {
        this.context = context;
        this.onApiListener = onApiListener;
        leftAndRight = (int) (15 * Global.density);
    }

    /**
     * Replaces rather than appends: the adapter's list is cleared, refilled from the argument and
     * the whole RecyclerView redrawn. A null argument is ignored and keeps the current items,
     * while an empty one switches the view to the single add cell. The items are copied into the
     * adapter's own ArrayList, so later changes to the caller's list are not seen until the next
     * call.
     */
    public void addList(ArrayList<Habit> list) {
        if (list == null) {
            return;
        }

        if (this.list == null)
            this.list = new ArrayList<>();

        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public HabitListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HabitListAdapter.ViewHolder holder = null;

        // Listeners that need only the Habit are attached once per holder here and read the item
        // from the view tag, which onBindViewHolder sets again on every bind.
        if (viewType == ITEM_TYPE_HABIT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit, parent, false);
            holder = new HabitListAdapter.ViewHolder(view);
            holder.cellView = view.findViewById(R.id.cell_layout);
            holder.habitIcon = view.findViewById(R.id.habit_icon);
            holder.name = (FontTextView) view.findViewById(R.id.title_text);
            holder.signView = view.findViewById(R.id.checkbox_view);
            holder.diaryView = view.findViewById(R.id.diary_view);
            holder.text = (AnimNumberText) view.findViewById(R.id.habit_progress_text);
            holder.textAll = (TextView) view.findViewById(R.id.habit_progress_all);
            holder.checkBox = (SmoothCheckBox) view.findViewById(R.id.checkbox);
            holder.calendarView = (MaterialCalendarView) view.findViewById(R.id.habit_calendarView);
            holder.progressBar = (HabitProgress) view.findViewById(R.id.progress);
            holder.depositImage = (ImageView) view.findViewById(R.id.deposit);
            holder.expIcon = (ImageView) view.findViewById(R.id.exp_icon);
            holder.expAddView = view.findViewById(R.id.exp_add_layout);
            holder.expAddText = (FontTextView) view.findViewById(R.id.exp_add_text);
            holder.diaryIcon = (ImageView) view.findViewById(R.id.diary_icon);
            holder.habitBg = (ImageView) view.findViewById(R.id.habit_bg);

            holder.cellView.setOnClickListener(habitClick);
            holder.diaryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() == null) {
                        return;
                    }
                    Habit habit = (Habit) view.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  点击日记图标");
                    // The static tempSignDiary is cleared before the editor opens, so no diary
                    // left there by an earlier use is handed to it; the habit itself goes in the
                    // Intent extras.
                    Application.tempSignDiary = null;
                    Intent intent = new Intent(context, EditDiaryActivity.class);
                    intent.putExtra("habitId", habit.getHabitId());
                    intent.putExtra("habitName", habit.getName());
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD_1LINE) {
            // The cell shown when there are no habits; it only opens AddHabitActivity.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_add_1line, parent, false);
            holder = new HabitListAdapter.ViewHolder(view);
            holder.addView = view.findViewById(R.id.cell_layout);

            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第一个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        } else if (viewType == ITEM_TYPE_HABIT_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_habit_add, parent, false);
            holder = new HabitListAdapter.ViewHolder(view);
            holder.addView = view.findViewById(R.id.cell_layout);
            holder.addText = (FontTextView) view.findViewById(R.id.habit_add);

            holder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TCAgent.onEvent(context, "HabitLit_主页  添加第2/3个目标");
                    Intent intent = new Intent(context, AddHabitActivity.class);
                    context.startActivity(intent);
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final HabitListAdapter.ViewHolder holder, int position) {
        int habitType = getItemViewType(position);

        if (habitType == ITEM_TYPE_HABIT) {
            // Margins are set on every bind because holders are reused; a card recycled from
            // position 0 would otherwise keep its larger top gap. Non-VIP users get 45dp above the
            // first card and everyone else 25dp. Cards from position 4 on get a 90dp bottom
            // margin. At density 3 these are 135px, 75px and 270px.
            boolean isVip = HabitSharedPre.instance().getBoolean("isVip");
            int bottomMargin = 0;
            if (list != null && position >= 4) {
                bottomMargin = (int) (90 * Global.density);
            }
            if (!isVip && position == 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cellView.getLayoutParams();
                layoutParams.setMargins(leftAndRight, (int) (45 * Global.density), leftAndRight, bottomMargin);
                holder.cellView.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.cellView.getLayoutParams();
                layoutParams.setMargins(leftAndRight, (int) (25 * Global.density), leftAndRight, bottomMargin);
                holder.cellView.setLayoutParams(layoutParams);
            }


            // A habit card is only requested for an index inside a non-empty list, since
            // getItemViewType returns the add cell type for position 0 of an empty list and
            // getItemCount is 0 for a null one.
            final Habit habit = list.get(position);
            holder.cellView.setTag(habit);

            if (!TextUtils.isEmpty(habit.getName()))
                holder.name.setText(habit.getName());

            if (!TextUtils.isEmpty(habit.getHabitIcon()))
                Picasso.get().load(habit.getHabitIcon())
                        .placeholder(R.mipmap.icon_add_default)
                        .error(R.mipmap.icon_add_default)
                        .into(holder.habitIcon);

            // The "%1$01.0f" pattern prints the day count with no decimals. Together with the "/"
            // and target set next, 12 days of 30 read "12/30".
            holder.text.showNumberWithAnimation(habit.getTotalDay(), "%1$01.0f");
            holder.textAll.setText("/" + habit.getAimSignDay());

            holder.checkBox.setChecked(habit.isSignToday());
            holder.checkBox.setCheckable(false);

            // Signed today: the sign button gives way to the diary button and the earned amount
            // shows, so todaySignAdd 5 reads "+5". Not signed: only the sign button shows.
            if (habit.isSignToday()) {
                holder.signView.setVisibility(View.GONE);
                holder.diaryView.setVisibility(View.VISIBLE);

                holder.expAddView.setVisibility(View.VISIBLE);
                holder.expAddText.setText("+" + habit.getTodaySignAdd());
            } else {

                holder.signView.setVisibility(View.VISIBLE);
                holder.diaryView.setVisibility(View.GONE);

                holder.expAddView.setVisibility(View.GONE);
            }

            holder.cellView.setTag(habit);
            holder.diaryView.setTag(habit);
            // All three views carry the same Habit because each listener reads its item from the
            // view it was attached to.
            holder.signView.setTag(habit);

            // A new listener is attached on each bind so its closure captures this holder. A tap
            // does nothing if today is already signed. When Util.canSignYesterday returns 0, a
            // dialog lets the user sign today or yesterday; any other code signs today directly.
            holder.signView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag() == null) {
                        return;
                    }
                    final Habit habit = (Habit) view.getTag();
                    if (!habit.isSignToday()) {
                        int n = Util.canSignYesterday(habit);
                        if (n == 0) {
                            new SignYesterdayDialog(context, new SignYesterdayDialog.OnSignListener() {
                                @Override
                                public void onSignToday() {
                                    // The sign/diary visibility swap waits for the check animation
                                    // to finish; in the direct-sign branch below, the views swap
                                    // right away.
                                    holder.checkBox.setChecked(true, true, new SmoothCheckBox.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                                            holder.signView.setVisibility(View.GONE);
                                            holder.diaryView.setVisibility(View.VISIBLE);
                                        }
                                    });

                                    // The UI changes optimistically before the server replies, and
                                    // the local Habit is not updated here. Results go to the
                                    // onApiListener, which presumably reloads the list through
                                    // addList.
                                    HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), onApiListener);
                                    SoundUtils.playSignSound(context, R.raw.ok);
                                    SoundUtils.vibrator(context, 200);

                                    TCAgent.onEvent(context, "HabitLit_主页  打卡");
                                }

                                @Override
                                public void onSignYesterday() {
                                    // Yesterday's sign request is sent only when HabitSharedPre
                                    // flags the user as VIP; otherwise the VIP guide dialog opens
                                    // and no request is made.
                                    if (HabitSharedPre.instance().getBoolean("isVip")) {
                                        TCAgent.onEvent(context, "HabitLit_主页  昨日补签");
                                        HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), onApiListener);
                                    } else {
                                        TCAgent.onEvent(context, "HabitLit_主页  昨日补签 - VIP引导");
                                        new VipGuideDialog(context, 12).show();
                                    }
                                }
                            }).show();

                        } else {
                            // Direct sign: the box is checked, ApiHabitSignToday is sent with the
                            // current continueDays, and a sound plays with a 200ms vibration. The
                            // sign and diary views swap without waiting for the reply.
                            TCAgent.onEvent(context, "HabitLit_主页  打卡");
                            holder.checkBox.setChecked(true, true);
                            HttpRestClient.api(new ApiHabitSignToday(context, habit.getHabitId(), habit.getContinueDays()), onApiListener);
                            SoundUtils.playSignSound(context, R.raw.ok);
                            SoundUtils.vibrator(context, 200);
                            holder.signView.setVisibility(View.GONE);
                            holder.diaryView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // The menu's flag is the index of the chosen entry in the content array, so 0 is
            // details, 1 is cancel and 2 is sign yesterday; reordering the array changes which
            // branch runs.
            holder.cellView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    if (v.getTag() == null) {
                        return false;
                    }
                    final Habit habit = (Habit) v.getTag();
                    TCAgent.onEvent(context, "HabitLit_主页  目标长按");
                    String[] content = new String[]{"查看详情", "取消打卡", "补签昨日"};
                    NDialog dialog = new NDialog(context);
                    dialog.setItems(content)//设置要显示的数据
                            .setItemGravity(Gravity.CENTER) //文字的显示位置
                            .setItemColor(ViewUtil.getAttrColor(context, R.attr.color_5))//字体颜色
                            .setItemHeigh(60)//行高dp
                            .setItemSize(15) //字体大小 sp
                            .setDividerHeigh(1) //分割线高度 dp
                            .setAdapter(null)
                            .setDividerColor(Color.parseColor("#c1c1c1")) //分割线颜色
                            .setHasDivider(true) //是否显示分割线
                            .setOnChoiceListener(new NDialog.OnChoiceListener() {
                                @Override
                                public void onClick(String text, int flag) {
                                    if (flag == 0) {
                                        // Reuses habitClick with the long-pressed cell, whose tag
                                        // holds the same Habit, so both paths open the detail
                                        // screen the same way.
                                        habitClick.onClick(v);
                                    } else if (flag == 1) {
                                        // Cancel is offered only when the local Habit says today
                                        // is signed. The card returns to its unsigned look and the
                                        // box unchecks before the ApiCancelSignToday request goes
                                        // out.
                                        if (habit.isSignToday()) {
                                            TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 取消打卡");
                                            holder.diaryView.setVisibility(View.GONE);
                                            holder.signView.setVisibility(View.VISIBLE);

                                            holder.checkBox.setChecked(false, true);

                                            HttpRestClient.api(new ApiCancelSignToday(context, habit.getHabitId()), onApiListener);
                                        } else {
                                            ToastHelper.show(context, "今日未打卡");
                                        }
                                    } else if (flag == 2) {
                                        TCAgent.onEvent(context, "HabitLit_主页  目标长按 - 补签昨日");

                                        // Same eligibility check as the tap path. Code 0 allows
                                        // yesterday's sign, for VIP users only. Codes 1, 2 and 3
                                        // each show their own toast, and any other value does
                                        // nothing.
                                        int n = Util.canSignYesterday(habit);
                                        if (n == 0) {
                                            if (HabitSharedPre.instance().getBoolean("isVip")) {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签");
                                                HttpRestClient.api(new ApiHabitSignYesterday(context, habit.getHabitId(), habit.getContinueDays()), onApiListener);
                                            } else {
                                                TCAgent.onEvent(context, "HabitLit_主页 长按菜单 昨日补签 - VIP引导");
                                                new VipGuideDialog(context, 13).show();
                                            }
                                        } else if (n == 1) {
                                            ToastHelper.show(context, "每天23:59前，可为昨日补签");

                                        } else if (n == 2) {
                                            ToastHelper.show(context, "新目标不支持补签昨日");

                                        } else if (n == 3) {
                                            ToastHelper.show(context, "昨日已打卡，不需要补签");
                                        }
                                    }
                                }
                            })//监听
                            .create(300)
                            .show(); //显示
                    // The menu takes the long press, so no click follows it.
                    return true;
                }
            });
            // The deposit badge shows only when isRechargeSucceed is true and is hidden otherwise,
            // so recycled cards never keep it by mistake.
            if (habit.isRechargeSucceed())
                holder.depositImage.setVisibility(View.VISIBLE);
            else
                holder.depositImage.setVisibility(View.GONE);

            // The calendar is reset on each bind, with decorators removed and the selection
            // cleared, before this habit's sign dates are selected. Without this a recycled card
            // would still show the previous habit's dates.
            holder.calendarView.setSelectionMode(2);
            holder.calendarView.setTopbarVisible(false);
            holder.calendarView.setPagingEnabled(false);
            holder.calendarView.removeDecorators();
            holder.calendarView.clearSelection();
            for (int i = 0; i < habit.getSignList().size(); i++) {
                holder.calendarView.setDateSelected(habit.getSignList().get(i), true);
            }

            // Two decorators are added in this order: one over every day with grey text, then one
            // limited to the sign dates with white text.
            SignDecorator disableDecorator = new SignDecorator(context);
            disableDecorator.setDecorateAll(true);
            disableDecorator.setTextColor(R.color.grey_4);
            disableDecorator.setTextSize(SignDecorator.TextSize.NORMAL);

            SignDecorator selectDecorator = new SignDecorator(context);
            selectDecorator.setCalendarDays(habit.getSignList());
            selectDecorator.setTextColor(R.color.white);
            selectDecorator.setTextSize(SignDecorator.TextSize.NORMAL);

            holder.calendarView.addDecorators(disableDecorator, selectDecorator);

            // The width is the screen width minus two 15dp margins, matching leftAndRight on each
            // side; a 1080px screen at density 3 gives 990px.
            holder.progressBar.setProgressWithAnimation(habit.getProgress(), Global.windowsWidth - Global.density * 30);

            // backImage values 2 to 11 pick the matching background; 1 and any other value fall
            // back to habit_bg1.
            switch (habit.getBackImage()) {
                case 1:
                default:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg1);
                    break;
                case 2:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg2);
                    break;
                case 3:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg3);
                    break;
                case 4:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg4);
                    break;
                case 5:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg5);
                    break;
                case 6:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg6);
                    break;
                case 7:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg7);
                    break;
                case 8:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg8);
                    break;
                case 9:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg9);
                    break;
                case 10:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg10);
                    break;
                case 11:
                    holder.habitBg.setImageResource(R.mipmap.habit_bg11);
                    break;
            }
        } else if (habitType == ITEM_TYPE_HABIT_ADD) {
            // The add cell keeps a 25dp top margin and no bottom margin. Its label is set from its
            // position 0, 1 or 2.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.addView.getLayoutParams();
            layoutParams.setMargins(leftAndRight, (int) (25 * Global.density), leftAndRight, 0);
            holder.addView.setLayoutParams(layoutParams);

            if (position == 0)
                holder.addText.setText("添加第一个目标");
            else if (position == 1)
                holder.addText.setText("添加第二个目标");
            else if (position == 2)
                holder.addText.setText("添加最后一个目标");
        }
    }

    @Override
    public long getItemId(int position) {

        return super.getItemId(position);
    }

    /**
     * A null list, or position 0 of an empty list, gives the single add cell; every other position
     * is a habit card.
     */
    @Override
    public int getItemViewType(int position) {
        if (list == null) {
            return ITEM_TYPE_HABIT_ADD_1LINE;
        }

        if (list.size() == 0 && position == 0) {
            return ITEM_TYPE_HABIT_ADD_1LINE;
        }
        return ITEM_TYPE_HABIT;
    }

    /**
     * Nothing is shown until addList has received a non-null list; from then on the count is at
     * least 1.
     */
    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        int size = list.size();

        // an empty list still shows the single "add" cell
        if (size == 0) {
            size = 1;
        }
        return size;
    }

    @Override
    public void onViewRecycled(HabitListAdapter.ViewHolder holder) {

        super.onViewRecycled(holder);
    }

    /**
     * Fields are filled in onCreateViewHolder by view type. Habit cards set the card fields, and
     * add cells set only addView, plus addText for the numbered variant. The rest stay null for
     * that holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View addView;
        View cellView;
        FontTextView addText;
        FontTextView name;
        AnimNumberText text;
        TextView textAll;
        ImageView habitIcon;
        SmoothCheckBox checkBox;
        MaterialCalendarView calendarView;
        HabitProgress progressBar;
        ImageView depositImage;
        ImageView expIcon;
        View expAddView;
        FontTextView expAddText;
        ImageView diaryIcon;
        View signView;
        View diaryView;
        ImageView habitBg;

        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
