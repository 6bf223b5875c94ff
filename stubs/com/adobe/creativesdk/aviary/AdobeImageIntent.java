package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stand-in for the outside image editor's SDK, which is not served here. The Builder makes an
 * Intent for the stand-in EditorActivity: the image as data, the output file's path as
 * MediaStore.EXTRA_OUTPUT.
 */
public class AdobeImageIntent {

    public static class Builder {

        private final Context context;
        private Uri data;
        private File output;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Builder withOutput(File output) {
            this.output = output;
            return this;
        }

        public Intent build() {
            return new Intent(context, EditorActivity.class)
                    .setData(data)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output.getPath());
        }
    }
}
