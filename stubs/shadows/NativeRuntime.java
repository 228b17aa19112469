/*
 * Stand-in for React Native's native runtime, whose .so files are built for Android and can't load
 * on the JVM: Robolectric shadows that load no library and give Hermes and Fabric a plain
 * HybridData. No JavaScript runs under it.
 */
package shadows;

import android.content.Context;

import com.facebook.jni.HybridData;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.runtime.hermes.HermesInstance;
import com.facebook.soloader.ExternalSoMapping;
import com.facebook.soloader.NativeLoaderToSoLoaderDelegate;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class NativeRuntime {

  @Implements(SoLoader.class)
  public static class SoLoaderShadow {
    @Implementation
    protected static void init(Context context, ExternalSoMapping mapping) {
      // What fbjni and React Native load through NativeLoader comes to loadLibrary below.
      NativeLoader.initIfUninitialized(new NativeLoaderToSoLoaderDelegate());
    }

    @Implementation
    protected static boolean loadLibrary(String name, int flags) {
      return false;
    }
  }

  @Implements(HermesInstance.class)
  public static class HermesInstanceShadow {
    @Implementation
    protected static HybridData initHybrid(Object companion, boolean allocInOldGenBeforeTTI) {
      return new HybridData();
    }
  }

  @Implements(ComponentFactory.class)
  public static class ComponentFactoryShadow {
    @Implementation
    protected static HybridData initHybrid() {
      return new HybridData();
    }
  }
}
