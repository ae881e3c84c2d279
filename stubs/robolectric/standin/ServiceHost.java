package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.normevik.bluetoothlib.server.ELinkBleServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Stands in for the system's service binding: Robolectric's bindService reaches only a service registered here.
public class ServiceHost {
    /** Creates ELinkBleServer, registers it for bindService and grants the Bluetooth permissions. */
    public static ELinkBleServer bind() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ELinkBleServer server = Robolectric.buildService(ELinkBleServer.class).create().get();
        Intent intent = new Intent(app, ELinkBleServer.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ELinkBleServer.class), server.onBind(intent));
        return server;
    }
}
