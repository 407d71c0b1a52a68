/*
 * Drives one shared progress counter for a photo or short-video action. setTimerTask starts a
 * java.util.Timer, and each tick adds the period to an elapsed-time total, advances progress
 * according to the action type and status, and posts a message to mHandler. The Handler turns
 * those messages into MSG_REFRESH_PGB or MSG_TIME_OUT callbacks to the registered TimeObserver
 * objects. It also restarts the timer at a slower period once progress passes 60, and it resets
 * every field when progress hits 100 or time runs out. The fields are read and written from both
 * the Timer thread and the Handler's thread.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.entity;

import android.os.Handler;
import android.os.Message;

import com.lanravik.imhereobdsmartbox.record.utils.LogTool;

import java.util.Iterator;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 时间进度管理类
 */
public class TimeCountProcess implements TimeSubject {

    /**
     * The single shared instance, created lazily by getInstance, so every caller and observer sees
     * the same progress state.
     */
    public static TimeCountProcess instance;
    /** 时间间隔 */
    public final static int TIME_SPAN_MEDIA = 200;
    /**
     * The slower tick used after progress reaches 60: 200 + 70 + 370 = 640 ms, used as both the
     * start delay and the period.
     */
    public final static int TIME_SPAN_MEDIA_2 = TIME_SPAN_MEDIA + 70 + 370;
    public final static int TIME_SPAN_MEDIA_3 = 20;
    /**
     * The cutoff of 60000 ms. isOutTime compares it against the summed tick periods in timeCount,
     * not against wall-clock time.
     */
    public final static int TIME_SPAN_MEDIA_ALL = 60 * 1000;

    /** 正常动作及超时消息通知 */
    public final static int MSG_REFRESH_PGB = 101;
    public final static int MSG_SECOND_PGB = 102;
    public final static int MSG_TIME_OUT = 201;
    public final static int MSG_DELETE_FILE = 301;


    // 动作类型 拍照、录制，其它
    public final static int ACTION_PHOTO = 1;
    public final static int ACTION_SVIDEO = 2;
    public final static int ACTION_OTHER = 0;

    // 是否正在拍照录制, 默认:false
    private boolean isTaking = false;
    // 当前动作类型，分拍照、录制, 默认:其它 ACTION_OTHER
    private int currentActionType = 0;
    // 当前定时周期，默认: 0
    private int currentTimePeriod = 0;

    // 当前动作具体状态， 默认 0
    private int currentStatus = 0;

    // 当前请求流水号，默认：0
    private long curRequestId = 0;

    /**
     * progress runs from 0 to 100 and is the value observers receive. timeCount is the sum of
     * every tick's period in ms since the last reset.
     */
    private int progress = 0;
    private int timeCount = 0;

    /**
     * Statuses 0, 12 and 13 (20, 22 and 23 for video) advance progress up to 90. Statuses 10 and
     * 20 advance it up to 100. Any other status freezes progress while time still accrues.
     */
    public final static int STATUS_PHOTO_10 = 10;
    public final static int STATUS_PHOTO_11 = 11;
    public final static int STATUS_PHOTO_12 = 12;
    public final static int STATUS_PHOTO_13 = 13;
    public final static int STATUS_SVIDEO_20 = 20;
    public final static int STATUS_SVIDEO_21 = 21;
    public final static int STATUS_SVIDEO_22 = 22;
    public final static int STATUS_SVIDEO_23 = 23;

    private TimeCountProcess() {
        super();
    }

    /**
     * Creating the instance also builds mHandler with the no-argument Handler constructor, so the
     * first call must come from a thread that has a Looper.
     */
    public static TimeCountProcess getInstance() {
        if (instance == null) {
            synchronized (TimeCountProcess.class) {
                if (instance == null) {
                    instance = new TimeCountProcess();
                }
            }
        }
        return instance;
    }


    public boolean isTaking() {
        return isTaking;
    }

    public void setTaking(boolean isTaking) {
        this.isTaking = isTaking;
    }

    public int getCurrentActionType() {
        return currentActionType;
    }

    public void setCurrentActionType(int currentActionType) {
        this.currentActionType = currentActionType;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public void setTimeCount(int timeCount) {
        this.timeCount = timeCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCurRequestId() {
        return curRequestId;
    }

    public void setCurRequestId(long curRequestId) {
        this.curRequestId = curRequestId;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public int getCurrentTimePeriod() {
        return currentTimePeriod;
    }

    public void setCurrentTimePeriod(int currentTimePeriod) {
        this.currentTimePeriod = currentTimePeriod;
    }

    private Timer mTimer;

    /**
     * Starts a fixed-delay Timer that first fires after start ms and then every step ms; step is
     * stored as currentTimePeriod, so each tick adds it to timeCount. mTimer is replaced without
     * cancelling any previous timer, so stopTimer must run first when a timer is active, as the
     * restart in handleMessage does.
     */
    public void setTimerTask(int start, int step) {
        this.setCurrentTimePeriod(step);
        this.isTaking = true;

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimeCountProcess.this.timeCount = TimeCountProcess.this.timeCount
                        + TimeCountProcess.this.currentTimePeriod;
                // what=1 is an ordinary tick. It becomes 2 below to ask the Handler to switch to
                // the 640 ms period.
                Message msgSend = new Message();
                msgSend.what = 1;
                if (TimeCountProcess.this.currentActionType == ACTION_PHOTO) {// 拍照
                    if (TimeCountProcess.this.currentStatus == 0
                            || TimeCountProcess.this.currentStatus == STATUS_PHOTO_12
                            || TimeCountProcess.this.currentStatus == STATUS_PHOTO_13) {
                        // One step per tick up to 60. The step from 60 to 61 requests the slower
                        // period. Steps 61 to 89 repeat that request only while the period is
                        // still 200, that is, for ticks that fire before the Handler has restarted
                        // the timer. Progress never passes 90 here.
                        if (TimeCountProcess.this.progress < 60) {
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                        } else if (TimeCountProcess.this.progress == 60) {
                            msgSend.what = 2;
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                        } else if (TimeCountProcess.this.progress > 60
                                && TimeCountProcess.this.progress < 90) {
                            if (TimeCountProcess.this.currentTimePeriod == 200)
                                msgSend.what = 2;
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                            // With status 0, reaching 90 forces timeCount to the 60000 ms cutoff,
                            // so the Handler treats this same tick as a timeout with delete=1. For
                            // example, at a 200 ms start step the first 61 ticks add 12200 ms, and
                            // the 29 ticks at 640 ms add 18560 ms (assuming the restart lands
                            // before the next 200 ms tick). That totals 30760 ms, so the cutoff
                            // comes from this line rather than from elapsed time.
                            if (TimeCountProcess.this.progress == 90
                                    && TimeCountProcess.this.currentStatus == 0) {
                                TimeCountProcess.this.timeCount = TimeCountProcess.this.TIME_SPAN_MEDIA_ALL;
                            }
                        }
                    } else if (TimeCountProcess.this.currentStatus == STATUS_PHOTO_10) {
                        if (TimeCountProcess.this.progress < 100) {
                            TimeCountProcess.this.progress += 1;
                        }
                    }
                } else if (TimeCountProcess.this.currentActionType == ACTION_SVIDEO) {
                    if (TimeCountProcess.this.currentStatus == 0
                            || TimeCountProcess.this.currentStatus == STATUS_SVIDEO_22
                            || TimeCountProcess.this.currentStatus == STATUS_SVIDEO_23) {
                        if (TimeCountProcess.this.progress < 60) {
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                        } else if (TimeCountProcess.this.progress == 60) {
                            msgSend.what = 2;
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                        } else if (TimeCountProcess.this.progress > 60
                                && TimeCountProcess.this.progress < 90) {
                            if (TimeCountProcess.this.currentTimePeriod == 200)
                                msgSend.what = 2;
                            TimeCountProcess.this.progress = TimeCountProcess.this.progress + 1;
                            if (TimeCountProcess.this.progress == 90
                                    && TimeCountProcess.this.currentStatus == 0) {
                                TimeCountProcess.this.timeCount = TimeCountProcess.this.TIME_SPAN_MEDIA_ALL;
                            }
                        }
                    } else if (TimeCountProcess.this.currentStatus == STATUS_SVIDEO_20) {
                        if (TimeCountProcess.this.progress < 100) {
                            TimeCountProcess.this.progress += 1;
                        }
                    }
                }
                TimeCountProcess.this.mHandler.sendMessage(msgSend);
            }
        }, start, step);
    }


    /**
     * Leaves isTaking and the counters as they are. Only the Handler's completion and timeout
     * paths reset them.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Runs on the Looper of the thread that created the singleton, so timer ticks reach observers
     * on that thread rather than on the Timer thread.
     */
    private Handler mHandler = new Handler() {
        // Only photo and short-video actions can time out. For ACTION_OTHER this returns false
        // whatever timeCount is.
        private boolean isOutTime() {
            boolean isOut = false;
            if (TimeCountProcess.this.currentActionType == ACTION_PHOTO) {// 拍照
                if (TimeCountProcess.this.timeCount < TIME_SPAN_MEDIA_ALL) {
                    isOut = false;
                } else {
                    isOut = true;
                }
            } else if (TimeCountProcess.this.currentActionType == ACTION_SVIDEO) {
                if (TimeCountProcess.this.timeCount < TIME_SPAN_MEDIA_ALL) {
                    isOut = false;
                } else {
                    isOut = true;
                }
            }
            return isOut;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgId = msg.what;

            switch (msgId) {
                case 1:
                    // Normal tick: observers get the current progress. Reaching exactly 100 sends
                    // that final refresh first, then stops the timer and zeroes every field.
                    if (TimeCountProcess.this.progress <= 100 && !isOutTime() // true超时
                            ) {

                        notifyTimeObservers(MSG_REFRESH_PGB, TimeCountProcess.this.progress);

                        if (TimeCountProcess.this.progress == 100) {
                            stopTimer();
                            TimeCountProcess.this.isTaking = false;

                            TimeCountProcess.this.setCurRequestId(0);
                            TimeCountProcess.this.setCurrentActionType(0);
                            TimeCountProcess.this.setCurrentStatus(0);
                            TimeCountProcess.this.setProgress(0);
                            TimeCountProcess.this.setTimeCount(0);
                            TimeCountProcess.this.setCurrentTimePeriod(0);
                        }
                    } else if (isOutTime()) {
                        int delete = 0;

                        if (TimeCountProcess.this.progress == 90) // 进度停在 90 时通知 1
                        {
                            delete = 1;
                        }

                        TimeCountProcess.this.isTaking = false;
                        TimeCountProcess.this.setCurRequestId(0);
                        TimeCountProcess.this.setCurrentActionType(0);
                        TimeCountProcess.this.setCurrentStatus(0);
                        TimeCountProcess.this.setProgress(0);
                        TimeCountProcess.this.setTimeCount(0);
                        TimeCountProcess.this.setCurrentTimePeriod(0);

                        notifyTimeObservers(MSG_TIME_OUT, delete);
                        stopTimer();
                    }
                    break;
                // Slower-period request: observers get the progress, then the timer is replaced by
                // one that starts after 640 ms and ticks every 640 ms. This sets currentTimePeriod
                // to 640, which stops further requests from the 61 to 89 branch.
                case 2:
                    notifyTimeObservers(MSG_REFRESH_PGB, TimeCountProcess.this.progress);
                    if (TimeCountProcess.this.getCurrentStatus() != STATUS_PHOTO_10
                            || TimeCountProcess.this.getCurrentStatus() != STATUS_SVIDEO_20) {
                        stopTimer();
                        setTimerTask(TIME_SPAN_MEDIA_2, TIME_SPAN_MEDIA_2);
                        LogTool.e("TimeCountProcess", "currentTimePeriod = "
                                + TimeCountProcess.this.currentTimePeriod);
                    }
                    break;
            }

        }
    };

    /**
     * The concurrent queue tolerates registration and removal from any thread during notification.
     * The same observer can be added twice and is then called twice per event; removeTimeObserver
     * drops one occurrence.
     */
    private final Queue<TimeObserver> mObserverList = new ConcurrentLinkedQueue<TimeObserver>();

    @Override
    public void registerTimeObserver(TimeObserver observer) {
        this.mObserverList.add(observer);
    }

    @Override
    public void removeTimeObserver(TimeObserver observer) {
        if (mObserverList.contains(observer)) {
            mObserverList.remove(observer);
        }
    }

    @Override
    public void removeAllTimeObserver() {
        if (this.mObserverList != null) {
            this.mObserverList.clear();
        }
    }

    /**
     * Calls update on each registered observer in registration order, on the caller's thread; for
     * timer events that is the Handler's thread.
     */
    @Override
    public void notifyTimeObservers(int msgId, Object obj) {
        Iterator<TimeObserver> iterator = mObserverList.iterator();
        synchronized (iterator) {
            while (iterator.hasNext()) {
                TimeObserver observer = iterator.next();
                observer.update(msgId, obj);
            }
        }
    }


}
