package com.tapsdk.tapad;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * The countdown badge as the overlay holds it: the badge content with an even padding around it.
 */
public class BadgeView extends FrameLayout {
    public final BadgeContent badgeContent;

    public BadgeView(Context context, String content) {
        super(context);
        badgeContent = new BadgeContent(context, content);
        int padding = getPadding();
        setPadding(padding, padding, padding, padding);
        addView(badgeContent, new LayoutParams(badgeContent.getBadgeWidth(), badgeContent.getBadgeHeight()));
    }

    public int getPadding() {
        return UIUtils.dp2px(getContext(), 6);
    }

    /**
     * Shows the remaining seconds and progress, and moves the badge so its content starts at
     * topOffset; -1 leaves it where it is.
     */
    public void update(int remainingSeconds, float progress, boolean finished, int topOffset) {
        badgeContent.show(remainingSeconds, progress, finished);
        if (topOffset != -1 && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int top = Math.max(0, topOffset - getPadding());
            if (params.topMargin != top) {
                params.topMargin = top;
                setLayoutParams(params);
            }
        }
    }
}
