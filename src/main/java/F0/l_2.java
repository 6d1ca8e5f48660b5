/*
 * Produces a new k_2 on every get() from a Context and a second value read from the two stored
 * G1.a_2 objects; a() and c() are static shorthands for the constructors.
 */
package F0;

import android.content.Context;

public final class l_2 implements G0.b_2 {
  private final G1.a_2 a;
  private final G1.a_2 b;

  public l_2(G1.a_2 contextProvider, G1.a_2 secondProvider) {
    this.a = contextProvider;
    this.b = secondProvider;
  }

  public static l_2 a(G1.a_2 contextProvider, G1.a_2 secondProvider) {
    return new l_2(contextProvider, secondProvider);
  }

  public static k_2 c(Context context, Object factory) {
    // factory must be an i_2, or this cast throws ClassCastException.
    return new k_2(context, (i_2) factory);
  }

  @Override
  public k_2 get() {
    return c((Context) this.a.get(), this.b.get());
  }
}
