package com.adobe.creativesdk.aviary;

import android.app.Activity;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the outside image editor, which is not served here: it writes the input image
 * unchanged to the output file and finishes with RESULT_OK, or with RESULT_CANCELED, writing
 * nothing, when it cannot.
 */
public class EditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        File output = new File(getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData());
             OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            output.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
