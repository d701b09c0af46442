/*
 * Maps a time window of width span, centered on cursor, onto the view's width, so every edge
 * reported to listeners is cursor minus or plus half the span. Drags change cursor, pinches and
 * buttons change span, and initTimebarLengthAndPosition resets the range both are kept within.
 * Each of these ends in invalidate, so onDraw repaints from the new values. Touches go to the
 * scale detector first, so a pinch suppresses single-finger moves.
 */
package com.xc.hdscreen.ui.views.scaletimebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A zoomable time ruler for playback. The cursor stays in the middle and the ruler moves under it
 * within [left end, right end]: a drag moves the time (onBarMove, then OnBarMoveFinish on
 * release), a pinch or the zoom buttons change how much time the bar shows (onBarScaled, then
 * onBarScaleFinish). The spans that have recordings are drawn on the ruler (alarm ones in red).
 */
public class ScalableTimebarView extends View {
    private static final long HOUR = 3600 * 1000L;
    private static final long MIN_SPAN = HOUR;

    private long leftEnd;
    /**
     * Until initTimebarLengthAndPosition is called, the range is 0 to two days and the cursor is
     * 0.
     */
    private long rightEnd = 2 * 24 * HOUR;
    private long cursor;
    /** The time the bar shows from its left to its right edge. */
    private long span = 6 * HOUR;
    private List<RecordDataExistTimeSegment> clips = new ArrayList<>();
    private OnBarMoveListener moveListener;
    private OnBarScaledListener scaledListener;
    private float lastX;
    private boolean dragging;
    private boolean moved;
    private final ScaleGestureDetector scaleDetector;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public interface OnBarMoveListener {
        void onBarMove(long screenLeftTime, long screenRightTime, long currentTime);

        void OnBarMoveFinish(long screenLeftTime, long screenRightTime, long currentTime);
    }

    public interface OnBarScaledListener {
        void onBarScaled(long screenLeftTime, long screenRightTime, long currentTime);

        void onBarScaleFinish(long screenLeftTime, long screenRightTime, long currentTime);
    }

    public ScalableTimebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A factor of 2 (fingers spreading) halves the span, zooming in; setSpan then
                // clamps the result.
                setSpan((long) (span / detector.getScaleFactor()));
                if (scaledListener != null) {
                    scaledListener.onBarScaled(cursor - span / 2, cursor + span / 2, cursor);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaledListener != null) {
                    scaledListener.onBarScaleFinish(cursor - span / 2, cursor + span / 2, cursor);
                }
            }
        });
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnBarMoveListener(OnBarMoveListener listener) {
        moveListener = listener;
    }

    public void setOnBarScaledListener(OnBarScaledListener listener) {
        scaledListener = listener;
    }

    /**
     * Sets the range the bar can move in and the time under the cursor; while the user drags,
     * the cursor stays where the finger put it.
     */
    public void initTimebarLengthAndPosition(long leftEnd, long rightEnd, long cursor) {
        this.leftEnd = leftEnd;
        this.rightEnd = rightEnd;
        if (!dragging) {
            this.cursor = clamp(cursor);
        }
        // Re-clamps the current span to the new range, so a 6h span over a 4h range becomes 4h.
        setSpan(span);
    }

    public void setRecordDataExistTimeClipsList(List<RecordDataExistTimeSegment> list) {
        clips = list;
        invalidate();
    }

    public void scaleByPressingButton(boolean zoomIn) {
        // The span is halved or doubled, then clamped: from 32h, zooming out gives 48h on the
        // default two-day range.
        setSpan(zoomIn ? span / 2 : span * 2);
        // Both callbacks fire at once because a button press has no separate gesture end.
        if (scaledListener != null) {
            scaledListener.onBarScaled(cursor - span / 2, cursor + span / 2, cursor);
            scaledListener.onBarScaleFinish(cursor - span / 2, cursor + span / 2, cursor);
        }
    }

    private void setSpan(long s) {
        // The 1h minimum is applied last, so a range shorter than an hour still gets a 1h span.
        span = Math.max(MIN_SPAN, Math.min(s, rightEnd - leftEnd));
        invalidate();
    }

    private long clamp(long t) {
        return Math.max(leftEnd, Math.min(rightEnd, t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaleDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                moved = false;
                // Keeps a scrolling parent from taking over the horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (e.getPointerCount() == 1 && !scaleDetector.isInProgress() && getWidth() > 0) {
                    // Pixels moved times milliseconds per pixel, subtracted so that dragging right
                    // shows earlier times. On a 600px bar with a 6h span, a 100px drag to the
                    // right moves the cursor back 1h.
                    cursor = clamp(cursor - (long) ((e.getX() - lastX) * span / getWidth()));
                    moved = true;
                    invalidate();
                    if (moveListener != null) {
                        moveListener.onBarMove(cursor - span / 2, cursor + span / 2, cursor);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (moved && moveListener != null) {
                    // Reported only if a drag moved the bar, so a plain tap calls nothing.
                    moveListener.OnBarMoveFinish(cursor - span / 2, cursor + span / 2, cursor);
                }
                break;
            default:
                break;
        }
        // Stored for every event, including the down, so the first move measures from the press
        // point.
        lastX = e.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        long left = cursor - span / 2;
        // Segments and ticks outside the window get coordinates off the view and are cut off by
        // the canvas bounds.
        float pxPerMs = w / (float) span;
        canvas.drawColor(Color.rgb(34, 34, 34));
        for (RecordDataExistTimeSegment s : clips) {
            paint.setColor(s.fileType == 1 ? Color.rgb(229, 57, 53) : Color.rgb(30, 136, 229));
            canvas.drawRect((s.start - left) * pxPerMs, h / 2f, (s.end - left) * pxPerMs, h, paint);
        }
        // Tick spacing is 10 minutes for a span up to 2h, 1h up to 12h, and 3h beyond that.
        long step = span <= 2 * HOUR ? HOUR / 6 : span <= 12 * HOUR ? HOUR : 3 * HOUR;
        long offset = TimeZone.getDefault().getOffset(left);
        paint.setColor(Color.LTGRAY);
        // Starts at the first local-time multiple of step strictly after left. The offset is added
        // so ticks land on local hour marks, then subtracted to get back to epoch time.
        for (long t = ((left + offset) / step + 1) * step - offset; t < left + span; t += step) {
            float x = (t - left) * pxPerMs;
            canvas.drawLine(x, 0, x, h / 4f, paint);
            canvas.drawText(hm.format(t), x + 2, h / 2f - 4, paint);
        }
        paint.setColor(Color.YELLOW);
        // The cursor is drawn last, 2px wide at the center, so it sits on top of the bars and
        // ticks.
        canvas.drawRect(w / 2f - 1, 0, w / 2f + 1, h, paint);
    }
}
