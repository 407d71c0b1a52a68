/*
 * Process-wide event hub. Views register as observers, and any component calls notifyObservers
 * with one of the TAG_ constants and a payload. That event is delivered to every registered
 * observer in registration order. The single instance is created lazily by getInstance(Context),
 * and the no-argument getInstance returns null until that has run at least once.
 */
package com.lanravik.imhereobdsmartbox.record.IPCam;

import android.content.Context;

import com.lanravik.imhereobdsmartbox.record.view.IObserver;
import com.lanravik.imhereobdsmartbox.record.view.ISubject;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/***
 * 观察者单例
 * 
 */

public class ViewCenter implements ISubject {
    private static final String TAG = "ViewCenter";
    /**
     * Overwritten with the application context on every getInstance(Context) call, even when the
     * instance already exists.
     */
    private static Context mContext;
    /**
     * ConcurrentLinkedQueue lets observers register or remove themselves while notifyObservers is
     * iterating, without a ConcurrentModificationException. The iterator may or may not see such
     * changes.
     */
    private final Queue<IObserver> mObserverList;

    private static ViewCenter mInstance = null;

    /**
     * Tag values are grouped by range: 1-4 downloads, 10-12 deletions, 20-22 clicks, 30-31 the
     * edit button and 40-41 wake deletions. New tags must not reuse a number, since update
     * receives only the tag and the payload.
     */
    public static final int TAG_ADD_DOWNLOAD_LIST            = 1;

    public static final int TAG_ONE_DOWNLOAD_SUCCESS         = 2;
    public static final int TAG_ONE_DOWNLOAD_FAIL            = 3;
    public static final int TAG_LIST_DOWNLOAD_FINISH         = 4;

    public static final int TAG_DELETE_ONE_SUCCESS           = 10;
    public static final int TAG_DELETE_LIST_SUCCESS          = 11;
    public static final int TAG_DELETE_LIST_ALL_SUCCESS      = 12;

    
    public static final int TAG_WAKE_DELETE_ONE_SUCCESS      = 40;
    public static final int TAG_WAKE_DELETE_LIST_SUCCESS     = 41;
    

    public static final int TAG_DOWNLOAD_CLICK               = 20;
    public static final int TAG_DELETE_SURE_CLICK            = 21;
    public static final int TAG_SHARE_ITEM_CLICK             = 22;

    public static final int TAG_SHOW_EDIT_BUTTON             = 30;
    public static final int TAG_HIDE_EDIT_BUTTON             = 31;

    public static ViewCenter getInstance() {
        // Returns null if getInstance(Context) has never been called.
        return mInstance;
    }

    public static ViewCenter getInstance(Context context) {
        mContext = context.getApplicationContext();
        // The second null test inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (mInstance == null) {
            synchronized (ViewCenter.class) {
                if (mInstance == null) {
                    mInstance = new ViewCenter();
                }
            }
        }
        return mInstance;
    }

    private ViewCenter() {
        mObserverList = new ConcurrentLinkedQueue<IObserver>();
    }

    @Override
    public void registerObserver(IObserver Observer) {
        // There is no duplicate check, so registering the same observer twice makes it receive
        // each event twice.
        mObserverList.add(Observer);
    }

    @Override
    public void removeObserver(IObserver Observer) {
        // Removes only one occurrence, so an observer registered twice stays registered once.
        if (mObserverList.contains(Observer)) {
            mObserverList.remove(Observer);
        }
    }

    @Override
    public void removeAllObserver() {
        if (mObserverList != null) {
            mObserverList.clear();
        }
    }

    @Override
    public void notifyObservers(int tag, Object param) {
        // Each observer's update runs on the caller's thread, one after another. An exception
        // thrown by one observer stops delivery to the rest.
        Iterator<IObserver> it = mObserverList.iterator();
        synchronized (it) {
            while (it.hasNext()) {
                IObserver observer = it.next();
                observer.update(tag, param);
            }
        }
    }
}
