package random;

import static org.junit.Assert.*;

import kotlin.random.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: kotlin.random.Random's set-up reads android.os.Build, which outside the sandbox
// breaks that class for every later Robolectric test in the JVM.
@RunWith(RobolectricTestRunner.class)
public class ThreadLocalRandomProviderTest {
    @Test
    public void numbersStayInRangeThroughKotlinRandom() {
        Random random = new ThreadLocalRandomProvider();
        for (int i = 0; i < 200; i++) {
            int n = random.nextInt(5, 8);
            assertTrue(n >= 5 && n < 8);
            long l = random.nextLong(-3L, 3L);
            assertTrue(l >= -3 && l < 3);
            assertTrue(random.nextLong(10L) < 10 && random.nextInt(4) < 4);
            double d = random.nextDouble(2.5);
            assertTrue(d >= 0 && d < 2.5);
        }
    }
}
