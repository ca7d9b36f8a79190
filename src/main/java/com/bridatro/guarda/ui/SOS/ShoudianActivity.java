/*
 * Starts a flashlight controller when the screen opens and stops it before finishing when either
 * close button is pressed. onDestroy calls release(true) on a newly created controller rather than
 * on the one started in onCreate.
 */
package com.bridatro.guarda.ui.SOS;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;

import unnamed.FlashlightController;

/**
 * 手电筒页面
 */

public class ShoudianActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoudian);

        // Final so both click listeners can capture it; it is a local, so only onCreate and those
        // listeners can reach this instance.
        final FlashlightController controller = new FlashlightController();
        controller.start(this, 4);

        ImageButton close_btn = findViewById(R.id.iv_stop);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons stop the same controller before finishing the activity.
                controller.stop();
                ShoudianActivity.this.finish();
            }
        });

        ImageButton btn_close = findViewById(R.id.iv_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.stop();
                ShoudianActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FlashlightController controller = new FlashlightController();
        controller.release(true);
        Log.e("onDestroy: ", "ShoudianActivity销毁了");
    }
}
