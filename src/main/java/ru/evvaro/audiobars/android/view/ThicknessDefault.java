/*
 * Lazy initializer that reads the color swatch edge length from dimension resources and truncates
 * the pixel value to an int.
 */
package ru.evvaro.audiobars.android.view;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import android.content.Context;

import ru.evvaro.audiobars.android.R;

final class ThicknessDefault extends Lambda implements Function0 {
    final Context context;

    @Override
    public final Integer invoke() {
        // Runs once per Lazy, on the first getValue.
        return (int) context.getResources().getDimension(R.dimen.color_preview_thickness);
    }

    ThicknessDefault(Context context) {
        super(0);
        this.context = context;
    }
}
