package app.preference;

import T1.p_2;

import U1.k_2;

import V1.c_2;

import Z1.h_2;

// Resolves the value on first access and caches it afterwards.
final class LazyPreference implements c_2 {
  private final p_2 initializer;
  private Object value;

  public LazyPreference(p_2 initializer) {
    k_2.f(initializer, "initializer");
    this.initializer = initializer;
    // A private sentinel marks the value as not yet resolved, so any resolved value, even null, is
    // cached.
    this.value = UninitializedValue.INSTANCE;
  }

  @Override
  public Object a(Object obj, h_2 kProperty) {
    k_2.f(kProperty, "property");
    if (k_2.a(this.value, UninitializedValue.INSTANCE)) {
      // Runs at most once per instance once it returns; if it throws, the next read tries again.
      this.value = this.initializer.f(obj, kProperty);
    }
    return this.value;
  }

  private static final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
  }
}
