/*
 * Immutable holder of two ints and a flag, set once and read through getters; the constructor
 * takes primaryValue, enabled, secondaryValue in that order.
 */
package app.model;

public final class SpectrumSettings {
  private final boolean enabled;
  private final int primaryValue;
  private final int secondaryValue;

  public SpectrumSettings(int primaryValue, boolean enabled, int secondaryValue) {
    this.primaryValue = primaryValue;
    this.enabled = enabled;
    this.secondaryValue = secondaryValue;
  }

  public final int getSecondaryValue() {
    return this.secondaryValue;
  }

  public final int getPrimaryValue() {
    return this.primaryValue;
  }

  public final boolean isEnabled() {
    return this.enabled;
  }
}
