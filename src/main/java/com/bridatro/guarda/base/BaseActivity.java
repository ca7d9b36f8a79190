/*
 * Gives every screen one shared static loading dialog and a handler bound to the main looper that
 * closes it, plus a helper that opens WebActivity. Because the handler runs on the main thread, a
 * background thread can send it a message to close the dialog safely on the UI thread.
 */
package com.bridatro.guarda.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.bridatro.guarda.ui.WebActivity;
import com.bridatro.guarda.util.ApiRequest;

import unnamed.LoadingDialog;

/**
 * Base of the app's screens. loadingDialog is shared by activities and fragments; message 1 sent
 * to handler dismisses it.
 */
public class BaseActivity extends AppCompatActivity {
    public static Dialog loadingDialog;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            if (msg.what == 1) {
                LoadingDialog.dismiss(loadingDialog);
            }
        }
    };

    public static void openWebPage(Context context, String url, String title, int textZoom) {
        Intent intent = new Intent(context, WebActivity.class);
        // Only the URL goes through ApiRequest.serverUrl. The title and the textZoom value are
        // passed to WebActivity unchanged.
        intent.putExtra("URL", ApiRequest.serverUrl(url));
        intent.putExtra("title", title);
        intent.putExtra("textZoom", textZoom);
        context.startActivity(intent);
    }
}
