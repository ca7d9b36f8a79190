// Stand-in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity), started by UCrop.start().
// It shows nothing and asks nothing: on create it decodes the source picture, centre-crops it to
// the asked aspect ratio (square unless set), scales it down to fit the max result size, writes
// it as JPEG to the destination URI, sets RESULT_OK with the output URI and finishes; on any
// failure it sets UCrop.RESULT_ERROR with the error (read by UCrop.getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            crop(source, destination, in);
            // Only the output URI is returned; uCrop's own result also carries the crop's aspect
            // ratio, width, height and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        // The screen finishes at once with no chance to back out, so this stub never returns
        // RESULT_CANCELED, which uCrop returns when the user leaves its crop screen.
        finish();
    }

    private void crop(Uri source, Uri destination, Intent in) throws IOException {
        if (source == null || destination == null) {
            throw new IOException("Missing source or destination");
        }
        Bitmap picture;
        InputStream input = open(source);
        try {
            picture = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
        if (picture == null) {
            throw new IOException("Cannot read the picture " + source);
        }

        float ratioX = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1f);
        float ratioY = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1f);
        if (ratioX <= 0 || ratioY <= 0) {
            ratioX = ratioY = 1f;
        }
        int w = picture.getWidth(), h = picture.getHeight();
        int cropW = w, cropH = Math.round(w * ratioY / ratioX);
        if (cropH > h) {
            cropH = h;
            cropW = Math.max(1, Math.round(h * ratioX / ratioY));
        }
        Bitmap cropped = Bitmap.createBitmap(picture, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);

        int maxW = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        int maxH = in.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
        float scale = 1f;
        if (maxW > 0) {
            scale = Math.min(scale, (float) maxW / cropW);
        }
        if (maxH > 0) {
            scale = Math.min(scale, (float) maxH / cropH);
        }
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped,
                    Math.max(1, (int) (cropW * scale)), Math.max(1, (int) (cropH * scale)), true);
        }

        int quality = in.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
        OutputStream output = create(destination);
        try {
            if (!cropped.compress(Bitmap.CompressFormat.JPEG, quality, output)) {
                throw new IOException("Cannot write the picture " + destination);
            }
        } finally {
            output.close();
        }
    }

    private InputStream open(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        InputStream input = getContentResolver().openInputStream(uri);
        if (input == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return input;
    }

    private OutputStream create(Uri uri) throws FileNotFoundException {
        if ("file".equals(uri.getScheme())) {
            return new FileOutputStream(uri.getPath());
        }
        OutputStream output = getContentResolver().openOutputStream(uri);
        if (output == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return output;
    }
}
