// In React Native's package, to read the protected settings of its ReactNativeHost.
package com.facebook.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.view.ViewGroup;

import com.belrolia.MainActivity;
import com.belrolia.MainApplication;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.BridgeReactContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.runtime.ReactSurfaceView;
import com.facebook.react.shell.MainReactPackage;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import packages.AppPackage;

/**
 * Runs the app's MainApplication and MainActivity under Robolectric and checks what they set up:
 * the new-architecture flags, a default crash handler that writes a log file before passing the
 * crash on, the ReactNativeHost's package list and settings, the AppMetadata constants, and the
 * React surface shown by the activity. Robolectric creates the application and calls onCreate
 * before each test, so each test sees a freshly started app. Staying in React Native's package
 * lets the tests call the host's protected getters.
 */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

  /**
   * Casts the Robolectric application to ReactApplication, because getReactNativeHost is declared
   * there rather than on Application.
   */
  private static ReactNativeHost host() {
    return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
  }

  @Test
  public void startLoadsTheNewArchitectureAndInstallsTheCrashHandler() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertTrue(DefaultNewArchitectureEntryPoint.getFabricEnabled());
    assertTrue(DefaultNewArchitectureEntryPoint.getTurboModulesEnabled());
    assertTrue(DefaultNewArchitectureEntryPoint.getBridgelessEnabled());
    // The installed handler's class name starts with MainApplication's class name, so it is
    // MainApplication itself or one of its nested or anonymous classes.
    assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith(MainApplication.class.getName()));
  }

  @Test
  public void crashIsLoggedThenHandedToThePreviousHandler() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    Throwable[] handed = new Throwable[1];
    // A recording handler is installed first, and onCreate runs again, so MainApplication's new
    // handler takes this one as the previous handler it hands crashes to.
    Thread.setDefaultUncaughtExceptionHandler((thread, error) -> handed[0] = error);
    application.onCreate();
    Thread worker = new Thread("worker");
    // The quote and the newline check that the JSON record escapes them while the stack trace
    // keeps them raw.
    RuntimeException crash = new RuntimeException("say \"hi\"\nbye");
    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, crash);
    File file = new File(application.getFilesDir(), "webpos-native-crash.log");
    // A limit of 2 splits off only the first line, the JSON record, and leaves the whole stack
    // trace, with its own newlines, in the second part.
    String[] log = Files.readString(file.toPath()).split("\n", 2);
    // After the literal T, twelve characters of digits, colons and dots fit hours, minutes,
    // seconds and milliseconds, followed by a sign and a four-digit offset.
    assertTrue(log[0].matches("\\{\"ts\":\"\\d{4}-\\d\\d-\\d\\dT[\\d:.]{12}[+-]\\d{4}\",.*"));
    assertTrue(log[0].endsWith(",\"thread\":\"worker\",\"error\":\"java.lang.RuntimeException\",\"message\":\"say \\\"hi\\\"\\nbye\"}"));
    assertTrue(log[1].startsWith("java.lang.RuntimeException: say \"hi\"\nbye\n\tat com.facebook.react.MainApplicationTest."));
    assertSame(crash, handed[0]);

    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalStateException());
    // The file is read again from its start, and the first line now holds the second crash.
    log = Files.readString(file.toPath()).split("\n", 2);
    // A throwable with no message is written as a bare JSON null, not as a quoted string.
    assertTrue(log[0].endsWith("\"error\":\"java.lang.IllegalStateException\",\"message\":null}"));
  }

  @Test
  public void hostHasTheAutolinkedPackagesAndAppSettings() {
    ReactNativeHost host = host();
    List<ReactPackage> packages = host.getPackages();
    // The autolinked MainReactPackage comes first and the app's AppPackage second, and nothing
    // else is added.
    assertEquals(2, packages.size());
    assertTrue(packages.get(0) instanceof MainReactPackage);
    assertTrue(packages.get(1) instanceof AppPackage);
    assertEquals("index", host.getJSMainModuleName());
    assertFalse(host.getUseDeveloperSupport());
    assertNotNull(host.getReactPackageTurboModuleManagerDelegateBuilder());
    assertEquals(JSEngineResolutionAlgorithm.HERMES, host.getJSEngineResolutionAlgorithm());
  }

  private static Map<String, Object> appMetadataConstants(Application application) {
    List<ReactPackage> packages = host().getPackages();
    // Takes the last package, which is AppPackage, and builds its first module with a fresh
    // context. Each call therefore reads the package info again.
    NativeModule module = packages.get(packages.size() - 1).createNativeModules(new BridgeReactContext(application)).get(0);
    assertEquals("AppMetadata", module.getName());
    return ((BaseJavaModule) module).getConstants();
  }

  @Test
  public void appMetadataCarriesTheManifestVersionAndTheDevice() {
    Application application = RuntimeEnvironment.getApplication();
    Map<String, Object> constants = appMetadataConstants(application);
    assertEquals("1.0", constants.get("version"));
    assertEquals("1", constants.get("build"));
    assertEquals(Build.BRAND, constants.get("brand"));
    assertEquals(Build.MANUFACTURER, constants.get("manufacturer"));
    assertEquals(Build.MODEL, constants.get("model"));
    assertEquals(Build.VERSION.RELEASE, constants.get("release"));

    // Clearing versionName through the shadow's mutable package info makes the next module build
    // fall back to "unknown".
    shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).versionName = null;
    assertEquals("unknown", appMetadataConstants(application).get("version"));
  }

  @Test
  public void mainActivityShowsTheReactSurfaceForBTprinter() {
    // setup() runs create, start and resume, so the surface is already attached to the content
    // view.
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ReactActivityDelegate delegate = activity.getReactActivityDelegate();
    assertEquals("BTprinter", delegate.getMainComponentName());
    assertTrue(delegate.isFabricEnabled());
    ViewGroup content = activity.findViewById(android.R.id.content);
    assertTrue(content.getChildAt(0) instanceof ReactSurfaceView);
    assertNotNull(((ReactApplication) activity.getApplication()).getReactHost());
  }
}
