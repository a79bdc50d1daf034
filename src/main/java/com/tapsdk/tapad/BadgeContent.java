/*
 * Draws a rounded dark body with a progress ring, the remaining seconds inside the ring and the
 * content text beside it. Sizes are in dp, turned into pixels by UIUtils.dp2px. show() stores the
 * state and invalidates, so the next onDraw paints it.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tapsdk.tapad.group.utils.UIUtils;

/**
 * The countdown badge itself: a dark rounded body holding a ring that fills with the progress,
 * the remaining seconds inside the ring, and the content text beside it.
 */
public class BadgeContent extends View {
    /**
     * When true, the body is 32 dp high instead of 30 dp, which also widens the ring.
     */
    public boolean expanded;
    public String style;

    private final String content;
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int remainingSeconds;
    private float progress;
    private boolean finished;

    public BadgeContent(Context context, String content) {
        super(context);
        this.content = content == null ? "" : content;
        // ARGB colour with alpha 0xB3, about 70% opaque black.
        bodyPaint.setColor(0xB3000000);
        ringPaint.setColor(0xFFFFB300);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(UIUtils.dp2px(context, 2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(UIUtils.dp2px(context, 13));
    }

    public int getInset() {
        return UIUtils.dp2px(getContext(), 4);
    }

    private int getBodyHeight() {
        return UIUtils.dp2px(getContext(), expanded ? 32 : 30);
    }

    /** The ring, as wide as the body is high, then the text and a margin. */
    public int getBodyWidth() {
        // At density 2 the body is 60 px high; with 80 px of text and a 24 px margin, the width is
        // 164 px, so getBadgeWidth gives 180 and getBadgeHeight gives 76.
        return getBodyHeight() + (int) Math.ceil(textPaint.measureText(content)) + UIUtils.dp2px(getContext(), 12);
    }

    public int getBadgeWidth() {
        return getBodyWidth() + 2 * getInset();
    }

    public int getBadgeHeight() {
        return getBodyHeight() + 2 * getInset();
    }

    void show(int remainingSeconds, float progress, boolean finished) {
        this.remainingSeconds = remainingSeconds;
        this.progress = progress;
        this.finished = finished;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int inset = getInset();
        float height = getBodyHeight();
        rect.set(inset, inset, inset + getBodyWidth(), inset + height);
        canvas.drawRoundRect(rect, height / 2, height / 2, bodyPaint);

        // Inset by twice the stroke width, so the centred stroke stays inside the body. At density
        // 2 a 4 px stroke gives an 8 px inset, and the ring box runs from 16 to 60 px.
        float ringInset = ringPaint.getStrokeWidth() * 2;
        rect.set(inset + ringInset, inset + ringInset, inset + height - ringInset, inset + height - ringInset);
        // The arc starts at the top (-90 degrees) and sweeps clockwise; a progress of 0.25 draws
        // 90 degrees.
        canvas.drawArc(rect, -90, 360 * progress, false, ringPaint);

        // ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on the body's middle.
        float baseline = inset + height / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        if (!finished) {
            String seconds = String.valueOf(remainingSeconds);
            // rect now holds the ring box, so centerX centres the digits in the ring; this read
            // must come after the ring's rect.set.
            canvas.drawText(seconds, rect.centerX() - textPaint.measureText(seconds) / 2, baseline, textPaint);
        }
        // The content text starts where the ring's square ends and is drawn whether or not the
        // countdown has finished.
        canvas.drawText(content, inset + height, baseline, textPaint);
    }
}
