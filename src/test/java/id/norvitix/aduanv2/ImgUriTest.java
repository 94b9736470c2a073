/*
 * Tests ImgUri, which makes photo files in a public Pictures folder and turns image URIs into file
 * paths. Two tests check where new photo files go and whether their path is stored in ImgUri's
 * static mCurrentPhotoPath. The others insert a row into Robolectric's MediaStore and check that
 * selectedImagePath returns that row's DATA column, whether the URI is a plain media URI or a
 * KitKat document URI served by a test provider.
 */
package id.norvitix.aduanv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImgUriTest {
    /**
     * A file name is LIVE_, then eight digits, an underscore, six digits and .jpg.
     */
    private static final String PHOTO_NAME = "LIVE_\\d{8}_\\d{6}\\.jpg";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every photo helper is expected to write into the AduanPorjo folder under the public Pictures
     * directory.
     */
    private final File folder = new File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AduanPorjo");

    @Test
    public void createImageFileNogatKeepsItsPath() throws Exception {
        File file = ImgUri.createImageFileNogat();
        assertEquals(folder, file.getParentFile());
        // The folder must exist after the call, so the helper creates it when it is missing.
        assertTrue(folder.isDirectory());
        assertTrue(file.getName().matches(PHOTO_NAME));
        // The new file's absolute path is kept in ImgUri's static state for later reads.
        assertEquals(file.getAbsolutePath(), ImgUri.getmCurrentPhotoPath());
    }

    @Test
    public void outputMediaFileUriPointsIntoSameFolderWithoutKeepingPath() {
        // Resetting the stored path first lets the last assertion show whether
        // getOutputMediaFileUri wrote to it.
        ImgUri.setmCurrentPhotoPath("");
        Uri uri = ImgUri.getOutputMediaFileUri();
        assertEquals("file", uri.getScheme());
        assertEquals(folder, new File(uri.getPath()).getParentFile());
        assertTrue(uri.getLastPathSegment().matches(PHOTO_NAME));
        assertEquals("", ImgUri.getmCurrentPhotoPath());
    }

    /**
     * Inserts a JPEG row into MediaStore; the resolver fills in its DATA path and id, and the
     * returned URI ends in that id.
     */
    private Uri insertImage() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "aduan.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Reads the DATA column of the row behind the URI, which is the value selectedImagePath is
     * expected to return.
     */
    private static String dataOf(Context context, Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        }
    }

    @Test
    public void selectedImagePathReadsMediaStoreData() {
        Uri image = insertImage();
        String path = ImgUri.selectedImagePath(context, image);
        // The stored file name comes from the display name given at insert time.
        assertTrue(new File(path).getName().startsWith("aduan"));
        assertEquals(dataOf(context, image), path);
        // A URI whose authority has no provider and a media id with no row both give null rather
        // than an exception.
        assertNull(ImgUri.selectedImagePath(context, Uri.parse("content://test.nothing/image/1")));
        assertNull(ImgUri.selectedImagePath(context, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "999")));
    }

    /** Serves a KitKat document URI whose first column is the document id "image:N". */
    public static class DocumentProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection and selection and always answers with one row, so any document id
         * under this authority resolves to "image:" plus the URI's last segment.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"document_id"});
            cursor.addRow(new Object[]{"image:" + uri.getLastPathSegment()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void selectedImagePathOnKitKatLooksUpDocumentId() {
        Uri image = insertImage();
        // Registers the test provider under test.documents so document URIs with that authority
        // reach it.
        Robolectric.setupContentProvider(DocumentProvider.class, "test.documents");
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to KitKat so selectedImagePath takes its document-URI path; the real
        // value is restored in finally because the field is static and shared by all tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            Uri document = Uri.parse("content://test.documents/document/" + image.getLastPathSegment());
            // The document id "image:N" must be split and N looked up in MediaStore, giving the
            // same DATA path as the inserted row.
            assertEquals(dataOf(context, image), ImgUri.selectedImagePath(context, document));
            // Id 999 has a document id, but no MediaStore row matches it, so the result is null.
            assertNull(ImgUri.selectedImagePath(context, Uri.parse("content://test.documents/document/999")));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
