/*
 * Tests AppInitializer's discovery and creation of Initializer classes under Robolectric. Each
 * test initializer appends its simple class name to the static ORDER list when created, so ORDER
 * shows both creation order and count. resetSingleton clears ORDER and the static AppInitializer
 * instance after each test, so no instance or record carries over.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {
    static final List<String> ORDER = new ArrayList<>();
    /**
     * Meta-data value that marks a key for discovery; keys with other values, such as C's "other",
     * are skipped.
     */
    static final String STARTUP = "androidx.startup";

    /** Test initializers: each records its creation in ORDER. */
    public abstract static class Rec implements Initializer<Object> {
        private final List<Class<? extends Initializer<?>>> deps;
        Rec(List<Class<? extends Initializer<?>>> deps) { this.deps = deps; }
        @Override public Object create(Context context) { ORDER.add(getClass().getSimpleName()); return new Object(); }
        @Override public List<Class<? extends Initializer<?>>> dependencies() { return deps; }
    }
    /**
     * A and C depend on B, B has no dependencies, and X and Y depend on each other to form a
     * cycle.
     */
    public static class A extends Rec { public A() { super(List.of(B.class)); } }
    public static class B extends Rec { public B() { super(List.of()); } }
    public static class C extends Rec { public C() { super(List.of(B.class)); } }
    public static class X extends Rec { public X() { super(List.of(Y.class)); } }
    public static class Y extends Rec { public Y() { super(List.of(X.class)); } }
    /**
     * A provider subclass with no manifest entry, used to make provider discovery fail.
     */
    public static class Undeclared extends InitializationProvider { }

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetSingleton() {
        AppInitializer.sInstance = null;
        ORDER.clear();
    }

    @Test
    public void manifestProviderMetaDataStartsInitializersDependenciesFirst() throws Exception {
        AppInitializer init = AppInitializer.getInstance(app);
        init.discoverAndInitialize(InitializationProvider.class); // the manifest's provider has no meta-data
        assertEquals(List.of(), ORDER);

        // Adds meta-data naming A to the provider info and updates the shadow package manager. The
        // second discovery therefore finds A and creates B first.
        ProviderInfo info = app.getPackageManager()
                .getProviderInfo(new ComponentName(app, InitializationProvider.class), 0);
        info.metaData = new Bundle();
        info.metaData.putString(A.class.getName(), STARTUP);
        shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        init.discoverAndInitialize(InitializationProvider.class);
        assertEquals(List.of("B", "A"), ORDER);
    }

    @Test
    public void bundleDiscoveryCreatesEachOnceAndCachesResults() {
        Bundle meta = new Bundle();
        meta.putString(A.class.getName(), STARTUP);
        meta.putString(C.class.getName(), "other");
        meta.putString(String.class.getName(), STARTUP); // not an Initializer: skipped
        AppInitializer init = AppInitializer.getInstance(app);
        init.discoverAndInitialize(meta);
        assertEquals(List.of("B", "A"), ORDER);
        // Only classes named in discovered meta-data count as eager; B was created only as A's
        // dependency.
        assertTrue(init.isEagerlyInitialized(A.class));
        assertFalse(init.isEagerlyInitialized(B.class));

        Object c = init.get(C.class); // B is already there, so only C is created
        assertEquals(List.of("B", "A", "C"), ORDER);
        assertFalse(init.isEagerlyInitialized(C.class));
        // For classes already created, both calls return the cached result; ORDER staying at three
        // confirms nothing was created again.
        assertSame(c, init.initializeComponent(C.class));
        assertSame(init.get(A.class), init.initializeComponent(A.class));
        assertEquals(3, ORDER.size());
    }

    @Test
    public void unknownClassOrUndeclaredProviderIsAStartupException() {
        Bundle meta = new Bundle();
        // A class name that cannot be loaded fails discovery with StartupException, and so does a
        // provider with no manifest entry.
        meta.putString("app.startup.NoSuchInitializer", STARTUP);
        AppInitializer init = AppInitializer.getInstance(app);
        assertThrows(StartupException.class, () -> init.discoverAndInitialize(meta));
        assertThrows(StartupException.class, () -> init.discoverAndInitialize(Undeclared.class));
    }

    @Test
    public void dependencyCycleIsReported() {
        // X needs Y, which needs X. The cycle is reported before any create runs, so ORDER stays
        // empty.
        StartupException e = assertThrows(StartupException.class,
                () -> AppInitializer.getInstance(app).initializeComponent(X.class));
        assertTrue(e.getMessage(), e.getMessage().contains("Cycle detected"));
        assertEquals(List.of(), ORDER);
    }
}
