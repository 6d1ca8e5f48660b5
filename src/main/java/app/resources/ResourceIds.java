/*
 * Holds one compile-time int constant, which javac copies into each class that reads it, so
 * changing it means recompiling those classes.
 */
package app.resources;

public abstract class ResourceIds {
  public static final int resourceId = 2131230931;
}
