package com.privatix.sophy.app.widget.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu that lies behind the window's content. attachToActivity moves the decor view's child (the
 * action bar and android.R.id.content) into this layout as the "above" view; toggle slides it to
 * the right to show the menu ("behind" view) and back.
 */
public class SlidingMenu extends FrameLayout {
    /**
     * The menu is on the left; the only mode supported.
     */
    public static final int LEFT = 0;
    /**
     * A drag that starts at the left margin of the content opens the menu.
     */
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * The content takes no touches for the menu; only toggle opens it.
     */
    public static final int TOUCHMODE_NONE = 2;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private View above;
    private View behind;
    private Drawable shadow;
    private final Paint fadePaint = new Paint();
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private int touchMode = TOUCHMODE_NONE;
    private boolean open;
    private boolean tracking;
    private float downX;
    private ValueAnimator animator;

    public SlidingMenu(Context context) {
        super(context);
        fadePaint.setColor(Color.BLACK);
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("Only SlidingMenu.LEFT is supported");
        }
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /**
     * @param resId the width of the content that stays in sight while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /**
     * @param fadeDegree how dark (0 to 1) the menu is while it is closed; it brightens as it opens.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        invalidate();
    }

    /**
     * Puts this layout in place of the decor view's child, which becomes the above view and gets
     * the window background, so the menu does not show through it.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        above = decor.getChildAt(0);
        decor.removeView(above);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        above.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        addView(above);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the menu view, which lies under the above view and stays hidden while closed.
     */
    public void setMenu(View view) {
        if (behind != null) {
            removeView(behind);
        }
        behind = view;
        behind.setVisibility(open ? VISIBLE : INVISIBLE);
        addView(behind, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Opens the menu when closed and closes it when open, with a short slide.
     */
    public void toggle() {
        open = !open;
        if (animator != null) {
            animator.cancel();
        }
        if (behind != null) {
            behind.setVisibility(VISIBLE);
        }
        animator = ValueAnimator.ofFloat(above.getTranslationX(), open ? getWidth() - behindOffset : 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                above.setTranslationX((Float) animation.getAnimatedValue());
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden while closed, so touches that the content leaves unhandled do not reach it.
                if (!open && behind != null) {
                    behind.setVisibility(INVISIBLE);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The menu takes the content's margins (the window insets the decor view gives it) and
        // leaves the offset free for the content that stays in sight.
        if (behind != null) {
            MarginLayoutParams a = (MarginLayoutParams) above.getLayoutParams();
            ((MarginLayoutParams) behind.getLayoutParams()).setMargins(a.leftMargin, a.topMargin,
                    a.rightMargin + behindOffset, a.bottomMargin);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) (above.getLeft() + above.getTranslationX());
        if (left <= above.getLeft()) {
            return;
        }
        float openFraction = above.getTranslationX() / Math.max(1, getWidth() - behindOffset);
        fadePaint.setAlpha((int) (255 * fadeDegree * (1 - Math.min(1, openFraction))));
        canvas.drawRect(0, above.getTop(), left, above.getBottom(), fadePaint);
        if (shadow != null) {
            shadow.setBounds(left - shadowWidth, above.getTop(), left, above.getBottom());
            shadow.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return tracking || ev.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /**
     * While open, a touch on the content is taken and closes the menu on release. While closed in
     * TOUCHMODE_MARGIN, a drag to the right from the left margin opens it.
     *
     * @return true when this layout takes the gesture from its children.
     */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                tracking = open ? downX >= above.getLeft() + above.getTranslationX()
                        : touchMode == TOUCHMODE_MARGIN
                        && downX < MARGIN_DP * getResources().getDisplayMetrics().density;
                return open && tracking;
            case MotionEvent.ACTION_MOVE:
                if (!open && tracking
                        && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    tracking = false;
                    toggle();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (open && tracking) {
                    tracking = false;
                    toggle();
                    return true;
                }
                return false;
        }
        return false;
    }
}
