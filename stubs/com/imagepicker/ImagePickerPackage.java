// Stand-in for the React Native library react-native-image-picker: its native side needs React Native's, which
// doesn't run on the JVM (see README). A package with no modules, with the constructor that is called.
package com.imagepicker;

import com.facebook.react.ReactPackage;

public class ImagePickerPackage implements ReactPackage {
}
