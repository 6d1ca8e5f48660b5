/*
 * Read-only property delegate that calls its initializer with the receiver and the KProperty.
 * UninitializedValue is a private sentinel, so a null result is kept and not recomputed, while an
 * initializer that throws leaves the sentinel in place and the next read tries again.
 */
package app.preference;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.properties.ReadOnlyProperty;

import kotlin.reflect.KProperty;

// Resolves the value on first access and caches it afterwards.
final class LazyPreference implements ReadOnlyProperty {
  private final Function2 initializer;
  private Object value;

  public LazyPreference(Function2 initializer) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    this.initializer = initializer;
    this.value = UninitializedValue.INSTANCE;
  }

  @Override
  public Object getValue(Object obj, KProperty kProperty) {
    Intrinsics.checkNotNullParameter(kProperty, "property");
    if (Intrinsics.areEqual(this.value, UninitializedValue.INSTANCE)) {
      this.value = this.initializer.invoke(obj, kProperty);
    }
    return this.value;
  }

  private static final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
  }
}
