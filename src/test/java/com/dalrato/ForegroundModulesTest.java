/*
 * Calls each foreground native module as JS would, after a launch through Host, and checks what
 * reaches Android or the callback. That covers image sizes and resizing with EXIF copying, store
 * writes and removals, image picking, permission status and requests, the settings and browser
 * intents, free disk space, and the Firebase Analytics and Batch log lines. record plays the JS
 * callback and appends each call's arguments to calls, so tests read results in the order the
 * callbacks ran.
 */
package com.dalrato;

import static com.dalrato.AppStartTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ForegroundModulesTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Holds one entry per callback call with the arguments it was given; an empty array means the
   * callback got no argument.
   */
  private final List<Object[]> calls = new ArrayList<>();

  private void record(Object... args) {
    calls.add(args);
  }

  /**
   * Writes a blank RGB JPEG of the given size to photo.jpg in the temporary folder. newFile
   * refuses a name that already exists, so a test can call this only once.
   */
  private File jpeg(int width, int height) throws Exception {
    File file = folder.newFile("photo.jpg");
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    return file;
  }

  @Test
  public void imageSizeIsReadFromTheFileAndAFileThatIsNotAnImageHasSizeMinusOneAndNoResizedUri() throws Exception {
    Host.launch(null);
    ImageUtils imageUtils = Host.module("ImageUtils");
    File text = folder.newFile("notes.txt");
    Files.write(text.toPath(), "not an image".getBytes());

    imageUtils.getSize(jpeg(400, 300).getPath(), this::record);
    imageUtils.getSize(text.getPath(), this::record);
    // Resizing a file that is not an image calls the callback with no argument instead of a URI.
    imageUtils.resizeDiskImage("file://" + text.getPath(), 100, this::record);

    assertArrayEquals(new Object[] {400, 300}, calls.get(0));
    // A file that does not decode as an image reports -1 for both width and height.
    assertArrayEquals(new Object[] {-1, -1}, calls.get(1));
    assertEquals(0, calls.get(2).length);
  }

  @Test
  public void storeValuesPersistAnEmptyValueRemovesItsKeyAndTheStateCallbackGetsThemAll() {
    Host.launch(null);
    Store store = Host.module("StoreManager");
    WritableNativeMap values = new WritableNativeMap();
    values.putString("cache.user.token", "\"t1\"");
    values.putString("cache.mission.id", "\"7\"");
    values.putString("cache.user.city", "\"Paris\"");
    store.setValues(values);
    WritableNativeMap removal = new WritableNativeMap();
    // An empty string or a null value removes its key, and a key that was never set is removed
    // without error.
    removal.putString("cache.mission.id", "");
    removal.putString("cache.never.set", "");
    removal.putString("cache.user.city", null);
    store.setValues(removal);

    // The first callback call carries the stored state as a map, which holds only the token left
    // after the removals.
    store.getUpdatedStateFromSharedPreferences(this::record, this::record);

    WritableNativeMap expected = new WritableNativeMap();
    expected.putString("cache.user.token", "\"t1\"");
    assertEquals(expected, calls.get(0)[0]);
    // The store itself now holds exactly the token.
    assertEquals(expected.toHashMap(), Store.get(RuntimeEnvironment.getApplication()).getAll());
  }

  @Test
  public void resizeScalesDownOnlyAndKeepsTheGpsAndDateTags() throws Exception {
    Host.launch(null);
    ImageUtils imageUtils = Host.module("ImageUtils");
    File source = jpeg(400, 300);
    ExifInterface exif = new ExifInterface(source.getPath());
    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "48/1,51/1,24/1");
    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
    exif.setAttribute(ExifInterface.TAG_DATETIME, "2026:12:17 10:00:00");
    exif.setAttribute(ExifInterface.TAG_MAKE, "Camera");
    exif.saveAttributes();

    // Width 100 scales 400x300 to 100x75, since 300 * 100 / 400 = 75. Width 800 is above the
    // source width, so that output stays 400x300 but is still written under a new name.
    imageUtils.resizeDiskImage("file://" + source.getPath(), 100, this::record);
    imageUtils.resizeDiskImage("file://" + source.getPath(), 800, this::record);

    File resized = new File(folder.getRoot(), "photo_resized_w100.jpg");
    // No open descriptor of this process may point at the resized file, so the resizer must close
    // what it writes. This check reads the Linux /proc file system.
    for (File descriptor : new File("/proc/self/fd").listFiles()) {
      assertNotEquals(resized.getCanonicalPath(), descriptor.getCanonicalPath());
    }
    assertEquals("file://" + resized.getPath(), calls.get(0)[0]);
    assertEquals("file://" + new File(folder.getRoot(), "photo_resized_w800.jpg").getPath(), calls.get(1)[0]);
    imageUtils.getSize(resized.getPath(), this::record);
    imageUtils.getSize(((String) calls.get(1)[0]).substring("file://".length()), this::record);
    assertArrayEquals(new Object[] {100, 75}, calls.get(2));
    assertArrayEquals(new Object[] {400, 300}, calls.get(3));
    ExifInterface copied = new ExifInterface(resized.getPath());
    assertEquals("48/1,51/1,24/1", copied.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    assertEquals("N", copied.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
    assertEquals("2026:12:17 10:00:00", copied.getAttribute(ExifInterface.TAG_DATETIME));
    // The GPS and date tags are copied to the resized file, but the camera make is not.
    assertNull(copied.getAttribute(ExifInterface.TAG_MAKE));
  }

  @Test
  public void thePickedImageReachesTheCallbackAndACancelCallsItWithNoArgument() {
    Activity activity = Host.launch(null).get();
    ImageLibraryBrowser browser = Host.module("ImageLibraryBrowser");

    browser.pickImage(this::record);
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    // An OK result passes the picked content URI to the callback as a string, and a cancel calls
    // the callback with no argument.
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/9")));
    browser.pickImage(this::record);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

    // The pick goes out as ACTION_PICK for any image type.
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    assertEquals("image/*", pick.getType());
    assertArrayEquals(new Object[] {"content://media/external/images/9"}, calls.get(0));
    assertEquals(0, calls.get(1).length);
  }

  @Test
  public void authorizationStatusIsTrueOnlyWhenEveryPermissionIsGranted() {
    Host.launch(null);
    PermissionManager permissions = Host.module("PermissionsManager");
    // Only camera and read-storage are granted. Camera reports true; storage reports false because
    // that one granted permission is not enough for it; location, with nothing granted, reports
    // false.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);

    permissions.getCameraAuthorizationStatus(this::record);
    permissions.getExternalStorageAuthorizationStatus(this::record);
    permissions.getLocationAuthorizationStatus(this::record);

    assertArrayEquals(new Object[] {true}, calls.get(0));
    assertArrayEquals(new Object[] {false}, calls.get(1));
    assertArrayEquals(new Object[] {false}, calls.get(2));
  }

  /** The system's answer to the last permission request, as the user gave it. */
  private static void answer(Activity activity, int... grantResults) {
    // Takes the permission request the activity started, echoes its names back and pairs them with
    // the given results, in the extras a permission request's activity result uses.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults));
  }

  @Test
  public void theUsersAnswerToARequestReachesTheCallbackAndEveryResultMustBeGranted() {
    Activity activity = Host.launch(null).get();
    PermissionManager permissions = Host.module("PermissionsManager");

    permissions.requestExternalSorageAuthorization(this::record);
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    // The storage request asks for read and write, and one denial makes the answer false.
    answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
    permissions.requestCameraAuthorization(this::record);
    // With camera alone requested and granted, the answer is true.
    answer(activity, PackageManager.PERMISSION_GRANTED);

    assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
    assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    assertArrayEquals(new Object[] {false}, calls.get(0));
    assertArrayEquals(new Object[] {true}, calls.get(1));
  }

  @Test
  public void settingsOpenOnTheAppsDetails() {
    Host.launch(null);
    PermissionManager permissions = Host.module("PermissionsManager");

    permissions.openSettings();

    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
    // The details page opens for the app's package name, com.dalrato.pro, not the Java package
    // com.dalrato.
    assertEquals("package:com.dalrato.pro", started.getDataString());
  }

  @Test
  public void diskFreeSpaceIsTheAvailableBytesOfExternalStorage() {
    Host.launch(null);
    DiskManager disk = Host.module("DiskManager");
    // Registers 1000 blocks, 300 of them free and 200 available. The result is the available count
    // times the block size, as a double, not the free count.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 200);

    disk.geDiskFreeSpace(this::record);

    assertArrayEquals(new Object[] {200.0 * ShadowStatFs.BLOCK_SIZE}, calls.get(0));
  }

  @Test
  public void aWebPageOpensInTheBrowser() {
    Host.launch(null);
    StartWebBrowserActivity browser = Host.module("StartWebBrowserActivity");

    browser.open("https://example.org/help");

    // The browser is started from the application context, so the application's shadow records it,
    // with NEW_TASK set.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://example.org/help", started.getDataString());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  @Test
  public void analyticsReachFirebaseAndTheScreenNameOnlyWithACurrentActivity() throws Exception {
    ActivityController<MainActivity> controller = Host.launch(null);
    FirebaseAnalyticsModule analytics = Host.module("FirebaseAnalyticsModule");
    WritableNativeMap parameters = new WritableNativeMap();
    // The int parameter shows up as 3.0 in the logged Bundle, because numbers from the map reach
    // Firebase as doubles.
    parameters.putInt("missionId", 3);

    analytics.logEvent("mission_done", parameters);
    analytics.setScreenName("Home", "HomeScreen");
    analytics.setUserId("u1");
    analytics.setUserProperty("city", "Paris");
    // setScreenName is called off the main thread, as React methods run. Its log appears only
    // after the main looper is idled, so the call is posted to the main thread.
    Thread reactMethodThread = new Thread(() -> analytics.setScreenName("List", "ListScreen"));
    reactMethodThread.start();
    reactMethodThread.join();
    shadowOf(Looper.getMainLooper()).idle();
    // After destroy there is no current activity, and the Map screen is not logged.
    controller.pause().stop().destroy();
    analytics.setScreenName("Map", "MapScreen");

    assertTrue(logged("FirebaseAnalytics", "logEvent mission_done Bundle[{missionId=3.0}]"));
    assertTrue(logged("FirebaseAnalytics", "setCurrentScreen com.dalrato.MainActivity Home HomeScreen"));
    assertTrue(logged("FirebaseAnalytics", "setCurrentScreen com.dalrato.MainActivity List ListScreen"));
    assertTrue(logged("FirebaseAnalytics", "setUserId u1"));
    assertTrue(logged("FirebaseAnalytics", "setUserProperty city Paris"));
    assertFalse(logged("FirebaseAnalytics", "setCurrentScreen com.dalrato.MainActivity Map MapScreen"));
  }

  @Test
  public void thePushUserIsSavedAndNewIntentsReachBatch() {
    ActivityController<MainActivity> controller = Host.launch(null);
    BatchPush push = Host.module("BatchPush");

    // Each user change is logged as a save: login sets the identifier, setAttribute sets the
    // attributes, and logout sets a null identifier.
    push.loginUser("u1");
    push.setAttribute("city", "Paris");
    push.logoutUser();
    // A new intent delivered to the running activity is passed on to Batch.
    controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://mission/3")));

    assertTrue(logged("Batch", "save identifier=u1 attributes={}"));
    assertTrue(logged("Batch", "save attributes={city=Paris}"));
    assertTrue(logged("Batch", "save identifier=null attributes={}"));
    assertTrue(logged("Batch", "onNewIntent app://mission/3"));
  }
}
