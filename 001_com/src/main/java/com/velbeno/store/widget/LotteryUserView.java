/*
 * Draws a lottery panel: a background image stretched to the view's width, a centered title line
 * built from fixed text and two counts, and a list of two-column rows that scrolls upward when it
 * holds more rows than fit. Sizes, paints and an off-screen bitmap with a vertical fade gradient
 * are set up on the first draw that has a non-zero size. A background thread started by setTexts,
 * or by the window becoming visible, lowers scrollOffset every 100 ms and requests a redraw.
 * onDraw then renders the rows into the off-screen bitmap and copies it below the title. The
 * scrolling flag is shared between that thread, drawContent and onWindowVisibilityChanged.
 */
package com.velbeno.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velbeno.store.AppResourceIds;
import com.velbeno.store.BaseApplication;

public class LotteryUserView extends View {

    /**
     * Source image; its width sets the scale that stretches it to the view's width.
     */
    private Bitmap background;

    private Matrix matrix;

    private Paint textPaint;

    private Paint titlePaint;

    private Paint highlightPaint;

    /**
     * Color of the list text; the fade gradient runs from transparent to this color and back.
     */
    private int gradientColor = 0xff522606;

    /**
     * Fraction of the off-screen bitmap's height over which rows fade in at the top and out at the
     * bottom.
     */
    private float fadeRatio = 0.03f;

    /**
     * Rows of two strings each, drawn to the left and right of hitText.
     */
    private String[][] texts;

    private int viewWidth;

    private int viewHeight;

    private float scale;

    /**
     * Y position in the view where the off-screen list bitmap is drawn, a quarter of the view
     * width.
     */
    private float listTop;

    /**
     * True while a scroll thread should keep running; clearing it ends that thread's loop.
     */
    private boolean scrolling;

    /**
     * Latest scroll thread; an older thread sees that this no longer points to itself and exits.
     */
    private volatile Thread scrollThread;

    /**
     * Pixels scrolled so far; it only decreases, so it is zero or negative.
     */
    private int scrollOffset;

    private float lineHeight;

    /**
     * Width above which ellipsize shortens a cell, a third of the view width.
     */
    private float maxTextWidth;

    private float lineSpacing;

    private Bitmap offscreenBitmap;

    private Canvas offscreenCanvas;

    private String coinCount;

    private String drawCount;

    private String hitText;

    private String prefixText;

    private String middleText;

    private String suffixText;

    public LotteryUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LotteryUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LotteryUserView(Context context) {
        this(context, null, 0);
    }

    /**
     * Only the first row's length is checked; if a scroll thread is already running, startScroll
     * does nothing.
     */
    public void setTexts(String[][] texts) {
        if (texts == null || texts.length == 0 || texts[0].length != 2) {
            return;
        }
        this.texts = texts;
        startScroll();
    }

    /**
     * Uses postInvalidate, so it can be called off the UI thread; the title is drawn only once
     * both values are non-null.
     */
    public void setTitle(String coinCount, String drawCount) {
        this.coinCount = coinCount;
        this.drawCount = drawCount;
        postInvalidate();
    }

    /**
     * Builds the result outward from the ellipsis: starting from the width of "...", each step
     * adds the width of one character from the front and one from the back, and it stops before
     * the total passes maxTextWidth. Front characters go at index i and back characters right
     * after the dots, so "abcdefgh" grows "a...h", then "ab...gh". Null passes through unchanged.
     */
    private String ellipsize(String text) {
        if (text == null) {
            return null;
        }
        if (textPaint.measureText(text) > maxTextWidth) {
            //if is too long, eliminate middle part and reserve the prefix and suffix
            float onePartWidth = textPaint.measureText("...");
            float textWidth = onePartWidth;
            StringBuilder builder = new StringBuilder("...");
            for (int i = 0; i < text.length() / 2; i++) {
                onePartWidth = textPaint.measureText(text, i, i + 1)
                        + textPaint.measureText(text, text.length() - 1 - i, text.length() - i);
                textWidth += onePartWidth;
                if (textWidth > maxTextWidth) {
                    break;
                }
                builder.insert(i, text.charAt(i));
                // i + 1 skips the front character just inserted and the three dots, so each new
                // back character lands right after the ellipsis, ahead of the back characters
                // taken earlier.
                builder.insert(i + 1 + "...".length(), text.charAt(text.length() - 1 - i));
            }
            return builder.toString();
        } else {
            return text;
        }
    }

    /**
     * Text sizes and the list shader depend on the view width, so they are set later in
     * layoutSizes, not here.
     */
    private void init(Context context) {
        background = BitmapFactory.decodeResource(getResources(),
                AppResourceIds.DrawableRes.lottery_user_bg);
        matrix = new Matrix();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(gradientColor);

        textPaint.setTypeface(BaseApplication.getInstance().customTypeface);

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(0xffffffff);
        titlePaint.setTypeface(BaseApplication.getInstance().customTypeface);
        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(0xfffeff73);
        highlightPaint.setTypeface(BaseApplication.getInstance().customTypeface);

        hitText = "中了";
        prefixText = "您有";
        middleText = "个蜜币，可抽奖";
        suffixText = "次";
    }

    /**
     * Derives every size from the view width, so the layout scales with it. For a 560 x 400 view:
     * listTop 140, lineSpacing 14, maxTextWidth 186, and the off-screen bitmap is 560 x 246 (400 -
     * 140 - 13.3, truncated).
     */
    private void layoutSizes() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        scale = (float) viewWidth / background.getWidth();

        textPaint.setTextSize(Math.round(viewWidth * 0.0464f));
        titlePaint.setTextSize(Math.round(viewWidth * 0.0536f));
        highlightPaint.setTextSize(Math.round(viewWidth * 0.0643f));

        listTop = viewWidth / 4.0f;
        lineSpacing = viewWidth / 40.0f;
        Paint.FontMetrics fontMetrics;
        fontMetrics = textPaint.getFontMetrics();
        lineHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        maxTextWidth = viewWidth / 3;
        //create bitmap and canvas
        offscreenCanvas = new Canvas();
        int bitmapHeight = (int) (viewHeight - listTop - viewHeight / 30.0f);
        offscreenBitmap = Bitmap.createBitmap(viewWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        offscreenCanvas = new Canvas();
        offscreenCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        offscreenCanvas.setBitmap(offscreenBitmap);
        offscreenCanvas.drawARGB(0, 0, 0, 0);
        // The vertical shader is transparent at both edges and full color between fadeRatio and 1
        // - fadeRatio; on a 246 px bitmap that gives about 7 px of fade at each end.
        LinearGradient gradient = new LinearGradient(0, 0, 0,
                bitmapHeight, new int[]{
                0x00000000,
                gradientColor,
                gradientColor,
                0x00000000,
        }, new float[]{
                0, fadeRatio, 1.0f - fadeRatio, 1.0f,
        }, Shader.TileMode.CLAMP);
        textPaint.setShader(gradient);
    }

    /**
     * The thread waits two seconds, then moves the list up one pixel every 100 ms and requests a
     * redraw. A thread that has been replaced leaves the flag alone, because the flag then belongs
     * to the newer thread.
     */
    private void startScroll() {
        if (!scrolling) {
            scrolling = true;
            scrollThread = new Thread() {
                @Override
                public void run() {
                    try {
                        //first delay 2 seconds
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    while (scrolling && scrollThread == this) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        scrollOffset--;

                        postInvalidate();
                    }
                    if (scrollThread == this) {
                        scrolling = false;
                    }
                }
            };
            scrollThread.start();
        }
    }

    /**
     * rowsPerPage counts whole rows that fit in the off-screen bitmap: with a 246 px bitmap, 30 px
     * lines and 14 px spacing it is 246 / 44 = 5. A longer list scrolls; otherwise clearing
     * scrolling stops the thread and the list is drawn in place.
     */
    private void drawContent(Canvas canvas) {
        // draw background image
        matrix.reset();
        matrix.postScale(scale, scale);
        canvas.drawBitmap(background, matrix, null);
        // draw title
        if (coinCount != null && drawCount != null) {
            drawTitle(canvas);
        }

        if (texts == null || texts.length <= 0) {
            return;
        }
        int rowsPerPage = (int) (offscreenBitmap.getHeight() / (lineSpacing + lineHeight));
        if (texts.length > rowsPerPage) {
            drawScrollingList(canvas, rowsPerPage);
        } else {
            scrolling = false;
            drawStaticList(canvas);
        }
    }

    /**
     * Sums the widths of all five pieces to center the line, then draws them left to right, moving
     * x by each measured width; the two counts use the larger highlight paint and sit slightly
     * lower.
     */
    private void drawTitle(Canvas canvas) {
        float titleWidth = titlePaint.measureText(prefixText) + titlePaint.measureText(middleText)
                + titlePaint.measureText(suffixText) + highlightPaint.measureText(coinCount) +
                highlightPaint.measureText(drawCount);
        float baselineY = viewWidth * 0.1f;
        float x = (viewWidth - titleWidth) / 2;
        canvas.drawText(prefixText, x, baselineY, titlePaint);
        x += titlePaint.measureText(prefixText);
        canvas.drawText(coinCount, x, baselineY + viewWidth * 0.00536f, highlightPaint);
        x += highlightPaint.measureText(coinCount);
        canvas.drawText(middleText, x, baselineY, titlePaint);
        x += titlePaint.measureText(middleText);
        canvas.drawText(drawCount, x, baselineY + viewWidth * 0.00536f, highlightPaint);
        x += highlightPaint.measureText(drawCount);
        canvas.drawText(suffixText, x, baselineY, titlePaint);
    }

    /**
     * The baseline moves down before each row, so the first row sits at lineHeight + lineSpacing;
     * the three cells are centered at one quarter, one half and three quarters of the width.
     */
    private void drawStaticList(Canvas canvas) {
        float currentTop;
        float hitWidth = textPaint.measureText(hitText);
        float textWidth1;
        float textWidth2;
        String text1;
        String text2;
        // The bitmap is reused on every frame, so old rows must be cleared first.
        offscreenCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        currentTop = 0;
        for (int i = 0; i < texts.length; i++) {
            text1 = ellipsize(texts[i][0]);
            text2 = ellipsize(texts[i][1]);
            textWidth1 = textPaint.measureText(text1);
            textWidth2 = textPaint.measureText(text2);
            currentTop += lineHeight + lineSpacing;
            offscreenCanvas.drawText(text1,
                    (float) viewWidth / 4 - textWidth1 / 2,
                    currentTop,
                    textPaint);
            offscreenCanvas.drawText(hitText,
                    viewWidth / 2 - hitWidth / 2,
                    currentTop,
                    textPaint);
            offscreenCanvas.drawText(text2,
                    (float) viewWidth * 3 / 4 - textWidth2 / 2,
                    currentTop,
                    textPaint);
        }
        canvas.drawBitmap(offscreenBitmap, 0, listTop, null);
    }

    /**
     * Maps scrollOffset to the first visible row and a shift within a row. With a 44 px row step
     * and scrollOffset -100: m = 100 / 44 = 2, wrapped by the row count, and -100 % 44 = -12. With
     * 30 px lines the start is -12 - 30 + 14 = -28, so the first baseline lands at 16. The two
     * extra rows cover partly visible rows at both edges, and k wraps around so the list repeats.
     */
    private void drawScrollingList(Canvas canvas, int rowsPerPage) {
        int m;
        float currentTop;
        float hitWidth;
        float textWidth1;
        float textWidth2;
        String text1;
        String text2;
        offscreenCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        m = (int) ((float) -scrollOffset / (lineHeight + lineSpacing)) % (texts.length);
        hitWidth = textPaint.measureText(hitText);
        currentTop = scrollOffset % (lineHeight + lineSpacing)
                - lineHeight + lineSpacing;
        for (int i = m; i < m + rowsPerPage + 2; i++) {
            int k = i % (texts.length);
            text1 = ellipsize(texts[k][0]);
            text2 = ellipsize(texts[k][1]);
            textWidth1 = textPaint.measureText(text1);
            textWidth2 = textPaint.measureText(text2);
            currentTop += lineHeight + lineSpacing;
            offscreenCanvas.drawText(text1,
                    (float) viewWidth / 4 - textWidth1 / 2,
                    currentTop,
                    textPaint);
            offscreenCanvas.drawText(hitText,
                    viewWidth / 2 - hitWidth / 2,
                    currentTop,
                    textPaint);
            offscreenCanvas.drawText(text2,
                    (float) viewWidth * 3 / 4 - textWidth2 / 2,
                    currentTop,
                    textPaint);
        }
        canvas.drawBitmap(offscreenBitmap, 0, listTop, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // layoutSizes runs on the first draw with a real size and not again, since viewWidth and
        // viewHeight stay positive after that.
        if (getWidth() > 0 && getHeight() > 0) {
            if (viewWidth <= 0 || viewHeight <= 0) {
                layoutSizes();
            }
            drawContent(canvas);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // GONE stops scrolling and VISIBLE restarts it; INVISIBLE leaves the thread running.
        if (visibility == GONE) {
            scrolling = false;
        } else if (visibility == VISIBLE) {
            startScroll();
        }
        super.onWindowVisibilityChanged(visibility);
    }
}
