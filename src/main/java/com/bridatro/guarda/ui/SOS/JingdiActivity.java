/*
 * Plays a bundled siren sound on loop as soon as the screen opens, and stops it when the user
 * closes the screen or the activity is destroyed. Both close buttons do the same stop-then-finish.
 */
package com.bridatro.guarda.ui.SOS;

import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;

/**
 * 警笛页面，循环播放警笛声
 */

public class JingdiActivity extends BaseActivity {
    public AsyncPlayer asyncPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jingdi);
        // The player runs on its own thread. With looping set, the siren repeats until stop() is
        // called, which the two close buttons and onDestroy do.
        asyncPlayer = new AsyncPlayer("jingdi");
        // The android.resource URI built from the package name and raw resource id lets the player
        // open the bundled sound like any other URI.
        Uri uri =
                Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.jing_di_ky01);
        // true requests looping; the music stream is used, so the media volume controls the siren.
        asyncPlayer.play(JingdiActivity.this, uri, true, AudioManager.STREAM_MUSIC);

        Button close_btn = findViewById(R.id.btn_close_alarm);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                asyncPlayer.stop();
                JingdiActivity.this.finish();
            }
        });

        ImageButton btn_close = findViewById(R.id.iv_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                asyncPlayer.stop();
                JingdiActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping here covers exits that skip the buttons, such as the back key; after a button
        // press this is a second stop call.
        asyncPlayer.stop();
        Log.e("onDestroy: ", "JingdiActivity销毁了");
    }
}
