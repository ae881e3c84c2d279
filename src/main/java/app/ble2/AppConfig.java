/*
 * Holds a package name and a data name derived from it once, when the class initializes.
 */
package app.ble2;

public class AppConfig {

    public static String packageName = "com.elinkthings.app_front_desk";
    public static String dataPackageName = packageName + "_data";
}
