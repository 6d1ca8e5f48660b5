/*
 * Preference whose icon is a square color swatch. The swatch's edge length comes lazily from a
 * dimension resource through ThicknessDefault, and the swatch drawable is built lazily with that
 * length on first use. setColor repaints the swatch and installs it as the icon, and getColor
 * reads the color back from the swatch's paint.
 */
package ru.evvaro.audiobars.android.view;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class PreferenceCompat extends Preference {
    /**
     * Edge length in pixels, read from resources only the first time it is needed.
     */
    private final Lazy thickness;
    private final Lazy indicator;

    /**
     * Static bridge so the local drawable factory in the constructor can reach the private getter.
     */
    public static final int readThickness(PreferenceCompat preferenceCompat) {
        return preferenceCompat.getThickness();
    }

    private final ShapeDrawable getIndicator() {
        return (ShapeDrawable) this.indicator.getValue();
    }

    private final int getThickness() {
        return ((Number) this.thickness.getValue()).intValue();
    }

    /**
     * Reading the color creates the swatch if it does not exist yet.
     */
    public final int getColor() {
        return getIndicator().getPaint().getColor();
    }

    /**
     * Setting the icon each time makes the swatch appear even if no icon was set before, and
     * invalidateSelf redraws it where it is already shown.
     */
    public final void setColor(int i) {
        getIndicator().getPaint().setColor(i);
        getIndicator().invalidateSelf();
        setIcon(getIndicator());
    }

    public PreferenceCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attributeSet, "attrs");
        this.thickness = LazyKt.lazy(new ThicknessDefault(context));

        // Square color swatch shown as the preference icon
        final class IndicatorDrawable extends Lambda implements Function0 {
            @Override
            public final ShapeDrawable invoke() {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.setIntrinsicHeight(PreferenceCompat.readThickness(PreferenceCompat.this));
                shapeDrawable.setIntrinsicWidth(PreferenceCompat.readThickness(PreferenceCompat.this));
                return shapeDrawable;
            }

            IndicatorDrawable() {
                super(0);
            }
        }
        // Nothing is built here: the resource read and the swatch both wait until the color is
        // first read or set.
        this.indicator = LazyKt.lazy(new IndicatorDrawable());
    }

    @Override
    protected void onBindView(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onBindView(view);
    }

    @Override
    public void setIcon(Drawable drawable) {
        super.setIcon(drawable);
    }
}
