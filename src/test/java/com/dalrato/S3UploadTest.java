/*
 * Exercises S3UploadManager under Robolectric against the file-backed S3 stubs: each test points
 * the system property s3.root at a temporary folder holding one bucket, missions, then checks what
 * reaches the callbacks, the promise and the emitted JS events. Callback and promise outcomes are
 * appended to calls in arrival order, so assertions pick them by position. Transfers copy on
 * worker threads and report through the main looper, so tests that wait on events pump that looper
 * through awaitEvents.
 */
package com.dalrato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class S3UploadTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Each entry is the argument array one callback received, or a name and value from the promise;
   * upload callbacks fire in call order, which the indexes below rely on.
   */
  private final List<Object[]> calls = new ArrayList<>();
  private File bucket;
  private File photo;

  /** Another app's photos, served as content:// URIs. */
  public static class PhotoProvider extends ContentProvider {
    /**
     * Static because Robolectric creates the provider itself; it must be set before
     * setupContentProvider.
     */
    static File served;

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
      try {
        // Every URI opens the same file, read-only, whatever its path.
        return ParcelFileDescriptor.open(served, ParcelFileDescriptor.MODE_READ_ONLY);
      } catch (java.io.FileNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public String getType(Uri uri) {
      // Every URI reports PNG, so a content upload's key ends in .png even though its bytes and
      // the caller's MIME type are JPEG.
      return "image/png";
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      return 0;
    }
  }

  /**
   * Keeps only the rejection code; the message and throwable are dropped.
   */
  private final Promise promise = new Promise() {
    @Override
    public void resolve(Object value) {
      calls.add(new Object[] {"resolve", value});
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
      calls.add(new Object[] {"reject", code});
    }
  };

  @Before
  public void buckets() throws Exception {
    File root = folder.newFolder("s3");
    // Read by the AmazonS3Client stub on every lookup, so it must be set before any upload or
    // existence check.
    System.setProperty("s3.root", root.getPath());
    // The only bucket that exists; any other name, such as no-bucket, makes the stub throw its 404
    // exception.
    bucket = new File(root, "missions");
    bucket.mkdirs();
    photo = folder.newFile("photo.jpg");
    Files.write(photo.toPath(), "the photo's bytes".getBytes());
    // Registers the two extensions that the expected keys end in.
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
  }

  /**
   * Passed as both the success and the error callback; it stores the raw argument array.
   */
  private void record(Object... args) {
    calls.add(args);
  }

  private static String sha1(File file) throws Exception {
    // The digest is read as a positive number and padded to 40 hex digits, so a digest starting
    // with byte 0x00 keeps its leading "00" instead of printing 38 digits.
    return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA1").digest(Files.readAllBytes(file.toPath()))));
  }

  private static List<Object> events(String name) {
    return Host.reactContext().getEmittedEvents(name);
  }

  /** Lets the transfers' threads run and their reports reach JS. */
  private static void awaitEvents(String name, int count) throws InterruptedException {
    // Gives up after ten seconds without failing, leaving the following assertions to report what
    // is missing.
    long end = System.currentTimeMillis() + 10000;
    while (events(name).size() < count && System.currentTimeMillis() < end) {
      // Runs the listener reports that the transfer stub posted to the main handler; the sleep
      // gives the copying thread time to advance.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  /**
   * Builds the map an event carries; the id comes from calls as an Object, hence the cast.
   */
  private static WritableNativeMap task(Object id) {
    WritableNativeMap event = new WritableNativeMap();
    event.putInt("taskId", (Integer) id);
    return event;
  }

  @Test
  public void fileAndContentUrisAreUploadedUnderPrefixSha1AndExtension() throws Exception {
    Host.launch(null);
    S3UploadManager s3 = Host.module("S3UploadManager");
    // Same bytes as the file upload, so both keys share one SHA-1 and differ only in extension.
    PhotoProvider.served = photo;
    // Registers the provider under the authority used by the content URI below.
    Robolectric.setupContentProvider(PhotoProvider.class, "org.example.photos");

    s3.upload("file://" + photo.getPath(), "missions", "photos/", "image/jpeg", this::record, this::record);
    s3.upload("content://org.example.photos/7", "missions", "photos/", "image/jpeg", this::record, this::record);
    awaitEvents("s3uploadSuccess", 2);

    String sha1 = sha1(photo);
    assertEquals("photos/" + sha1 + ".jpg", calls.get(0)[1]);
    // The extension follows the source's type from the provider, not the image/jpeg passed in.
    assertEquals("photos/" + sha1 + ".png", calls.get(1)[1]);
    assertEquals(Arrays.asList(task(calls.get(0)[0]), task(calls.get(1)[0])), events("s3uploadSuccess"));
    WritableNativeMap progress = task(calls.get(0)[0]);
    progress.putDouble("progress", 1.0);
    // The 17-byte photo fits in one 8192-byte read, so the first progress report is already 17 of
    // 17, that is 1.0.
    assertEquals(progress, events("s3uploadProgress").get(0));
    assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(bucket, "photos/" + sha1 + ".jpg").toPath()));
    // Only existence is checked here; the content was the same photo.
    assertTrue(new File(bucket, "photos/" + sha1 + ".png").isFile());
  }

  @Test
  public void uploadErrorsReachTheErrorCallbackOrTheErrorEvent() throws Exception {
    Host.launch(null);
    S3UploadManager s3 = Host.module("S3UploadManager");

    // The space makes this URI invalid, so it fails before any transfer starts.
    s3.upload("file:///no such file", "missions", "photos/", "image/jpeg", this::record, this::record);
    // A bare path without the file scheme is rejected the same way.
    s3.upload(photo.getPath(), "missions", "photos/", "image/jpeg", this::record, this::record);
    // A valid URI to a missing file fails while hashing, still on the calling thread.
    s3.upload("file://" + folder.getRoot() + "/missing.jpg", "missions", "photos/", "image/jpeg", this::record, this::record);
    // Passes every check up front and gets a task id; only the transfer thread finds the bucket
    // missing and reports it as an event.
    s3.upload("file://" + photo.getPath(), "no-bucket", "photos/", "image/jpeg", this::record, this::record);
    awaitEvents("s3uploadError", 1);

    assertArrayEquals(new Object[] {"Invalid file URI file:///no such file"}, calls.get(0));
    assertArrayEquals(new Object[] {"Invalid file URI " + photo.getPath()}, calls.get(1));
    assertArrayEquals(new Object[] {"Could not generate sha1 from file file://" + folder.getRoot() + "/missing.jpg"}, calls.get(2));
    Map<String, Object> error = ((WritableNativeMap) events("s3uploadError").get(0)).toHashMap();
    // The error event carries the task id that the success callback handed out for that upload.
    assertEquals(calls.get(3)[0], error.get("taskId"));
    assertEquals("The specified bucket does not exist: no-bucket", error.get("message"));
    assertTrue(events("s3uploadSuccess").isEmpty());
  }

  @Test
  public void keyExistenceResolvesWithTheKeyAndIsRejectedForAMissingBucket() throws Exception {
    Host.launch(null);
    S3UploadManager s3 = Host.module("S3UploadManager");
    File existing = new File(bucket, "photos/a.jpg");
    existing.getParentFile().mkdirs();
    Files.write(existing.toPath(), new byte[1]);

    // No waiting follows these calls, so each one settles the promise before it returns.
    s3.checkKeyExistence("photos/a.jpg", "missions", promise);
    s3.checkKeyExistence("photos/b.jpg", "missions", promise);
    s3.checkKeyExistence("photos/a.jpg", "no-bucket", promise);

    assertArrayEquals(new Object[] {"resolve", Arrays.asList("photos/a.jpg", true)}, calls.get(0));
    assertArrayEquals(new Object[] {"resolve", Arrays.asList("photos/b.jpg", false)}, calls.get(1));
    // A missing bucket is rejected rather than resolved with false.
    assertArrayEquals(new Object[] {"reject", "does_object_exist_request_error"}, calls.get(2));
  }

  @Test
  public void anUploadLeftUnfinishedIsListedAndFinishesWhenResumed() throws Exception {
    // An earlier run of the app started an upload and ended before it ran.
    new S3UploadManager(new ReactApplicationContext(RuntimeEnvironment.getApplication()))
        .upload("file://" + photo.getPath(), "missions", "photos/", "image/jpeg", this::record, this::record);
    String key = "photos/" + sha1(photo) + ".jpg";

    // The new TransferUtility marks the waiting transfer PAUSED, so the start it posted earlier
    // skips it when the looper runs.
    Host.launch(null);
    S3UploadManager s3 = Host.module("S3UploadManager");
    // Read before resuming, while the transfer is still listed as unfinished.
    Map<String, Object> constants = s3.getConstants();
    s3.resumeSurvivingUploads();
    awaitEvents("s3uploadSuccess", 1);

    // The listing maps the key to the task id from the earlier instance's callback.
    assertEquals(Collections.singletonMap(key, calls.get(0)[0]), constants.get("initialRunningUploads"));
    assertEquals(Collections.singletonList(task(calls.get(0)[0])), events("s3uploadSuccess"));
    assertTrue(new File(bucket, key).isFile());
  }
}
