package alrovik.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Small stand-in for the sliding menu library: a menu that lies over the activity's content,
 * leaving the behind offset of the content uncovered. attachToActivity attaches it, toggle toggles
 * the menu and showContent shows the content again. It opens by toggle only, not by swipe.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT;
    private int behindOffset;
    private float fadeDegree;
    private View content;
    private View menu;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        // Swipes are not tracked by this stand-in; the menu opens by toggle.
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /** Moves the activity's content view inside the menu's frame. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        addView(content);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
        if (mode == LEFT) {
            params.rightMargin = behindOffset;
        } else {
            params.leftMargin = behindOffset;
        }
        menu.setVisibility(GONE);
        addView(menu, params);
    }

    /** Toggles the menu. */
    public void toggle() {
        if (menu.getVisibility() == VISIBLE) {
            showContent();
        } else {
            menu.setVisibility(VISIBLE);
            // Dims the content at once, so a fade degree of 0.35 gives alpha 0.65; the library
            // instead slides the content aside with an animation.
            content.setAlpha(1f - fadeDegree);
        }
    }

    /** Hides the menu and shows the content. */
    public void showContent() {
        menu.setVisibility(GONE);
        content.setAlpha(1f);
    }
}
