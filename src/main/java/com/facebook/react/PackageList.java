/*
 * The autolinked package list, which React Native's Gradle tooling would generate: the app links no
 * native npm package beyond React Native's own MainReactPackage.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;

public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    ArrayList<ReactPackage> packages = new ArrayList<>();
    packages.add(new MainReactPackage());
    return packages;
  }
}
