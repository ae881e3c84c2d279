/*
 * Callback for an id and value sensor pair, and for a status with an int array.
 */
package app.listener;

public interface DeviceListener {
    void onSensorPair(int id, int value);

    void onStatusArray(int status, int[] numbers);
}
