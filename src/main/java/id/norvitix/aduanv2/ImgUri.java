/*
 * Builds timestamped JPEG file locations in an "AduanPorjo" folder under the public Pictures
 * directory, for camera captures, and maps content URIs back to file paths through MediaStore.
 * createImageFileNogat stores the path it builds in the static mCurrentPhotoPath, which later code
 * reads with getmCurrentPhotoPath. getOutputMediaFileUri builds the same kind of path without
 * storing it. No method creates the image file itself, only the folder.
 */
package id.norvitix.aduanv2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImgUri {

    /**
     * Static, so it holds only the most recent path from createImageFileNogat and is empty before
     * the first call.
     */
    public static String mCurrentPhotoPath = "";
    static String IMAGE_DIRECTORY_NAME = "AduanPorjo";

    public static Uri getOutputMediaFileUri() {
        return Uri.fromFile(getOutputMediaFile());
    }

    /**
     * Returns null when the folder cannot be created. Names have one-second resolution, so two
     * calls within the same second yield the same path.
     */
    public static File createImageFileNogat() throws IOException {
        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "LIVE_" + timeStamp + ".jpg");


        // Recorded before returning, so the path is available even if the caller keeps only the
        // File.
        setmCurrentPhotoPath(mediaFile.getAbsolutePath());
        return mediaFile;
    }

    public static void setmCurrentPhotoPath(String mCurrentPhotoPath) {
        ImgUri.mCurrentPhotoPath = mCurrentPhotoPath;
    }

    public static String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * Same folder and naming rule as createImageFileNogat, but mCurrentPhotoPath is left
     * untouched.
     */
    private static File getOutputMediaFile() {
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "LIVE_" + timeStamp + ".jpg");

        return mediaFile;

    }

    /**
     * Maps a content URI to a filesystem path through the MediaStore DATA column, or gives null
     * when the URI cannot be resolved or has no row.
     */
    public static String selectedImagePath(Context con, Uri uri) {

        // On every API level except KitKat (19), the URI is queried directly for the DATA column.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            Cursor cursor = null;
            // The finally block closes the cursor on every return and on exceptions, including
            // getColumnIndexOrThrow failing when the provider has no DATA column.
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = con.getContentResolver().query(uri, proj, null, null,
                        null);
                if (cursor == null) {
                    return null;
                }
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (!cursor.moveToFirst()) {
                    return null;
                }
                return cursor.getString(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Cursor c = con.getContentResolver().query(uri, null, null, null,
                    null);
            if (c == null) {
                return null;
            }
            if (!c.moveToFirst()) {
                c.close();
                return null;
            }
            // Column 0 is treated as a document id and the part after the last colon is kept:
            // "image:42" gives "42", and an id without a colon is used whole.
            String documentId = c.getString(0);
            String imgId = documentId
                    .substring(documentId.lastIndexOf(":") + 1);
            c.close();
            // Looks the id up in external images to read its DATA path; both cursors are closed
            // before each return.
            Cursor cimg = con
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            null, MediaStore.Images.Media._ID + " = ? ",
                            new String[]{imgId}, null);
            if (cimg == null) {
                return null;
            }
            if (!cimg.moveToFirst()) {
                cimg.close();
                return null;
            }
            String filename = cimg.getString(cimg
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            cimg.close();
            return filename;
        }
        return null;
    }

}
