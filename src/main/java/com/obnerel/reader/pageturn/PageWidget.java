package com.obnerel.reader.pageturn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the current page bitmap and turns to the next page bitmap with a slide: going forward the
 * current page slides off to the left over the next one, going back the other page slides in from
 * the left over the current one. The finger moves the page; on release a Scroller finishes the turn.
 * ActReading decides the direction (calcCornerXY) and fills the bitmaps before the turn.
 */
public class PageWidget extends View {
	/**
	 * Length in ms of the Scroller's finishing slide, however far the page still has to go.
	 */
	private static final int TURN_DURATION = 300;

	private int mWidth, mHeight;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private Scroller mScroller;
	/**
	 * Shadow strip along the moving page's edge, mWidth / 30 wide, fading from translucent black
	 * to clear.
	 */
	private GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x55000000, 0x00000000 });
	private boolean mDragToRight;
	/** A turn is being dragged or animated; mDx is how far the moving page is shifted. */
	private boolean mTurning;
	private float mDownX, mDx;
	/** After a turn the next page bitmap is the one on show. */
	private boolean mShowNext;

	public PageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void init(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
	}

	/** A touch on the left half turns back (DragToRight), on the right half forward. */
	public void calcCornerXY(float x, float y) {
		// Needs the width from init; while mWidth is 0, every touch at x >= 0 turns forward.
		mDragToRight = x < mWidth / 2;
	}

	public boolean DragToRight() {
		return mDragToRight;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
			invalidate();
		}
	}

	public boolean doTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = e.getX();
			mDx = 0;
			mTurning = true;
			mShowNext = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - mDownX;
			// Keeps the drag to the turn's direction: a forward turn only moves left (mDx <= 0), a
			// back turn only right (mDx >= 0). Dragging the wrong way leaves the page at 0.
			mDx = mDragToRight ? Math.max(0, dx) : Math.min(0, dx);
			break;
		case MotionEvent.ACTION_UP:
			if (mTurning) {
				// Any release completes the turn, however short the drag. For example, with width
				// 480 and a forward drag of -100, the Scroller runs from -100 by -380 over 300 ms.
				int target = mDragToRight ? mWidth : -mWidth;
				mScroller.startScroll((int) mDx, 0, target - (int) mDx, 0, TURN_DURATION);
				// Commits the turn: once the Scroller finishes, computeScroll clears mTurning and
				// onDraw shows the next bitmap.
				mShowNext = true;
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			mDx = mScroller.getCurrX();
			postInvalidate();
		} else if (mShowNext) {
			mTurning = false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null || mNextPageBitmap == null) {
			return;
		}
		if (!mTurning) {
			canvas.drawBitmap(mShowNext ? mNextPageBitmap : mCurPageBitmap, 0, 0, null);
			return;
		}
		float edge;
		if (mDragToRight) {
			canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
			// The other page starts a full width to the left and slides in as mDx grows towards
			// mWidth, so its right edge is at mDx.
			canvas.drawBitmap(mNextPageBitmap, mDx - mWidth, 0, null);
			edge = mDx;
		} else {
			canvas.drawBitmap(mNextPageBitmap, 0, 0, null);
			canvas.drawBitmap(mCurPageBitmap, mDx, 0, null);
			edge = mDx + mWidth;
		}
		mShadow.setBounds((int) edge, 0, (int) edge + mWidth / 30, mHeight);
		mShadow.draw(canvas);
	}
}
