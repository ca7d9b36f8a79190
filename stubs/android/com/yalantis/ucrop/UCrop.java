// Stand-in for the uCrop library's UCrop builder (com.yalantis.ucrop), with the members
// NickNameActivity calls under the names it calls them by. start() opens the crop stand-in
// UCropActivity for request 69; it centre-crops the source picture to the aspect ratio (square
// unless set), scales it down to the max result size, writes it as JPEG (quality from
// Options.setCompressionQuality) to the destination and returns RESULT_OK, or RESULT_ERROR with
// the error.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_ASPECT_RATIO_X = "com.yalantis.ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.yalantis.ucrop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.yalantis.ucrop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.yalantis.ucrop.MaxSizeY";
    static final String EXTRA_COMPRESSION_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source);
        intent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        intent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width);
        intent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withOptions(Options options) {
        if (options.compressionQuality >= 0) {
            intent.putExtra(EXTRA_COMPRESSION_QUALITY, options.compressionQuality);
        }
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Crop screen options. The crop stand-in has no screen, so only the compression quality
     * has an effect; the gesture, title, scale, grid and colour settings are accepted and unused.
     */
    public static class Options {
        int compressionQuality = -1;

        public void setAllowedGestures(int scale, int rotate, int all) {
        }

        public void setToolbarTitle(String title) {
        }

        /** Compression quality of the written picture, 0..100. */
        public void setCompressionQuality(int quality) {
            compressionQuality = quality;
        }

        public void setMaxScaleMultiplier(float multiplier) {
        }

        public void j(boolean enabled) {
        }

        public void c(boolean show) {
        }

        public void i(boolean hide) {
        }

        public void setToolbarColor(int color) {
        }

        public void setDimmedLayerColor(int color) {
        }

        public void setToolbarWidgetColor(int color) {
        }

        public void k(int color) {
        }

        public void setActiveWidgetColor(int color) {
        }

        public void d(int color) {
        }
    }
}
