/*
 * Lets JavaScript upload local files to S3 and check whether objects exist, reporting transfer
 * progress, success and failure as device events. The first module instance creates the Cognito
 * credentials provider and S3 client, which stay static and shared. Each instance then builds its
 * own TransferUtility and listener and takes a snapshot of paused uploads. getConstants hands that
 * snapshot to JavaScript, and resumeSurvivingUploads restarts those uploads. upload copies content
 * URIs into local storage, names the object after the SHA-1 of the file content, starts the
 * transfer and returns its id. checkKeyExistence queries the shared client directly.
 */
package com.dalrato;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Amazon S3 upload manager, a bridge between React Native and Android
 */
public class S3UploadManager extends ReactContextBaseJavaModule {

    /**
     * One per module instance, always built on the shared static S3 client.
     */
    private TransferUtility _transferUtility;
    /**
     * One listener serves every transfer this instance starts or resumes; its events tell
     * transfers apart by taskId.
     */
    private S3TransferProgressListener _transferListener;
    /**
     * Taken once in the constructor. Uploads paused later are not added, and calling
     * resumeSurvivingUploads again walks the same list.
     */
    private List<TransferObserver> _survivingUploads;
    private ContentResolver _contentResolver;

    /**
     * Static, so every module instance in the process uses the same provider and client.
     */
    private static CognitoCachingCredentialsProvider _credentialsProvider;
    private static AmazonS3 _s3;

    public S3UploadManager(ReactApplicationContext reactContext) {
      super(reactContext);

      // Only the first constructed instance creates the provider and client; later instances reuse
      // them.
      if (_credentialsProvider == null) {
        _credentialsProvider = new CognitoCachingCredentialsProvider(
          reactContext.getApplicationContext(),
          "COGNITO_IDENTITY_POOL_ID",
          Regions.EU_WEST_1
        );
      }
      if (_s3 == null) {
        _s3 = new AmazonS3Client(_credentialsProvider);
      }
      _transferUtility = new TransferUtility(_s3, reactContext.getApplicationContext());

      _transferListener = new S3TransferProgressListener(reactContext);

      // Only upload transfers left in PAUSED state are collected; completed, failed or download
      // transfers are ignored.
      _survivingUploads = _transferUtility.getTransfersWithTypeAndState(TransferType.UPLOAD, TransferState.PAUSED);

      _contentResolver = reactContext.getContentResolver();
    }

    @Override
    public String getName() {
      return "S3UploadManager";
    }

    /**
     * Resume surviving S3 uploads.
     * Currently doesn't check if already running
     */
    @ReactMethod
    public void resumeSurvivingUploads() {
      // The listener is attached before resume so the resumed transfer's events reach JavaScript.
      // An empty snapshot does nothing.
      for (TransferObserver survivingUpload : _survivingUploads) {
        survivingUpload.setTransferListener(_transferListener);
        _transferUtility.resume(survivingUpload.getId());
      }
    }

    /**
     * Get constants to be used in JS land
     */
    @Override
    public Map<String, Object> getConstants() {
      final Map<String, Object> constants = new HashMap<>();

      // Maps each surviving upload's object key to its transfer id. The success and error maps are
      // always returned empty.
      final Map initialRunningUploads = new HashMap<>();
      final Map<String, String> initialErrorUploads = new HashMap<>();
      final Map<String, String> initialSuccessUploads = new HashMap<>();

      // Keyed by the observer's key, the one the upload handed to JS, with the transfer id as the value.
      for (TransferObserver survivingUpload : _survivingUploads) {
        initialRunningUploads.put(survivingUpload.getKey(), survivingUpload.getId());
      }

      constants.put("initialRunningUploads", initialRunningUploads);
      constants.put("initialSuccessUploads", initialSuccessUploads);
      constants.put("initialErrorUploads", initialErrorUploads);

      return constants;
    }

    /**
     * Copy the content behind an arbitrary uri into the app's files directory
     * @param uri content uri
     * @return the copied file, or null if reading fails
     */
    private File getFileFromAsset(Uri uri) {
      // The copy is named by the decimal hash code of the uri, so copying the same uri again
      // overwrites the earlier copy.
      File file = new File(this.getReactApplicationContext().getFilesDir(), Integer.toString(uri.hashCode()));

      FileOutputStream fileOutputStream = null;
      InputStream inputStream = null;
      try {
        AssetFileDescriptor assetFileDescriptor = _contentResolver.openAssetFileDescriptor(uri, "r");
        // A null descriptor is handled like a read failure. The method returns null before any
        // stream is opened, so the finally block has nothing to close.
        if (assetFileDescriptor == null) {
          return null;
        }

        inputStream = assetFileDescriptor.createInputStream();
        byte[] buffer = new byte[1024];
        fileOutputStream = new FileOutputStream(file);

        try {
          int i;
          // Copies in 1024-byte chunks until read signals end of stream with -1.
          while ((i = inputStream.read(buffer)) > -1) {
            fileOutputStream.write(buffer, 0, i);
          }
        } catch (IOException | NullPointerException e) {
          e.printStackTrace();
          // Returning here still runs the outer finally block, which closes both streams.
          return null;
        }
      } catch (IOException | NullPointerException e) {
        e.printStackTrace();
        return null;
      } finally {
          // Closing the input stream closes its descriptor too. A failing close is logged without
          // changing the result.
          if (inputStream != null) {
              try {
                  inputStream.close();
              } catch (Exception ioe) {
                  ioe.printStackTrace();
              }
          }
          if (fileOutputStream!= null){
              try{
                  fileOutputStream.close();
              }catch (Exception ioe){
                  ioe.printStackTrace();
              }
          }
      }

      return file;
    }

    /**
     * Upload a file
     */
    @ReactMethod
    public void upload(String fileUriString, final String bucket, final String prefix, final String mimeType, final Callback successCallback, final Callback errorCallback) {
      try {
        final URI fileUri = new URI(fileUriString);

        // For content URIs, the provider's reported type replaces the caller's mimeType. Other
        // URIs keep the type that was passed in.
        String mimeTypeFile = mimeType;
        Uri assetUri = Uri.parse(fileUri.toString());

        File file;
        // isAbsolute guarantees a scheme, so getScheme is not null when equals is called.
        if (assetUri.isAbsolute() && assetUri.getScheme().equals("content")) {
          mimeTypeFile = _contentResolver.getType(assetUri);
          file = getFileFromAsset(assetUri);
        } else {
          // new File(URI) throws IllegalArgumentException for a URI that is not a hierarchical
          // file URI. The catch below reports that as an invalid URI.
          file = new File(fileUri);
        }

        if (file == null) {
          errorCallback.invoke("Could not read file " + fileUriString);
          return;
        }

        // Generate file sha1
        final String sha1 = getFilenameWithSha1(file, mimeTypeFile);
        // The object key is prefix + hex SHA-1 + "." + extension. For example, prefix "photos/"
        // with image/jpeg gives "photos/<40 hex digits>.jpg", and identical content always maps to
        // the same key.
        if (sha1 != null) {
          final String sha1Filename = prefix + sha1;
          final TransferObserver transferObserver = _transferUtility.upload(bucket, sha1Filename, file);

          transferObserver.setTransferListener(_transferListener);
          // The callback fires as soon as the transfer is queued and receives the transfer id and
          // object key. Completion is reported later through the listener's events.
          successCallback.invoke(transferObserver.getId(), sha1Filename);
        } else {
            errorCallback.invoke("Could not generate sha1 from file " + fileUriString);
        }
      } catch (URISyntaxException | IllegalArgumentException e) {
        e.printStackTrace();
        errorCallback.invoke("Invalid file URI " + fileUriString);
      }
    }

    /**
     * Check if objects exist
     * @param objectKey object key
     * @param bucket bucket name
     * @param promise resolved with the key and whether it exists
     */
    @ReactMethod
    public void checkKeyExistence(String objectKey, String bucket, Promise promise) {
      // The resolved array is always [objectKey, exists].
      final WritableArray asyncResult = new WritableNativeArray();
      asyncResult.pushString(objectKey);

      try {
        final Boolean result = _s3.doesObjectExist(bucket, objectKey);
        asyncResult.pushBoolean(result);
      } catch (AmazonS3Exception e) {
        // A 403 response counts as "does not exist". Any other S3 status, or any other exception,
        // rejects with the same error code.
        if (e.getStatusCode() == 403) {
          asyncResult.pushBoolean(false);
        } else {
          promise.reject("does_object_exist_request_error", "Error while checking Object existence", e);
          return;
        }
      } catch (Exception e) {
        promise.reject("does_object_exist_request_error", "Error while checking Object existence", e);
        return;
      }

      promise.resolve(asyncResult);
    }

    /**
     * Get file sha1 from file
     * @param file File
     * @param mimeType Mime type
     * @return Filename with extension (filename.ext)
     */
    private String getFilenameWithSha1(File file, String mimeType) {
      try {
        MessageDigest md = MessageDigest.getInstance("SHA1");

        FileInputStream fis = new FileInputStream(file);

        byte[] dataBytes = new byte[1024];
        int nread = 0;

        while ((nread = fis.read(dataBytes)) != -1) {
          md.update(dataBytes, 0, nread);
        }
        fis.close();
        byte[] mdbytes = md.digest();

        //convert the byte to hex format
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < mdbytes.length; i++) {
          // Adding 0x100 forces three hex digits and substring(1) drops the first, so each byte
          // yields exactly two. For example, 0x0a becomes 0x10a, then "10a", then "0a".
          sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
        }

        // The digest covers only the file content; the extension comes from the MIME type.
        return sb.toString() + "." +  MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
      } catch (NoSuchAlgorithmException | IOException e) {
        e.printStackTrace();
      }

      // Reached only after a digest or read failure; upload then reports that the SHA-1 could not
      // be generated.
      return null;
    }

    /**
     * Progress Listener class
     */
    private static class S3TransferProgressListener implements TransferListener {

      private ReactApplicationContext reactContext;

      public S3TransferProgressListener(ReactApplicationContext reactContext) {
        super();

        this .reactContext = reactContext;
      }

      @Override
      public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // Gives a fraction of the file sent, for example 512 of 2048 bytes gives 0.25.
        final double progress = (double) bytesCurrent/bytesTotal;

        WritableMap event = Arguments.createMap();
        event.putInt("taskId", id);
        event.putDouble("progress", progress);

        this .reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("s3uploadProgress", event);

        // Report success once the whole file has been transferred, an empty file included
        if (bytesCurrent == bytesTotal) {
          WritableMap s3uploadSuccessEvent = Arguments.createMap();
          s3uploadSuccessEvent.putInt("taskId", id);

          this .reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("s3uploadSuccess", s3uploadSuccessEvent);
        }
      }

      /**
       * State changes emit nothing; JavaScript learns of completion only through the bytes-based
       * check in onProgressChanged.
       */
      @Override
      public void onStateChanged(int id, TransferState transferState) {

      }

      @Override
      public void onError(int id, Exception e) {
        WritableMap event = Arguments.createMap();
        event.putInt("taskId", id);
        event.putString("message", e.getLocalizedMessage());
        // "code" holds the exception object's hash code, not an HTTP or S3 status.
        event.putInt("code", e.hashCode());

        this .reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("s3uploadError", event);
      }
    }

    /**
     * S3 Upload Manager Package
     */
    static class S3UploadPackage implements ReactPackage {
      /**
       * Each call yields a new S3UploadManager, which reuses the static client once it exists.
       */
      @Override
      public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        final List<NativeModule> modules = new ArrayList<>();

        modules.add(new S3UploadManager(reactContext));

        return modules;
      }

      @Override
      public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
      }
    }
}
