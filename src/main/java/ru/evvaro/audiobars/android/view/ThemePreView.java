/*
 * Draws a square preview of a theme: a background filled with a solid color or a tiled bitmap, and
 * four bars of fixed relative heights. setColors picks the background and bar colors and redraws.
 * onLayout derives all bar geometry from the width and onDraw paints it, drawing nothing until a
 * layout has given the view a nonzero width.
 */
package ru.evvaro.audiobars.android.view;

import app.model.BarImage;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public final class ThemePreView extends View {
    /**
     * barsEnd is the shared bottom y of all bars; barHeights holds each bar's top y, not its
     * height.
     */
    private float barsEnd;
    private float barsStart;
    private float barWidth;
    private float barGap;
    private float width;
    private BitmapDrawable backgroundDrawable;
    private final Paint backgroundPaint;
    private final Paint barPaint;
    /**
     * Per-bar colors for the default theme, one for each of the four bars, indexed in step with
     * barHeights.
     */
    private final Integer[] barColors;
    private final float[] barHeights;
    private boolean defaultTheme;

    /**
     * Drops the fraction toward zero so the geometry lands on whole pixels.
     */
    private final float truncate(float f) {
        return ((int) f);
    }

    public final void setColors(BarImage barImage) {
        Intrinsics.checkNotNullParameter(barImage, "theme");
        if (barImage.getImage() == null) {
            // Without an image the end color fills the background and any earlier bitmap is
            // dropped, so onDraw falls back to drawing a plain rect.
            this.backgroundPaint.setColor(barImage.getEndColor());
            this.backgroundDrawable = null;
        } else {
            this.backgroundPaint.setFilterBitmap(true);
            this.backgroundPaint.setDither(true);
            this.backgroundDrawable = new BitmapDrawable(barImage.getImage());
            BitmapDrawable bitmapDrawable = this.backgroundDrawable;
            Intrinsics.checkNotNull(bitmapDrawable);
            // Repeat in both directions so a small image tiles across the whole square.
            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
            bitmapDrawable.setTileModeXY(tileMode, tileMode);
        }
        // This start color marks a theme whose bars use the preset colors
        this.defaultTheme = barImage.getStartColor() == -286331154;
        // Outside the default theme every bar shares the start color; inside it, onDraw sets each
        // bar's color itself.
        if (!this.defaultTheme) {
            this.barPaint.setColor(barImage.getStartColor());
        }
        invalidate();
    }

    public ThemePreView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.barHeights = new float[4];
        this.backgroundPaint = new Paint(1);
        this.barPaint = new Paint(1);
        this.barColors = new Integer[]{-65536, -16711936, -16776961, -5609780};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        if (this.width == 0.0f) {
            return;
        }
        if (this.backgroundDrawable == null) {
            float f = 0.0f;
            canvas.drawRect(f, f, this.width, this.width, this.backgroundPaint);
        } else {
            Drawable drawable = this.backgroundDrawable;
            Intrinsics.checkNotNull(drawable);
            drawable.setBounds(0, 0, (int) this.width, (int) this.width);
            BitmapDrawable bitmapDrawable = this.backgroundDrawable;
            Intrinsics.checkNotNull(bitmapDrawable);
            bitmapDrawable.draw(canvas);
        }
        float f2 = this.barsStart;
        int i = 0;
        for (float f3 : this.barHeights) {
            if (this.defaultTheme) {
                this.barPaint.setColor(this.barColors[i].intValue());
            }
            // Each bar spans from its top y down to barsEnd, and x moves right by barGap per bar.
            canvas.drawRect(f2, f3, f2 + this.barWidth, this.barsEnd, this.barPaint);
            f2 += this.barGap;
            ++i;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = right - left;
        // Worked for width 200: barsStart 20, barsEnd 180, tops 146, 110, 30 and 64, barGap
        // truncate(160 / 4) = 40 and barWidth truncate(40 / 1.25) = 32, so the bars cover x 20–52,
        // 60–92, 100–132 and 140–172 with 8-pixel spaces.
        this.barsEnd = this.width - truncate(this.width / 10.0f);
        this.barsStart = truncate(this.width / 10.0f);
        this.barHeights[0] = this.width - truncate(this.width * 0.27f);
        this.barHeights[1] = this.width - truncate(this.width * 0.45f);
        this.barHeights[2] = this.width - truncate(this.width * 0.85f);
        this.barHeights[3] = this.width - truncate(this.width * 0.68f);
        this.barGap = truncate((this.width - (2 * this.barsStart)) / 4);
        this.barWidth = truncate(this.barGap / 1.25f);
        invalidate();
    }

    // Square view: the width spec is used for both dimensions
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
