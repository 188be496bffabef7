package com.jalsatro.feihuaclient.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑条目：第一个子View是内容，第二个子View是菜单（如删除按钮），排在内容右侧；
 * 向左滑动露出菜单，向右滑动收起。
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private SwipeListener swipeListener;
    private ValueAnimator animator;
    private boolean opened;
    private boolean moving;
    private boolean dragging;
    private boolean tapToClose;
    private float downX, downY, lastX;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // 菜单打开时点击内容区域，只收起菜单
                tapToClose = opened && ev.getX() < getWidth() - getScrollX();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag();
                    lastX = ev.getX();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (tapToClose) {
                    // 拦截这次点击，子View收到取消事件
                    tapToClose = false;
                    close(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                tapToClose = opened;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int scroll = (int) (getScrollX() - (ev.getX() - lastX));
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), scroll)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getScrollX() > getMenuWidth() / 2) {
                        smoothTo(getMenuWidth());
                    } else {
                        smoothTo(0);
                    }
                } else if (tapToClose) {
                    close(true);
                }
                tapToClose = false;
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        dragging = true;
        tapToClose = false;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (animator != null) {
            animator.cancel();
        }
        startMoving();
    }

    /** 开始离开当前的静止状态 */
    private void startMoving() {
        if (moving) {
            return;
        }
        moving = true;
        if (swipeListener != null) {
            if (opened) {
                swipeListener.onStartClose(this);
            } else {
                swipeListener.onStartOpen(this);
            }
        }
    }

    /** 停在打开或关闭的位置 */
    private void settle(int target) {
        moving = false;
        boolean nowOpened = target > 0;
        if (nowOpened == opened) {
            return;
        }
        opened = nowOpened;
        if (swipeListener != null) {
            if (opened) {
                swipeListener.onOpen(this);
            } else {
                swipeListener.onClose(this);
            }
        }
    }

    private void smoothTo(final int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (getScrollX() == target) {
            settle(target);
            return;
        }
        startMoving();
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    settle(target);
                }
            }
        });
        animator.start();
    }

    /** 收起菜单，animate为true时带动画 */
    public void close(boolean animate) {
        if (!opened && !moving && getScrollX() == 0) {
            return;
        }
        if (animate) {
            smoothTo(0);
        } else {
            if (animator != null) {
                animator.cancel();
            }
            startMoving();
            scrollTo(0, 0);
            settle(0);
        }
    }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout swipeLayout);

        void onOpen(SwipeLayout swipeLayout);

        void onStartClose(SwipeLayout swipeLayout);

        void onClose(SwipeLayout swipeLayout);
    }
}
