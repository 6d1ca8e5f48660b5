package app.model;

/**
 * Visualizer type entry of the settings list: label, icon, premium lock and the stored value.
 */
public final class MetaPositionOption {
  private final int labelRes;
  private final int icon;
  private final boolean locked;
  private final int value;

  public MetaPositionOption(int labelRes, int icon, boolean locked, int value) {
    this.labelRes = labelRes;
    this.icon = icon;
    this.locked = locked;
    this.value = value;
  }

  public final int getLabelRes() {
    return this.labelRes;
  }

  public final int getIcon() {
    return this.icon;
  }

  public final boolean isLocked() {
    return this.locked;
  }

  public final int getValue() {
    return this.value;
  }
}
