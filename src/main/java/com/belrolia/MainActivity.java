/*
 * Hosts the React Native root view, rendering the JavaScript component registered as "BTprinter",
 * with Fabric enabled per the new-architecture entry point that MainApplication loads.
 */
package com.belrolia;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;

public final class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "BTprinter";
  }

  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(
      this,
      getMainComponentName(),
      DefaultNewArchitectureEntryPoint.getFabricEnabled()
    );
  }
}
