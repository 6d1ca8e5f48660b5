package app.model;

import android.graphics.Bitmap;

public final class BarImage {
  private final int alpha;
  private final int angle;
  private final int endColor;
  private final Bitmap image;
  private final int startColor;
  private final boolean visible;

  /**
   * Argument order: startColor, endColor, image, angle, visible, alpha.
   */
  public BarImage(int i, int i2, Bitmap bitmap, int i3, boolean z, int i4) {
    this.startColor = i;
    this.endColor = i2;
    this.image = bitmap;
    this.angle = i3;
    this.visible = z;
    this.alpha = i4;
  }

  public final int getAngle() {
    return this.angle;
  }

  public final Bitmap getImage() {
    return this.image;
  }

  public final int getEndColor() {
    return this.endColor;
  }

  public final int getAlpha() {
    return this.alpha;
  }

  public final int getStartColor() {
    return this.startColor;
  }

  public final boolean isVisible() {
    return this.visible;
  }

  /**
   * Set bits in i5 take defaults: 2 endColor, 4 a null image, 8 angle, 16 visible=false.
   * startColor and alpha are always as passed. Example: i5 = 6 gives the default endColor and no
   * image.
   */
  public BarImage(int i, int i2, Bitmap bitmap, int i3, boolean z, int i4, int i5, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    this(i, (i5 & 2) != 0 ? -16777216 : i2, (i5 & 4) != 0 ? null : bitmap, (i5 & 8) != 0 ? -16776961 : i3, (i5 & 16) != 0 ? false : z, i4);
  }
}
