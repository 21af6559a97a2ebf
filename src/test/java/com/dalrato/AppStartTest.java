/*
 * Launches MainActivity through Host and checks what the start leaves behind: Batch and
 * splash-screen log lines, the initialState bundle handed to the React root view, the native
 * modules the React context holds, and the order in which an activity result reaches its
 * listeners. initialState takes fixed app properties, then the store's entries, then the JSON from
 * a URL-encoded params extra, and every value is a JSON-quoted string.
 */
package com.dalrato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  /**
   * Matches a log entry only when its message equals the text exactly; the other test classes
   * import this helper statically.
   */
  static boolean logged(String tag, String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      if (item.msg.equals(message)) {
        return true;
      }
    }
    return false;
  }

  private static Bundle initialState(MainActivity activity) {
    // The React root view must be the first child of the content frame, and the cast fails if the
    // launch put anything else there.
    ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(activity.getMainComponentName(), rootView.getJSModuleName());
    return rootView.getAppProperties().getBundle("initialState");
  }

  @Test
  public void launchConfiguresBatchShowsTheSplashAndStartsTheMainComponentWithEveryModule() {
    MainActivity activity = Host.launch(null).get();

    assertTrue(logged("Batch", "setConfig BATCH_API_KEY_PLACEHOLDER"));
    assertTrue(logged("Batch", "onStart com.dalrato.MainActivity"));
    assertTrue(logged("SplashScreen", "show com.dalrato.MainActivity"));
    assertEquals("\"3.2.17\"", initialState(activity).getString("cache.app.version"));
    List<String> names = new ArrayList<>();
    for (NativeModule module : Host.reactContext().getNativeModules()) {
      names.add(module.getName());
    }
    // This is exact list equality, so adding, removing or reordering a registered module fails the
    // test.
    assertEquals(Arrays.asList("StoreManager", "ImageUtils", "S3UploadManager", "DiskManager", "GeofenceManager",
        "BackgroundFetchManager", "BackgroundMissionSubmissionManager", "PermissionsManager", "FirebaseAnalyticsModule",
        "ImageLibraryBrowser", "StartWebBrowserActivity", "BackgroundManager", "BatchPush"), names);
  }

  @Test
  public void launchOptionsQuoteTheAppPropertiesCopyTheStoreAndApplyParamsLast() throws Exception {
    Store.get(RuntimeEnvironment.getApplication()).edit()
        .putString("cache.user.token", "\"t0\"").putString("cache.mission.id", "\"1\"").commit();
    // The params set cache.mission.id to 7 against the store's 1 and add a number. The result
    // shows that params win over the store, and that 5 arrives as the quoted string "5".
    String params = URLEncoder.encode("{\"cache.mission.id\":\"7\",\"count\":5}", "UTF-8");

    Bundle state = initialState(Host.launch(new Intent().putExtra("params", params)).get());

    assertEquals('"' + Build.VERSION.RELEASE + '"', state.getString("cache.app.osVersion"));
    assertEquals("\"en\"", state.getString("cache.intl.selectedLanguage"));
    assertEquals("\"t0\"", state.getString("cache.user.token"));
    assertEquals("\"7\"", state.getString("cache.mission.id"));
    assertEquals("\"5\"", state.getString("count"));
  }

  @Test
  public void badParamsAreSkipped() {
    Store.get(RuntimeEnvironment.getApplication()).edit().putString("cache.user.token", "\"t0\"").commit();

    Bundle state = initialState(Host.launch(new Intent().putExtra("params", "%7Bnot%20json")).get());

    assertEquals("\"t0\"", state.getString("cache.user.token"));
    // Four keys remain: the stored token plus the version, OS version and language seen in the
    // other tests. Nothing from the unparsable params was added.
    assertEquals(4, state.size());
  }

  @Test
  public void anActivityResultReachesReactListenersBeforeTheFacebookSdk() {
    Activity activity = Host.launch(null).get();
    List<String> order = new ArrayList<>();
    ImageLibraryBrowser browser = Host.module("ImageLibraryBrowser");
    browser.pickImage(args -> order.add("react " + args[0]));
    ((CallbackManagerImpl) AppPackageList.getCallbackManager()).registerCallback(42, (resultCode, data) -> order.add("facebook " + resultCode));

    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    // This result answers the pick request made by pickImage. React's listener must log before the
    // callback that the Facebook callback manager holds for request code 42.
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));

    assertEquals(Arrays.asList("react content://media/1", "facebook " + Activity.RESULT_OK), order);
  }
}
