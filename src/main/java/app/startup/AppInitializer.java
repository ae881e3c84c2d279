/*
 * Finds startup initializer classes and runs each one once, keeping their results for later
 * lookups. discoverAndInitialize reads a provider's metadata and keeps every key whose value
 * equals the string loaded from startupId. It records those classes as discovered and builds each
 * one through doInitialize, which creates an initializer's dependencies depth-first before storing
 * what its create returns in mInitialized. One shared instance lives in sInstance, and LOCK guards
 * its creation and on-demand initialization.
 */
package app.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.startup.InitializationProvider;
import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppInitializer {

  public static final String TAG = "Startup";

  /**
   * Written only while LOCK is held. Being volatile lets the unlocked first check in getInstance
   * see an instance that another thread has finished constructing.
   */
  public static volatile AppInitializer sInstance;

  public static final Object LOCK = new Object();

  @NonNull
  public final Context mContext;
  @NonNull
  public final Set<Class<? extends Initializer<?>>> mDiscovered;
  @NonNull
  public final Map<Class<?>, Object> mInitialized;

  public AppInitializer(@NonNull Context context) {
    // The application-wide context is kept, so the shared instance does not hold the component
    // passed in, and every create call receives this same context.
    mContext = context.getApplicationContext();
    mDiscovered = new HashSet<>();
    mInitialized = new HashMap<>();
  }

  @NonNull
  public static AppInitializer getInstance(@NonNull Context context) {
    if (sInstance == null) {
      synchronized (LOCK) {
        if (sInstance == null) {
          sInstance = new AppInitializer(context);
        }
      }
    }
    return sInstance;
  }

  public static void setInstance(@NonNull AppInitializer appInitializer) {
    synchronized (LOCK) {
      sInstance = appInitializer;
    }
  }

  public void discoverAndInitialize(@Nullable Bundle metadata) {
    String startup = mContext.getString(StartupResources.StartupMiscRes.startupId);
    if (metadata != null) {
      try {
        Set<Class<?>> initializing = new HashSet<>();
        Set<String> keys = metadata.keySet();
        for (String key : keys) {
          String value = metadata.getString(key, null);
          // Only keys whose value equals that string are treated as class names. A class that is
          // not an Initializer is skipped, while a name that cannot be loaded aborts the scan with
          // StartupException.
          if (startup.equals(value)) {
            Class<?> clazz = Class.forName(key);
            if (Initializer.class.isAssignableFrom(clazz)) {
              Class<? extends Initializer<?>> component = (Class<? extends Initializer<?>>) clazz;
              mDiscovered.add(component);
            }
          }
        }
        for (Class<? extends Initializer<?>> component : mDiscovered) {
          doInitialize(component, initializing);
        }
      } catch (ClassNotFoundException exception) {
        throw new StartupException(exception);
      }
    }
  }

  public void discoverAndInitialize(@NonNull Class<? extends InitializationProvider> provider) {
    try {
      Trace.beginSection(TAG);
      ComponentName component = new ComponentName(mContext, provider);
      int flags = PackageManager.GET_META_DATA;
      ProviderInfo providerInfo = mContext.getPackageManager()
          .getProviderInfo(component, flags);
      Bundle metadata = providerInfo.metaData;
      discoverAndInitialize(metadata);
    } catch (PackageManager.NameNotFoundException exception) {
      throw new StartupException(exception);
    } finally {
      Trace.endSection();
    }
  }

  @NonNull
  public <T> T initializeComponent(
      @NonNull Class<? extends Initializer<?>> component) {
    // doInitialize takes no lock itself, so on-demand requests are serialized here, each starting
    // with an empty initializing set.
    synchronized (LOCK) {
      Object value = mInitialized.get(component);
      if (value == null) {
        value = doInitialize(component, new HashSet<>());
      }
      return (T) value;
    }
  }

  @NonNull
  public final <T> T doInitialize(
      @NonNull Class<? extends Initializer<?>> component,
      @NonNull Set<Class<?>> initializing
  ) {
    boolean tracingEnabled = Trace.isEnabled();
    try {
      if (tracingEnabled) {
        Trace.beginSection(component.getSimpleName());
      }
      // A class already in initializing has been reached again through its own dependency chain.
      // For A depending on B and B on A, B asks for A, and this check throws; the error reaches
      // the caller wrapped in StartupException by the catch blocks above.
      if (initializing.contains(component)) {
        String message = String.format("Cannot initialize %s. Cycle detected.", component.getName());
        throw new IllegalStateException(message);
      }
      Object result;
      if (!mInitialized.containsKey(component)) {
        initializing.add(component);
        try {
          // The class needs a no-argument constructor. Any failure here, in dependencies or in
          // create, is wrapped in StartupException and leaves the class out of mInitialized.
          Object instance = component.getDeclaredConstructor().newInstance();
          Initializer<?> initializer = (Initializer<?>) instance;
          List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
          if (!dependencies.isEmpty()) {
            for (Class<? extends Initializer<?>> dependency : dependencies) {
              if (!mInitialized.containsKey(dependency)) {
                doInitialize(dependency, initializing);
              }
            }
          }
          result = initializer.create(mContext);
          // Caching happens only after create returns, so dependencies are stored before the
          // component that listed them.
          initializing.remove(component);
          mInitialized.put(component, result);
        } catch (Throwable exception) {
          throw new StartupException(exception);
        }
      } else {
        result = mInitialized.get(component);
      }
      return (T) result;
    } finally {
      Trace.endSection();
    }
  }

  @NonNull
  public <T> T get(@NonNull Class<? extends Initializer<T>> clazz) {
    return initializeComponent(clazz);
  }

  public boolean isEagerlyInitialized(@NonNull Class<? extends Initializer<?>> clazz) {
    return mDiscovered.contains(clazz);
  }
}
