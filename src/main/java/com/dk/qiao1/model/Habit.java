/*
 * Holds one habit: ids, name, times, a state code, deposit and refund details, card look, a card's
 * author and content, and the list of sign-in days. Most members are plain getters and setters. A
 * few derive values from signList: the entry count, the current streak, progress toward
 * aimSignDay, and whether today or yesterday is signed. Those methods also store their result in
 * totalDay, isSignToday or isSignYesterday, and the getState* readers return only what was last
 * stored, so call the computing method first when a fresh value matters.
 */
package com.dk.qiao1.model;

import com.dk.qiao1.util.LogHelper;
import com.dk.qiao1.util.Util;
import com.dk.qiao1.widget.calendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 习惯体
 */
public class Habit {
    /*习惯状态*/
    public static int HABIT_STATE_ING = 0;
    /**
     * The codes run 0 to 3 in this order; setState accepts any int and checks against none of
     * them.
     */
    public static int HABIT_STATE_DONE = 1;
    public static int HABIT_STATE_FAIL = 2;
    public static int HABIT_STATE_ABANDON = 3;
    /*习惯id*/
    private int habitId;
    private String name;

    /*开始时间*/
    private long startTime;
    /*结束时间*/
    private long endTime;
    /*退款时间*/
    private long refundTime = 0;
    private String refundChannel;
    /**
     * Like refundTime, these start at 0 until a setter runs.
     */
    private long limitStartTime = 0;
    private long limitEndTime = 0;
    private long lastSetLimitTime = 0;
    /*习惯状态*/
    private int state;
    private int depositTotal;
    /**
     * Default goal of 21 sign-in days, the divisor in getProgress and so its 100 percent mark;
     * scopeSignDay defaults to 30 and is only stored, read back and printed.
     */
    private int aimSignDay = 21;
    private int scopeSignDay = 30;
    /*今日打卡获得经验*/
    private int todaySignAdd;

    /*由习惯的打卡记录获取*/
    private ArrayList<CalendarDay> signList;
    /**
     * Cache of the sign-in count: getTotalDay overwrites it from signList, setTotalDay sets it
     * directly, and getStateTotalDay reads it without recomputing.
     */
    private int totalDay;

    /**
     * Written by isSignToday() and isSignYesterday() or by their setters; getStateIsSignToday and
     * getStateIsSignYesterday return them as last stored.
     */
    private boolean isSignToday;
    private boolean isSignYesterday;

    private String habitIcon;
    private long cardBackType = 0;
    private int backImage;
    private String cardBackValue;

    /*卡片内容*/
    private int cardId;
    private int cardUserId;
    private String cardUserName;
    private String cardHead;
    private long cardCreateTime;
    private String cardContent;
    private String cardImage;

    public int getHabitId() {
        return habitId;
    }

    public void setHabitId(int habitId) {
        this.habitId = habitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held list itself, so changes the caller makes show up in every count below.
     */
    public ArrayList<CalendarDay> getSignList() {
        return signList;
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach this habit, though the CalendarDay items are shared; null stays null, which the
     * counters treat as no sign-ins.
     */
    public void setSignList(List<CalendarDay> signList) {
        this.signList = signList == null ? null : new ArrayList<CalendarDay>(signList);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int rechargeId;

    public int getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(int rechargeId) {
        this.rechargeId = rechargeId;
    }

    private boolean isRechargeSucceed;

    public boolean isRechargeSucceed() {
        return isRechargeSucceed;
    }

    public void setRechargeSucceed(boolean rechargeSucceed) {
        isRechargeSucceed = rechargeSucceed;
    }

    public int getDepositTotal() {
        return depositTotal;
    }

    public void setDepositTotal(int depositTotal) {
        this.depositTotal = depositTotal;
    }

    private boolean refund;

    public boolean isRefund() {
        return refund;
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public void setTotalDay(int totalDay) {
        this.totalDay = totalDay;
    }

    public int getStateTotalDay() {
        return totalDay;
    }

    public int getTodaySignAdd() {
        return todaySignAdd;
    }

    public void setTodaySignAdd(int todaySignAdd) {
        this.todaySignAdd = todaySignAdd;
    }

    public long getLimitStartTime() {
        return limitStartTime;
    }

    public void setLimitStartTime(long limitStartTime) {
        this.limitStartTime = limitStartTime;
    }

    public long getLimitEndTime() {
        return limitEndTime;
    }

    public void setLimitEndTime(long limitEndTime) {
        this.limitEndTime = limitEndTime;
    }

    public long getLastSetLimitTime() {
        return lastSetLimitTime;
    }

    public void setLastSetLimitTime(long lastSetLimitTime) {
        this.lastSetLimitTime = lastSetLimitTime;
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCardUserId() {
        return cardUserId;
    }

    public void setCardUserId(int cardUserId) {
        this.cardUserId = cardUserId;
    }

    public String getCardUserName() {
        return cardUserName;
    }

    public void setCardUserName(String cardUserName) {
        this.cardUserName = cardUserName;
    }

    public String getCardHead() {
        return cardHead;
    }

    public void setCardHead(String cardHead) {
        this.cardHead = cardHead;
    }

    public long getCardCreateTime() {
        return cardCreateTime;
    }

    public void setCardCreateTime(long cardCreateTime) {
        this.cardCreateTime = cardCreateTime;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getCardImage() {
        return cardImage;
    }

    public void setCardImage(String cardImage) {
        this.cardImage = cardImage;
    }

    public int getBackImage() {
        return backImage;
    }

    public void setBackImage(int backImage) {
        this.backImage = backImage;
    }

    public String getHabitIcon() {
        return habitIcon;
    }

    public void setHabitIcon(String habitIcon) {
        this.habitIcon = habitIcon;
    }

    public int getAimSignDay() {
        return aimSignDay;
    }

    public void setAimSignDay(int aimSignDay) {
        this.aimSignDay = aimSignDay;
    }

    public int getScopeSignDay() {
        return scopeSignDay;
    }

    public void setScopeSignDay(int scopeSignDay) {
        this.scopeSignDay = scopeSignDay;
    }

    public long getCardBackType() {
        return cardBackType;
    }

    public void setCardBackType(long cardBackType) {
        this.cardBackType = cardBackType;
    }

    public String getCardBackValue() {
        return cardBackValue;
    }

    public void setCardBackValue(String cardBackValue) {
        this.cardBackValue = cardBackValue;
    }

    public long getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(long refundTime) {
        this.refundTime = refundTime;
    }

    public String getRefundChannel() {
        return refundChannel;
    }

    public void setRefundChannel(String refundChannel) {
        this.refundChannel = refundChannel;
    }

    /**
     * Counts entries, not distinct days, so a day listed twice counts twice; the count is also
     * stored in totalDay, and null gives 0.
     */
    public int getTotalDay() {
        if (signList != null) {
            totalDay = signList.size();
            return signList.size();
        } else {
            totalDay = 0;
            return 0;
        }
    }

    /**
     * Walks back one day at a time from yesterday, counting each day that matches some entry, and
     * stops at the first day with none. Today is then added through isSignToday(), which also
     * refreshes that cache. Example: entries for today, yesterday and the day before, but not
     * three days back, count 1, 2, stop, plus 1 for today, giving 3. With yesterday unsigned the
     * result is 1 or 0, from today alone.
     */
    public int getContinueDays() {
        // This check must stay: with no entries the inner loop never runs, isEnd stays false, and
        // the do-while would never end.
        if (signList == null || signList.size() == 0) {
            return 0;
        } else {
            int count = 0;
            boolean isEnd = false;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // 从昨天起逐日往前，直到某天没有打卡记录
            do {
                calendar.add(Calendar.DATE, -1);
                isEnd = false;
                // Scans from the newest entry and stops at the first Util.isSameDay match, so a
                // day listed twice counts once here; isEnd is set only when index 0 is reached
                // without a match.
                for (int i = signList.size() - 1; i >= 0; i--) {
                    if (Util.isSameDay(calendar, signList.get(i).getCalendar())) {
                        count++;
                        break;
                    } else {
                        if (i == 0) {
                            isEnd = true;
                        }
                    }
                }
            }
            while (isEnd == false);
            if (isSignToday()) {
                count++;
            }
            return count;
        }

    }

    public int getMaxContinueDays() {
        return 0;
    }

    /**
     * Percentage of aimSignDay reached, as a float: 7 entries with the default 21 give 7 / 21 *
     * 100, about 33.3. It has no cap, so 42 entries give 200. An aimSignDay of 0 gives Infinity,
     * or NaN with no entries, since float division does not throw. Each call also refreshes
     * totalDay and writes a log line.
     */
    public float getProgress() {
        float progress = ((float) getTotalDay()) / aimSignDay * 100;
        LogHelper.i(Habit.class, name + " getProgress = " + progress);
        return progress;
    }

    public boolean getStateIsSignToday() {
        return isSignToday;
    }

    public void setIsSignToday(boolean signToday) {
        isSignToday = signToday;
    }

    /**
     * Compares entries with CalendarDay.today() through CalendarDay.equals, newest first, stopping
     * at the first match, then stores the answer in the field; a null or empty list gives false.
     */
    public boolean isSignToday() {
        ArrayList<CalendarDay> signList = getSignList();
        boolean isSignToday = false;
        if (signList != null && signList.size() > 0) {
            for (int i = signList.size() - 1; i >= 0; i--) {
                if (signList.get(i).equals(CalendarDay.today())) {
                    isSignToday = true;
                    break;
                }
            }
        }
        this.isSignToday = isSignToday;
        return isSignToday;
    }

    public boolean getStateIsSignYesterday() {
        return isSignYesterday;
    }

    public void setSignYesterday(boolean signYesterday) {
        isSignYesterday = signYesterday;
    }

    /**
     * Moves the current time back one calendar day, checks the entries against CalendarDay.from of
     * that date in the same way isSignToday does, and stores the answer in the field.
     */
    public boolean isSignYesterday() {
        Calendar cal = new GregorianCalendar();
        Date date = new Date();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);
        date = cal.getTime();
        boolean isSignYesterday = false;
        ArrayList<CalendarDay> signList = getSignList();
        if (signList != null && signList.size() > 0) {
            for (int i = signList.size() - 1; i >= 0; i--) {
                if (signList.get(i).equals(CalendarDay.from(date))) {
                    isSignYesterday = true;
                    break;
                }
            }
        }
        this.isSignYesterday = isSignYesterday;
        return isSignYesterday;
    }

    /**
     * Prints totalDay, isSignToday and isSignYesterday as last stored, not recomputed from
     * signList, and calls toString on each list entry.
     */
    @Override
    public String toString() {
        return "Habit{" +
                "habitId=" + habitId +
                ", name='" + name + '\'' +
                ", signList=" + signList +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", state=" + state +
                ", rechargeId=" + rechargeId +
                ", isRechargeSucceed=" + isRechargeSucceed +
                ", refund=" + refund +
                ", todaySignAdd=" + todaySignAdd +
                ", limitStartTime=" + limitStartTime +
                ", limitEndTime=" + limitEndTime +
                ", lastSetLimitTime=" + lastSetLimitTime +
                ", depositTotal=" + depositTotal +
                ", totalDay=" + totalDay +
                ", isSignToday=" + isSignToday +
                ", isSignYesterday=" + isSignYesterday +
                ", habitIcon='" + habitIcon + '\'' +
                ", aimSignDay=" + aimSignDay +
                ", scopeSignDay=" + scopeSignDay +
                ", cardBackType=" + cardBackType +
                ", backImage=" + backImage +
                ", cardBackValue='" + cardBackValue + '\'' +
                ", cardId=" + cardId +
                ", cardUserId=" + cardUserId +
                ", cardUserName='" + cardUserName + '\'' +
                ", cardHead='" + cardHead + '\'' +
                ", cardCreateTime=" + cardCreateTime +
                ", cardContent='" + cardContent + '\'' +
                ", cardImage='" + cardImage + '\'' +
                '}';
    }
}
