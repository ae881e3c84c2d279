/*
 * Tests small Android helpers under Robolectric: SupportUnitParser's lookup in a JSON list,
 * FileLogger's writes through a Handler on the main looper, and BluetoothGattUtils' service and
 * characteristic lookups, including their null handling.
 */
package app.util;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    @Test
    public void supportUnitsFoundNotFoundMalformed() {
        // Type matching ignores case, so "B2" finds the entry typed "b2". An absent type and
        // unparsable JSON both give null.
        String json = "[{\"type\":\"A1\",\"supportUnit\":[0,1]},{\"type\":\"b2\",\"supportUnit\":[3]}]";
        assertEquals(Arrays.asList(3), SupportUnitParser.findSupportUnits("B2", json));
        assertNull(SupportUnitParser.findSupportUnits("C3", json));
        assertNull(SupportUnitParser.findSupportUnits("A1", "{not json"));
    }

    @Test
    public void fileLoggerAppendsThenRestartsPastMaxSize() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs");
        // Writes run on the looper, so idle must run before reading. Worked: after "first" the
        // file holds 6 bytes, below the limit of 10, so "second" is appended, giving 13. The size
        // then exceeds 10, so "third" starts the file over.
        FileLogger logger = new FileLogger(new FileLogger.FileLogHandler(getMainLooper(), dir.getPath(), "log.txt", 10));
        logger.log("first");
        logger.log("second");
        shadowOf(getMainLooper()).idle();
        File file = new File(dir, "log.txt");
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(file.toPath())));
        logger.log("third");
        shadowOf(getMainLooper()).idle();
        assertEquals("third\n", new String(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void gattLookups() {
        // A null gatt or service is accepted: the lookups return null and refreshGatt returns
        // false.
        assertNull(BluetoothGattUtils.getService(null, UUID.randomUUID()));
        assertNull(BluetoothGattUtils.getCharacteristic(null, UUID.randomUUID()));
        assertFalse(BluetoothGattUtils.refreshGatt(null));
        UUID sid = UUID.randomUUID(), cid = UUID.randomUUID();
        BluetoothGattService service = new BluetoothGattService(sid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(cid, 0, 0);
        service.addCharacteristic(ch);
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(gatt).addDiscoverableService(service);
        // The shadow's discoverServices makes the added service visible to getService.
        gatt.discoverServices();
        assertSame(ch, BluetoothGattUtils.getCharacteristic(BluetoothGattUtils.getService(gatt, sid), cid));
        // Services are matched by their own UUID, so the characteristic's UUID finds none.
        assertNull(BluetoothGattUtils.getService(gatt, cid));
        assertFalse(BluetoothGattUtils.refreshGatt(gatt));
    }
}
