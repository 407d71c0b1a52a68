/*
 * Draws a strip of index letters as a TextView, by default "#" then A to Z, and turns touches on
 * it into letter selections. onDraw lays the letters out down the view or across it, settling an
 * automatic orientation from the view's shape on the first draw. It also caches the cell size and
 * origin that the touch code later uses to map a coordinate to an index. onTouchEvent records the
 * touch point and posts SELECTED, with the index in arg1, to the registered Handler whenever the
 * index changes; on release it posts PROMPTGONE three seconds later. An optional prompt TextView
 * is shown with the current letter and hidden again inside onDraw, which is why each touch calls
 * invalidate().
 */
package com.lanravik.smartboxhost;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LetterIndexView extends TextView {
	/**
	 * Default labels, installed by init; their order defines the index sent in SELECTED messages.
	 */
	public static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private Handler mEventHandle;
	private boolean mShowPrompt = false;
	/**
	 * Last index reported. It starts at 0 and is kept between gestures, so SELECTED goes out only
	 * when the index differs from the previous one, and a first touch on index 0 sends nothing.
	 */
	private int mPrevLetterIndex;
	/**
	 * Touch coordinates, clamped to the letter band on moves, that onDraw reads to pick the prompt
	 * letter.
	 */
	private float mCurrLetterPosX;
	private float mCurrLetterPosY;

	private Paint mPromptPaint;
	private int mPortraitMode;

	/**
	 * Message codes placed in Message.what by sendClickMessage.
	 */
	public static final int SELECTED = 16717949;
    public static final int PROMPTGONE = 16717950;
	/**
	 * Orientation modes; AUTO is replaced by PORTRAIT or LANSCAPE on the first onDraw.
	 */
	public static final int INDEX_DIR_PORTRAIT = 1;
	public static final int INDEX_DIR_LANSCAPE = 2;
	public static final int INDEX_DIR_AUTO = 3;

	/**
	 * Layout values cached by onDraw and read by the touch handlers; they stay 0 until the first
	 * draw.
	 */
	private String[] m_letters = null;
	private int m_topIndexPosY = 0;
	private float m_indexHeight = 0;
	private int m_topIndexPosX = 0;
	private float m_paddingY = 0;
	private int m_leftIndexPosX = 0;
	private int m_leftIndexPosY = 0;
	private float m_indexWidth = 0;
	private int m_paddingX = 0;

	private TextView m_promptView = null;
	/**
	 * When false, the prompt view is stored but this class never shows, hides or fills it.
	 */
	private boolean m_autoTakeCare = true;

	String TAG = "LetterIndexPromptView";

	public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public LetterIndexView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Handler that receives the letter selection messages
	 * 
	 * @param handler
	 */
	public void setEventHandle(Handler handler) {
		mEventHandle = handler;
	}

	public void setLetters(String[] strings) {
		m_letters = strings;
	}

	/**
	 * Get the letter associated with the index
	 * 
	 * @param pos
	 */
	public String getLetter(int pos) {
		// Only indices 1 to length-1 return a letter; 0 and anything outside the array give null.
		if ((pos > 0) && (pos < m_letters.length))
			return m_letters[pos];
		else
			return null;
	}

	private void init(Context context) {
		mPromptPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPromptPaint.setColor(Color.WHITE);
		mPromptPaint.setTextSize(32);
		mPromptPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		m_letters = LETTERS;
		// Orientation is left open until the first draw, when the view's size is known.
		mPortraitMode = INDEX_DIR_AUTO;
	}

	public void setPortraitMode(int nPortraitMode) {
		mPortraitMode = nPortraitMode;
	}

	/**
	 * Sums the per-character advance widths, which onDraw uses to centre each label in its cell.
	 */
	private float getTextWidth(String strText, Paint paint) {
		float fWidth = 0;

		float[] widths = new float[strText.length()];

		paint.getTextWidths(strText, widths);

		for (int i = 0; i < widths.length; i++) {
			fWidth += widths[i];
		}

		return fWidth;
	}

	public void setPromptView(TextView view, boolean bAutoTakeCare) {
		m_promptView = view;
		m_autoTakeCare = bAutoTakeCare;
	}

	/**
	 * Keeps the current auto-handling flag, which defaults to true.
	 */
	public void setPromptView(TextView view) {
		m_promptView = view;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// Draw the letters

		super.onDraw(canvas);

		// AUTO is resolved once: a view taller than it is wide becomes portrait, anything else
		// becomes landscape. The field keeps that value afterwards, even if the size changes.
		if (mPortraitMode == INDEX_DIR_AUTO) {
			if (getWidth() < getHeight())
				mPortraitMode = INDEX_DIR_PORTRAIT;
			else
				mPortraitMode = INDEX_DIR_LANSCAPE;
		}

		if (mPortraitMode == INDEX_DIR_PORTRAIT) {
			m_topIndexPosY = getCompoundPaddingTop();
			m_topIndexPosX = getCompoundPaddingLeft();
			// The operands are ints, so the cell height is truncated before the float assignment:
			// a 560-pixel inner height over 27 letters gives 20, leaving 20 pixels unused at the
			// bottom.
			m_indexHeight = (getHeight() - m_topIndexPosY - getCompoundPaddingBottom())
					/ (m_letters.length);
			m_paddingY = 0;

			int nWidth = getWidth();
			float fLetterWidth = 0;

			for (int i = 0; m_letters != null && i < m_letters.length; i++) {
				fLetterWidth = getTextWidth(m_letters[i], getPaint());

				// Each letter is centred between the left and right compound padding, with its
				// baseline at the bottom of cell i, at top + (i + 1) * height.
				canvas.drawText(
						m_letters[i],
						m_topIndexPosX
								+ (nWidth - m_topIndexPosX
										- getCompoundPaddingRight() - fLetterWidth)
								/ 2, m_topIndexPosY + (i + 1) * m_indexHeight
								- m_paddingY, getPaint());
			}

			if (mShowPrompt) {
				if (m_promptView != null && m_autoTakeCare == true) {
					// The prompt letter comes from the last touch Y, mapped to a clamped index.
					int indexSel = getLetterIndexOnVertical(mCurrLetterPosY);
					String string = m_letters[indexSel];
					m_promptView.setVisibility(View.VISIBLE);
					m_promptView.setText(string);
				}

			} else {
				if (m_promptView != null && m_autoTakeCare == true) {
					m_promptView.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			m_leftIndexPosX = getCompoundPaddingLeft();

			// This baseline centres one text-size-high row inside the vertical padding: height 60,
			// no padding and text size 20 give 20 + 20 = 40.
			m_leftIndexPosY = (int) (getCompoundPaddingTop()
					+ (getHeight() - getCompoundPaddingTop()
							- getCompoundPaddingBottom() - getPaint()
							.getTextSize()) / 2 + (getPaint().getTextSize()));

			// Integer division again truncates the cell width, so 300 pixels over 27 letters gives
			// 11. The right edge here subtracts getPaddingRight().
			m_indexWidth = (getWidth() - m_leftIndexPosX - getPaddingRight())
					/ (m_letters.length);

			float fLetterWidth = 0;

			for (int i = 0; m_letters != null && i < m_letters.length; i++) {
				fLetterWidth = getTextWidth(m_letters[i], getPaint());

				canvas.drawText(m_letters[i], m_leftIndexPosX + m_indexWidth
						* i + (m_indexWidth - fLetterWidth) / 2, m_leftIndexPosY, getPaint());
			}

			if (mShowPrompt) {
				if (m_promptView != null && m_autoTakeCare == true) {
					int nIndex = getLetterIndexOnHorizontal(mCurrLetterPosX);
					String string = m_letters[nIndex];
					m_promptView.setVisibility(View.VISIBLE);
					m_promptView.setText(string);
				}

			} else {
				if (m_promptView != null && m_autoTakeCare == true) {
					m_promptView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	private int getLetterIndexOnVertical(float fPos) {
		// With top 0 and cell height 20, y 45 gives index 2, which is "B" in the default labels;
		// results are clamped to 0 through length-1.
		int indexSel = (int) ((fPos - m_topIndexPosY) / m_indexHeight);
		if (indexSel < 0)
			indexSel = 0;
		else if (indexSel > m_letters.length - 1)
			indexSel = m_letters.length - 1;

		return indexSel;
	}

	private int getLetterIndexOnHorizontal(float fPos) {
		// Same mapping along X: a touch left of the strip becomes 0, and one past its end becomes
		// the last index.
		int indexSel = (int) ((fPos - m_leftIndexPosX) / m_indexWidth);
		if (indexSel < 0)
			indexSel = 0;
		else if (indexSel > m_letters.length - 1)
			indexSel = m_letters.length - 1;

		return indexSel;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean bReturn = true;

		// The TextView's own handling runs first, but its result is ignored; this method decides
		// what to consume.
		super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mPortraitMode == INDEX_DIR_PORTRAIT) {
				float fScrollBarPosX = event.getX();
				// When the measured and laid-out widths match, the threshold is 0, so only a down
				// with negative X is ignored, though the event is still consumed.
				if (fScrollBarPosX < getMeasuredWidth() - getWidth())
					break;
			} else {
				float fScrollBarPosY = event.getY();
				// A down below the view's bottom edge is ignored, though the event is still
				// consumed.
				if (fScrollBarPosY > getHeight()) {
					break;
				}
			}

			mCurrLetterPosY = event.getY();
			mCurrLetterPosX = event.getX();
			mShowPrompt = true;
			invalidate();

			if (mPortraitMode == INDEX_DIR_PORTRAIT) {
				int indexSel = getLetterIndexOnVertical(mCurrLetterPosY);

				if (mPrevLetterIndex != indexSel) {
					mPrevLetterIndex = indexSel;
					sendClickMessage(SELECTED, indexSel, 0);
				}
			} else {
				int indexSel = getLetterIndexOnHorizontal(mCurrLetterPosX);

				if (mPrevLetterIndex != indexSel) {
					mPrevLetterIndex = indexSel;
					sendClickMessage(SELECTED, indexSel, 0);
				}
			}

			break;

		case MotionEvent.ACTION_MOVE:
			if (mPortraitMode == INDEX_DIR_PORTRAIT) {
				mCurrLetterPosY = event.getY();
				// Dragging beyond the strip pins the point to its ends. The upper end maps to
				// index length, which the index lookup clamps to the last letter.
				if (mCurrLetterPosY < m_topIndexPosY + m_paddingY) {
					mCurrLetterPosY = m_topIndexPosY + m_paddingY;
				} else if (mCurrLetterPosY > m_indexHeight * m_letters.length
						+ m_topIndexPosY - m_paddingY) {
					mCurrLetterPosY = m_indexHeight * m_letters.length
							+ m_topIndexPosY - m_paddingY;
				}
			} else {
				mCurrLetterPosX = event.getX();

				if (mCurrLetterPosX < m_leftIndexPosX + m_paddingX)
					mCurrLetterPosX = m_leftIndexPosX + m_paddingX;
				else if (mCurrLetterPosX > m_indexWidth * m_letters.length
						+ m_leftIndexPosX)
					mCurrLetterPosX = m_indexWidth * m_letters.length
							+ m_leftIndexPosX;
			}
			mShowPrompt = true;
			invalidate();

			if (mPortraitMode == INDEX_DIR_PORTRAIT) {
				int indexSel = getLetterIndexOnVertical(mCurrLetterPosY);

				if (mPrevLetterIndex != indexSel) {
					mPrevLetterIndex = indexSel;
					sendClickMessage(SELECTED, indexSel, 0);
				}
			} else {
				int indexSel = getLetterIndexOnHorizontal(mCurrLetterPosX);

				if (mPrevLetterIndex != indexSel) {
					mPrevLetterIndex = indexSel;
					sendClickMessage(SELECTED, indexSel, 0);
				}
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			mShowPrompt = false;
			// PROMPTGONE carries arg1 0 and is delivered 3000 ms later. The prompt view itself is
			// hidden by the following invalidate when auto handling is on.
			sendClickMessage(PROMPTGONE, 0, 3000);
			invalidate();
			break;

		default:
			// Other actions are reported as not consumed.
			bReturn = false;
			break;
		}
		return bReturn;
	}

	private void sendClickMessage(int action, int value, int nDelay) {
		// Without a Handler the event is dropped silently.
		if (mEventHandle != null) {

			Message message = new Message();
			message.what = action;
			message.arg1 = value;
			mEventHandle.sendMessageDelayed(message, nDelay);
		}
	}

}
