/*
 * Signs in with a phone number and an SMS code in two steps: requestCode asks the server to text a
 * code, and login sends the phone and code back. On success, the parsed ResUser is stored in
 * UserManager before "eb_load_user_info" is posted, so subscribers read the new user, and then the
 * screen closes. Each step trims its input, shows a toast and returns before any request if a
 * field is empty. Each request shows the shared BaseActivity.loadingDialog, and both callbacks
 * dismiss it.
 */
package com.bridatro.guarda.ui.Login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserManager;
import com.bridatro.guarda.model.response.ResUser;
import com.bridatro.guarda.util.ApiRequest;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoadingDialog;
import unnamed.RequestCallback;

/**
 * Sign-in by phone and SMS code. The server creates the user on first sign-in; the returned user
 * (token, cid) goes into UserManager, the screens reload the user and this screen closes.
 */
public class LoginActivity extends BaseActivity {
    /**
     * These are set in onCreate and read by requestCode and login, so neither method may run
     * before onCreate.
     */
    public EditText phoneEdit, codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneEdit = findViewById(R.id.login_phone);
        codeEdit = findViewById(R.id.login_code);
        ImageButton backButton = findViewById(R.id.login_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button getCodeButton = findViewById(R.id.login_get_code);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        Button loginButton = findViewById(R.id.login_submit);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public final void requestCode() {
        // Trimming makes a blank-only entry such as "  " count as empty.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.login_phone_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        // The dialog goes into the static field shared by all screens, and both callbacks below
        // dismiss it.
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        ApiRequest.postForm(this, "https://api.example/api/v2/login/sms_code", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(loadingDialog);
                // Only the user is told that the code was sent. The code is not kept on the
                // device; the server checks it when login is called.
                Toast.makeText(LoginActivity.this, getString(R.string.login_code_sent), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(LoginActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public final void login() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // The phone is checked first, so with both fields empty only the phone message appears.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getString(R.string.login_phone_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, getString(R.string.login_code_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        ApiRequest.postForm(this, "https://api.example/api/v2/login/login", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismiss(loadingDialog);
                // If the response has no token, UserManager keeps the previous one, so isLogin may
                // still report the earlier session.
                ResUser resUser = JSON.parseObject(response, ResUser.class);
                // Storing the user before posting the event lets subscribers read the new user
                // from UserManager.
                UserManager.getInstance().setUserManagerFromResUser(resUser);
                // Subscribers match on this exact string, so it must not change on one side only.
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                finish();
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(LoginActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
