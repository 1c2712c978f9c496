/*
 * Turns vertical drags on the button into height changes of its direct parent view, clamped
 * between the bounds from setMinAndMaxHeight. The touch listener attached in the constructor
 * records the finger's y on ACTION_DOWN and caches the parent the first time. On each ACTION_MOVE
 * it sets the parent's height to its current height plus the drag distance. setHeight writes a
 * height through the same cached parent. Until setMinAndMaxHeight is called, both bounds are 0 and
 * every drag sets the height to 0.
 */
package com.xh.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.xh.common.log.LLog;
import com.xh.common.util.ToastUtils;

/**
 * 继承自ImageButton，拖动时调整父布局高度的图片按钮
 */
public class ScrollImageButton extends AppCompatImageButton {

    private float downY;

    private int mMinHeight;
    private int mMaxHeight;
    private OnScrollListener mOnScrollListener;
    /**
     * The last unclamped height computed in ACTION_MOVE; it is -1 before the first move.
     */
    private int lastViewHeight = -1;
    private View parentView;
    private int currentHeight = 0;

    public ScrollImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(onTouchListener);
        setPadding(0,0,0,0);
    }

    public ScrollImageButton(Context context) {
        this(context, null);
    }

    public ScrollImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    private OnTouchListener onTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float y = event.getY();

            // While a scroll listener is registered, every touch only shows a toast and returns
            // false, so the drag handling below does not run.
            if(mOnScrollListener != null){
                ToastUtils.showShort("编辑状态下的几何图形尚未保存,先保存!");
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    // The parent is looked up on first touch. If the parent is not a View,
                    // parentView stays null and moves are ignored.
                    if(parentView == null) {
                        ViewParent parent = getParent();
                        if(parent instanceof View) {
                            parentView = (View) parent;
                        }
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if(mOnScrollListener != null){
                        mOnScrollListener.onScrollEnd();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(parentView != null) {
                        ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
                        // The finger's offset since ACTION_DOWN, in this view's coordinates, is
                        // added to the parent's height: a 300 px parent with downY 50 and y 80
                        // gives 330.
                        layoutParams.height = (int) (parentView.getHeight() + y - downY);
                        lastViewHeight = layoutParams.height;

                        // Inside the open range (min, max) the height is used as is. At or beyond
                        // a bound it is replaced by that bound; for example, with max 500 a value
                        // of 620 becomes 500.
                        if (lastViewHeight > mMinHeight && lastViewHeight < mMaxHeight) {
                            parentView.setLayoutParams(layoutParams);
                        } else if (lastViewHeight <= mMinHeight) {
                            layoutParams.height = mMinHeight;
                        } else if (lastViewHeight >= mMaxHeight) {
                            layoutParams.height = mMaxHeight;
                        }

                        if (mOnScrollListener != null) {
                            mOnScrollListener.onScroll(layoutParams.height);
                        }
                        currentHeight = layoutParams.height;
                        LLog.d("ScrollImageButton"," layoutParams.height :" + layoutParams.height);
                        parentView.setLayoutParams(layoutParams);
                    }
                    break;
            }
            // Returning true consumes the gesture, so the following MOVE and UP events keep
            // arriving here.
            return true;
        }
    };

    /**
     * Sets the parent's height with no clamping to the min and max bounds.
     */
    public void setHeight(int height) {
        if(parentView == null) {
            ViewParent parent = getParent();
            if(parent instanceof View) {
                parentView = (View) parent;
            }
        }
        if(parentView != null) {
            ViewGroup.LayoutParams layoutParams = parentView.getLayoutParams();
            layoutParams.height = height;
            LLog.d("ScrollImageButton 接收"," layoutParams.height :" + layoutParams.height);
            parentView.setLayoutParams(layoutParams);
        }
    }

    public void setMinAndMaxHeight(int mMinHeight, int mMaxHeight){
        this.mMinHeight = mMinHeight;
        this.mMaxHeight = mMaxHeight;
        currentHeight = mMaxHeight / 2;
    }

    public interface OnScrollListener{

        //正在滚动时
        void onScroll(int y);

        //滚动停止时
        void onScrollEnd();
    }

    public void setOnScrollListener(OnScrollListener l){
        mOnScrollListener = l;
    }


}
