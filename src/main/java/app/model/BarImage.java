/*
 * Holds one theme entry: a label string resource, start and end colours, an optional Bitmap
 * texture, a visibility flag and an int theme id, all fixed at construction. The second
 * constructor fills defaults chosen by a bit mask, and createAll builds the fixed list of seven
 * entries, loading most textures through a caller-supplied function.
 */
package app.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import kotlin.jvm.functions.Function2;

import ru.evvaro.audiobars.android.R;

public final class BarImage {
  private final int labelRes;
  private final int themeId;
  private final int endColor;
  private final Bitmap image;
  private final int startColor;
  private final boolean visible;

  /**
   * Argument order: labelRes, endColor, image, startColor, visible, themeId.
   */
  public BarImage(int labelRes, int endColor, Bitmap bitmap, int startColor, boolean visible, int themeId) {
    this.labelRes = labelRes;
    this.endColor = endColor;
    this.image = bitmap;
    this.startColor = startColor;
    this.visible = visible;
    this.themeId = themeId;
  }

  public final int getThemeId() {
    return this.themeId;
  }

  public final Bitmap getImage() {
    return this.image;
  }

  public final int getEndColor() {
    return this.endColor;
  }

  public final int getLabelRes() {
    return this.labelRes;
  }

  public final int getStartColor() {
    return this.startColor;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  /**
   * Set bits in i5 take defaults: 2 endColor, 4 a null image, 8 startColor, 16 visible=false.
   * labelRes and themeId are always as passed. Example: i5 = 6 gives the default endColor and no
   * image.
   */
  public BarImage(int i, int i2, Bitmap bitmap, int i3, boolean z, int i4, int i5, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // The defaults -16777216 and -16776961 equal 0xFF000000 and 0xFF0000FF, the endColor and
    // startColor of the first entry in createAll.
    this(i, (i5 & 2) != 0 ? -16777216 : i2, (i5 & 4) != 0 ? null : bitmap, (i5 & 8) != 0 ? -16776961 : i3, (i5 & 16) != 0 ? false : z, i4);
  }

  /**
   * The standard themes, as the settings screen lists them; textures come through loadAssetBitmap.
   */
  public static BarImage[] createAll(Context context, Function2<Context, String, Bitmap> loadAssetBitmap) {
    // Every call builds new objects and loads textures again: loadAssetBitmap runs four times and
    // the last entry decodes its drawable directly. Entries with a texture use endColor 0x0, the
    // first two have no image, and only the last four are visible.
    return new BarImage[] {
      new BarImage(R.string.theme_classic, 0xFF000000, null, 0xFF0000FF, false, 13455),
      new BarImage(R.string.theme_modern, 0xFF000000, null, 0xFFAA66CC, false, 942),
      new BarImage(R.string.theme_android, 0x0, loadAssetBitmap.invoke(context, "data/textures/robot_128.png"), 0xFFA4C439, false, 192),
      new BarImage(R.string.theme_honeycomb, 0x0, loadAssetBitmap.invoke(context, "data/textures/dark_honeycomb_sl.png"), 0xFFB41414, true, 14423),
      new BarImage(R.string.theme_carbon, 0x0, loadAssetBitmap.invoke(context, "data/textures/carbon_fiber_b.png"), 0xFFFF7200, true, 5452),
      new BarImage(R.string.theme_plaid, 0x0, loadAssetBitmap.invoke(context, "data/textures/plaid_1_green_128.png"), 0xFFCCCCCC, true, 2376),
      new BarImage(R.string.theme_aurora, 0x0, BitmapFactory.decodeResource(context.getResources(), R.drawable.circuit_blue), 0xEEEEEEEE, true, 53482)
    };
  }
}
