/*
 * Vertical on/off switch view that draws one of two bitmaps named by custom layout attributes. It
 * labels the bitmap "on" near the bottom or "off" near the top. It reports taps to a listener
 * instead of toggling itself: a finger lift calls onFail while the switch is unusable, otherwise
 * onOpening or onClosing according to the current state, and nothing while loading. The caller
 * then sets the new state with setisOpen and can dim the switch with setisOnLoading.
 */
package com.lanravik.imhereobdsmartbox.record.magicbox.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义垂直开关按钮
 */
public class EasySwitchVerButton extends View {

    /**
     * Custom attributes are looked up in this namespace by raw name (switch_on, switch_off,
     * isOpened) rather than through a styleable array.
     */
    private String NAMESPACE = "http://schemas.android.com/apk/res/com.lanravik.imhereobdsmartbox";
    private String ATTR_IS_OPENED = "isOpened";

    private View mView;

    private OnOpenedListener mOpenedkListener;
    Bitmap mSwitchBmp, mSwitchon, mSwitchoff;
    /**
     * isCanUse starts false, so every tap reports onFail until setisCanUse(true) is called.
     */
    boolean isOpen = false, isOnLoading = false, isCanUse = false,isDealyOpen=false;
    Paint mPaint;
    int mWidth, mHeigh;
    float percent = 0;

    public EasySwitchVerButton(Context context) {
        super(context);
        init(null);
    }

    public EasySwitchVerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EasySwitchVerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * 初始化
     */
    private void init(AttributeSet attrs) {
        mView = this;
        mPaint = new Paint();
        mPaint.setColor(0xFF0000FF);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(4);
        if (attrs != null) {
            // A missing attribute yields resource id -1, which decodes to a null bitmap and trips
            // the check below, so both images must be given in XML.
            int slideButtonResId = attrs.getAttributeResourceValue(NAMESPACE, "switch_on", -1);
            mSwitchon = BitmapFactory.decodeResource(getResources(),
                    slideButtonResId);
            int switchBackgroundResId = attrs.getAttributeResourceValue(NAMESPACE, "switch_off", -1);

            mSwitchoff = BitmapFactory.decodeResource(getResources(),
                    switchBackgroundResId);
            if (mSwitchon == null || mSwitchoff == null) {
                throw new NullPointerException("资源图片不能为空");
            }
        }
        // Runs after the bitmaps are loaded because setStatus copies one of them into mSwitchBmp.
        initStatus(attrs);
    }

    /**
     * 初始化按钮的状态
     */
    private void initStatus(AttributeSet attrs) {
        if (attrs != null) {
            // Defaults to off when the attribute is absent.
            boolean isInitOpened = attrs.getAttributeBooleanValue(NAMESPACE, ATTR_IS_OPENED, false);
            setStatus(isInitOpened);
        }
    }

    /**
     * Keeps isOpen and the drawn bitmap in step but does not redraw; public callers go through
     * setisOpen, which also posts an invalidate.
     */
    private void setStatus(boolean status) {
        if (status) {
            this.isOpen = true;
            mSwitchBmp = mSwitchon;
        } else {
            this.isOpen = false;
            mSwitchBmp = mSwitchoff;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an on bitmap of 80x200 and an off bitmap of 90x200 measure as 90x200; the
        // parent's specs are ignored and only the on bitmap's height is used.
        mWidth = (mSwitchon.getWidth() > mSwitchoff.getWidth() ? mSwitchon.getWidth() : mSwitchoff.getWidth());
        mHeigh = mSwitchon.getHeight();
        setMeasuredDimension(mWidth, mHeigh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha 64 of 255 draws the bitmap at about a quarter opacity; the white text color set
        // below carries full alpha, so only the bitmap is dimmed, and the alpha is reapplied on
        // every draw.
        if (isOnLoading) {
            mPaint.setAlpha(64);
        } else {
            mPaint.setAlpha(255);
        }
        canvas.drawBitmap(mSwitchBmp, 0, 0, mPaint);
        if (isOpen) {
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Text size is 4/15 of the width, e.g. 24px for a 90px-wide switch, centred
            // horizontally.
            mPaint.setTextSize(mWidth * (4f / 15));
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawText("on", mWidth / 2, mHeigh * 0.7f, mPaint);
        } else {
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(mWidth * (4f / 15));
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawText("off", mWidth / 2, mHeigh * 0.3f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is acted on, but returning true for every action keeps the rest of the
        // gesture, including the lift, coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if(!isCanUse){
                    if (mOpenedkListener != null) {
                        mOpenedkListener.onFail(this);
                    }
                    return true;
                }
                // Taps while loading get no callback, and the switch never flips its own state
                // here; the listener must call setisOpen.
                if (mOpenedkListener != null && !isOnLoading) {
                    if (!isOpen) {
                        mOpenedkListener.onOpening(this);
                    } else {
                        mOpenedkListener.onClosing(this);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * @param checkedkListener 注册开关状态监听
     */
    public void setOnCheckChangedListener(OnOpenedListener checkedkListener) {
        mOpenedkListener = checkedkListener;
    }

    public void setisOpen(boolean status) {
        setStatus(status);
        postInvalidate();
    }

    public void setisOnLoading(boolean status){
        isOnLoading=status;
        postInvalidate();
    }

    /**
     * Affects only tap handling, so no redraw is posted.
     */
    public void setisCanUse(boolean isCanUse){
        this.isCanUse=isCanUse;
    }

    /**
     * 开关状态改变监听
     */
    public interface OnOpenedListener {
        /**
         * onOpening fires when the switch is off, onClosing when on, onFail when unusable; each
         * receives the switch itself.
         */
        void onOpening(View view);

        void onClosing(View view);

        void onFail(View view);
    }
}
