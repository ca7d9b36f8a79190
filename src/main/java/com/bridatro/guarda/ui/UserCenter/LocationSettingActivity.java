/*
 * Offers two actions for keeping the app running in the background: one asks the system to exempt
 * the app from battery optimization, the other opens the app's settings through SettingUtil.
 * requestBatteryExemption checks the current state first and launches the system request only when
 * the app is not yet exempt; when it already is, a toast confirms it.
 */
package com.bridatro.guarda.ui.UserCenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.util.SettingUtil;

/**
 * 设置页
 */
public class LocationSettingActivity extends BaseActivity {

    public TextView requestButton;
    public TextView settingsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_setting);
        initViews();
        bindClickListeners();
    }

    public final void initViews() {
        requestButton = findViewById(R.id.request_button);
        settingsButton = findViewById(R.id.settings_button);

        // 返回按钮监听
        ImageButton btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void bindClickListeners() {
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBatteryExemption();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingUtil.openAppSettings(LocationSettingActivity.this);
            }
        });
    }

    /**
     * 尝试直接请求后台运行权限
     */
    public final void requestBatteryExemption() {
        // The battery-optimization APIs exist from API 23 (M); on older devices the button does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isBatteryOptimizationIgnored()) {
                // 未获得豁免权限，请求忽略电池优化
                openBatteryOptimizationSettings();
            } else {
                Toast.makeText(this.getApplicationContext(), "成功开启", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * 检查应用是否已经被加入电池优化白名单
     */
    public final boolean isBatteryOptimizationIgnored() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as not exempt, so the request is still launched.
        if (powerManager != null) {
            return powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return false;
    }


    /**
     * 请求系统将应用加入忽略电池优化的白名单
     */
    public void openBatteryOptimizationSettings() {
        try {
            // The package: URI names this app in the system prompt; the result is not read back,
            // so the confirmation toast appears only on a later button press.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
