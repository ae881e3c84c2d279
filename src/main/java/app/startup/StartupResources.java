/*
 * Holds the string id whose text AppInitializer compares with metadata values.
 */
package app.startup;

public final class StartupResources {

  public static final class StartupMiscRes {
    public static int startupId = 0x7f0e001e;
  }
}
