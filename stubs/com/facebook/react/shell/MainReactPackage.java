// Stand-in for React Native's MainReactPackage: React Native's own modules need its native
// libraries (see README), so none are here.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
