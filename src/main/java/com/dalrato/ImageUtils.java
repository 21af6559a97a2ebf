/*
 * Gives JavaScript two helpers for local image files: reading pixel dimensions, and writing a
 * width-limited JPEG copy beside the source. resizeDiskImage decodes the file, scales it through
 * resizeBitmap and writes the copy. It then reopens both files with ExifInterface to carry over
 * the GPS and capture-time tags before calling back with a file URI. Each failure path calls back
 * with no arguments.
 */
package com.dalrato;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageUtils extends ReactContextBaseJavaModule {
    public ImageUtils(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ImageUtils";
    }

    /**
     * Only scales down, dividing both sides by width/maxWidth so the aspect ratio is kept. For
     * 4000x3000 and maxWidth 1000 the ratio is 4, giving 1000x750. An 800-wide bitmap gives 0.8
     * and is returned as the same object. Scaling runs without bilinear filtering.
     */
    private Bitmap resizeBitmap(Bitmap bmp, int maxWidth) {
        float ratio = bmp.getWidth() / (float) maxWidth;
        if (ratio > 1) {
            int newHeight = (int) (bmp.getHeight() / ratio);
            return Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() / ratio), newHeight, false);
        } else {
            return bmp;
        }
    }

    @ReactMethod
    public void getSize(final String path, Callback cb) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated. The callback gets width and
        // height as two separate arguments.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;

        cb.invoke(width, height);
    }

    @ReactMethod
    public void resizeDiskImage(final String sourceUri, final int desiredWidth, final Callback cb) {
        Uri sourcePath = Uri.parse(sourceUri);
        File source = new File(sourcePath.getPath());
        Bitmap source_bmp = BitmapFactory.decodeFile(source.getAbsolutePath());
        File resized;
        String source_file_name = source.getName();
        String source_file_extension = "";
        // Splits the name at its last dot. For "IMG_1.jpg" and a width of 800 the copy is
        // "IMG_1_resized_w800.jpg" in the same directory. "a.tar.gz" keeps ".gz", and a name with
        // no dot gets no extension. The data is JPEG whatever the extension.
        if (source_file_name.indexOf('.') >= 0) {
            source_file_extension = source_file_name.substring(source_file_name.lastIndexOf('.'));
            source_file_name = source_file_name.substring(0, source_file_name.lastIndexOf('.'));
        }

        resized = new File(source.getParent(), source_file_name + "_resized_w" + desiredWidth + source_file_extension);

        // A file that can't be decoded, such as a picker's content URI, calls back with no URI.
        if (source_bmp == null) {
            cb.invoke();
            return;
        }
        Bitmap resized_bmp = resizeBitmap(source_bmp, desiredWidth);

        FileOutputStream out;
        try {
            // An existing file with that name is truncated. If opening fails, the callback gets no
            // URI.
            out = new FileOutputStream(resized);
        } catch (IOException ex) {
            ex.printStackTrace();
            cb.invoke();
            return;
        }
        // Quality 100 is the highest JPEG setting, so most of the size reduction comes from having
        // fewer pixels.
        resized_bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        try {
            // The stream has to be closed before ExifInterface reads the new file, so that every
            // compressed byte is on disk.
            out.close();
            ExifInterface exifSource = new ExifInterface(source.getAbsolutePath());
            // Bitmap.compress writes no EXIF, so a tag appears on the copy only if it is set here.
            // Each tag is copied only when the source has it.
            ExifInterface exifResized = new ExifInterface(resized.getAbsolutePath());

            // copy EXIF data

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, exifSource.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_LATITUDE, exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, exifSource.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, exifSource.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP, exifSource.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP));

            if (exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP) != null)
                exifResized.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, exifSource.getAttribute(ExifInterface.TAG_GPS_DATESTAMP));

            if (exifSource.getAttribute(ExifInterface.TAG_DATETIME) != null)
                exifResized.setAttribute(ExifInterface.TAG_DATETIME, exifSource.getAttribute(ExifInterface.TAG_DATETIME));

            // Writes the set tags into the resized JPEG. Without this call none of them persist.
            exifResized.saveAttributes();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On an EXIF failure the resized file already exists, but the callback gets no URI.
            cb.invoke();
            return;
        }

        cb.invoke("file://" + resized.getAbsolutePath());
    }

    static class ImageUtilsPackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            List<NativeModule> modules = new ArrayList<>();
            modules.add(new ImageUtils(reactContext));
            return modules;
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.emptyList();
        }
    }
}
