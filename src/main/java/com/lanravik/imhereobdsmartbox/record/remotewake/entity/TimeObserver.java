/*
 * Callback contract for receiving time-progress events as a message id plus a payload.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.entity;

/**
 * 时间观察者接口 -观察生成时间点
 */
public interface TimeObserver {
    void update(int MsgId, Object message);
}
