/*
 * Contract for a source that keeps TimeObserver registrations and pushes message-id and payload
 * events to them; TimeCountProcess implements it.
 */
package com.lanravik.imhereobdsmartbox.record.remotewake.entity;

/**
 * 时间目标者接口 -生成等待的应答时间点
 */
public interface TimeSubject {

    void registerTimeObserver(TimeObserver observer);

    void removeTimeObserver(TimeObserver observer);

    void removeAllTimeObserver();

    void notifyTimeObservers(int MsgId, Object propValue);
}
