/*
 * Writes "stack" to trace.txt in the app's files folder, asks FileProvider for a content URI under
 * the app's fileprovider authority, and reads the bytes back through the ContentResolver. The test
 * passes only if the declared provider uses that authority and its paths include the files folder.
 */
package com.ixtenix.talkingtomjetski2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetFileProviderTest {

    @Test
    public void aFileInTheFilesFolderIsSharedAndReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "trace.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("stack".getBytes("UTF-8"));
        }

        // getUriForFile throws IllegalArgumentException when no configured path contains the file,
        // so this line alone checks the path setup.
        Uri uri = FileProvider.getUriForFile(context, "com.ixtenix.talkingtomjetski.bd.fileprovider", file);
        assertEquals("content", uri.getScheme());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("stack", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
