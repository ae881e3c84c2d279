package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.scale.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.ServiceHost;
import standin.StandInScale;

/** The launcher activity bound to ELinkBleServer, beside the stand-in scale; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ScanStart {
    @Test
    public void start() {
        ServiceHost.bind();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        new StandInScale("C0:11:22:33:44:55", MainActivity.DEMO_KEY).advertiseSamples();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(controller.get().textView.getText());
        controller.destroy();
    }
}
