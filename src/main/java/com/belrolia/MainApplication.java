/*
 * Configures the React Native runtime with Hermes, the new architecture, the autolinked packages
 * plus AppPackage, and developer support turned off. At startup it installs a crash handler, loads
 * native libraries and loads the new-architecture entry point. On a crash the handler writes a
 * JSON header line and the stack trace to a file in app storage, then passes the crash to
 * whichever handler was installed before.
 */
package com.belrolia;

import packages.AppPackage;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.react.soloader.OpenSourceMergedSoMapping;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class MainApplication extends Application implements ReactApplication {
  private final ReactNativeHost reactNativeHost = new DefaultReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, the dev menu and dev-server tooling are not used.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      ArrayList<ReactPackage> packages = new PackageList(this).getPackages();
      // PackageList returns the autolinked packages, and AppPackage is appended so its modules are
      // registered as well.
      packages.add(new AppPackage());
      return packages;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }

    @Override
    protected boolean isNewArchEnabled() {
      return true;
    }

    @Override
    protected Boolean isHermesEnabled() {
      return true;
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    // The ReactHost is built from the same ReactNativeHost, so it uses the same package list and
    // settings.
    return DefaultReactHost.getDefaultReactHost(getApplicationContext(), getReactNativeHost());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The handler is installed first so that a crash inside SoLoader.init or the entry point load
    // is still logged.
    installCrashHandler();
    try {
      SoLoader.init(this, OpenSourceMergedSoMapping.INSTANCE);
    } catch (java.io.IOException error) {
      // onCreate cannot declare the checked exception, so it is rethrown unchecked.
      throw new IllegalStateException(error);
    }
    DefaultNewArchitectureEntryPoint.load();
  }

  // Records uncaught native crashes to a file, then hands over to the previous handler.
  private void installCrashHandler() {
    // The earlier handler is kept so the platform's normal crash behaviour still runs after
    // logging.
    Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.UncaughtExceptionHandler handler = (thread, throwable) -> writeCrashLog(this, previousHandler, thread, throwable);
    Thread.setDefaultUncaughtExceptionHandler(handler);
  }

  private static void writeCrashLog(
    MainApplication application,
    Thread.UncaughtExceptionHandler previousHandler,
    Thread thread,
    Throwable throwable
  ) {
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
      String ts = format.format(new Date());
      java.io.StringWriter stringWriter = new java.io.StringWriter();
      throwable.printStackTrace(new java.io.PrintWriter(stringWriter));
      String stacktrace = stringWriter.toString();

      // writeText replaces the file's contents, so only the most recent crash is kept.
      File file = new File(application.getFilesDir(), "webpos-native-crash.log");
      // trimMargin strips the indentation up to each '|', leaving a header such as
      // {"ts":"...","thread":"main","error":"java.lang.RuntimeException","message":"boom"}
      // followed by the stack trace.
      FilesKt.writeText(file, StringsKt.trimMargin(
        "\n            |{\"ts\":\"" + ts + "\",\"thread\":\"" + thread.getName() + "\",\"error\":\"" + throwable.getClass().getName() + "\",\"message\":" + application.quoteJsonString(throwable.getMessage()) + "}\n            |" + stacktrace + "\n            |\n            |",
        "|"
      ), Charsets.UTF_8);
    } catch (Throwable error) {
      // A failure while writing the log must not keep the previous handler from running.
    }
    // This check runs outside the try, so the crash is handed on even when writing the file
    // failed.
    if (previousHandler != null) {
      previousHandler.uncaughtException(thread, throwable);
    }
  }

  private String quoteJsonString(String value) {
    // A null message is written as a bare JSON null rather than a quoted string.
    if (value == null)
      return "null";
    // Backslashes are doubled first so the ones added for quotes and newlines are not doubled
    // again; for example, say "hi" becomes "say \"hi\"".
    String escaped = StringsKt.replace(
      StringsKt.replace(
        StringsKt.replace(value, "\\", "\\\\", false),
        "\"",
        "\\\"",
        false),
      "\n",
      "\\n",
      false);
    return "\"" + escaped + "\"";
  }
}
