/*
 * Shows a dialog that collects a nickname and phone number and sends them, encrypted, to the
 * contact endpoint. onCreate inflates the layout, widens the window and binds the inputs and the
 * add button. A click on that button runs submitContact, which validates both fields, serializes
 * them to JSON, encrypts the string and posts it as UTF-8 bytes. When the response code is 1, the
 * listener is told if it is still reachable and the dialog closes; any other code toasts the
 * server's data text. The context and listener are held only through weak references, so either
 * may be gone when it is used.
 */
package com.bridatro.guarda.ui.UserCenter.Contacts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.R;
import com.bridatro.guarda.util.HttpClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import unnamed.CryptoHelper;
import unnamed.DateUtils;
import unnamed.LoadingDialog;

public class AddContactDialog extends Dialog implements View.OnClickListener {
    public EditText nicknameInput;
    public EditText phoneInput;

    /**
     * Held weakly; submitContact returns at once if the context has been collected.
     */
    public WeakReference<Context> contextRef;
    /**
     * Null until setListener is called, which is why the success path checks both the reference
     * and its referent.
     */
    public WeakReference<OnContactAddedListener> listenerRef;

    /**
     * Validation stops at the first empty field, nickname before phone, and only then is the
     * loading dialog shown, so a failed check never leaves a spinner open.
     */
    public final void submitContact() {
        if (contextRef.get() == null) return;
        final Context context = contextRef.get();

        String nickname = nicknameInput.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(context, DateUtils.getResString(context, R.string.empty_nickname_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, DateUtils.getResString(context, R.string.input_phone_number_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog loading = LoadingDialog.show(context, context.getString(R.string.request_running));
        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("nickname", nickname);
        // The map is wrapped so its JSON text can be encrypted as one string, e.g.
        // {"phone":"...","nickname":"..."} in whatever key order the HashMap iterates.
        JSONObject json = new JSONObject(data);
        String jsonStr = json.toJSONString();
        String postParams = CryptoHelper.encrypt(jsonStr);
        Log.d("~~~", postParams);
        // UTF-8 is always supported on the platform, so the catch only satisfies the checked
        // exception and the empty array is never what gets sent.
        byte[] payload = new byte[0];
        try {
            payload = postParams.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://app.example/api/v2/center/contact";
        HttpClient.post(context, url, HttpClient.getHeaders(context), payload, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int status, String error, String data) {
                JSONObject result = JSON.parseObject(data);
                // Success is judged by the body's code field being 1, not by the HTTP status; on
                // any other value the data field carries the message that is shown.
                if (result.getIntValue("code") == 1) {
                    LoadingDialog.dismiss(loading);
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onContactAdded();
                    }
                    // Closes this dialog itself through the outer instance, after the loading
                    // dialog has been dismissed.
                    AddContactDialog.this.dismiss();
                } else {
                    error = result.getString("data");
                    LoadingDialog.dismiss(loading);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public AddContactDialog(@NonNull Context context) {
        super(context);
        contextRef = new WeakReference<Context>(context);
    }

    public void setListener(OnContactAddedListener listener) {
        listenerRef = new WeakReference<OnContactAddedListener>(listener);
    }

    @Override
    public void onClick(View v) {
        // Only the add button is registered with this listener, in onCreate.
        int id = v.getId();
        if (id == R.id.btn_add) {
            submitContact();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_contact);
        WindowManager wm = this.getWindow().getWindowManager();

        int width = wm.getDefaultDisplay().getWidth();
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Makes the dialog 40 px narrower than the display; e.g. a 1080-px-wide screen gives a
        // 1040-px dialog.
        p.width = width - 40;
        this.getWindow().setAttributes(p);

        Button addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);

        // The inputs exist only after setContentView, and submitContact reads them, so it must not
        // run before onCreate.
        nicknameInput = findViewById(R.id.txt_name);
        phoneInput = findViewById(R.id.txt_phone);
    }

    /**
     * Implemented by the screen that opened the dialog, so it can reload its list after a
     * successful add.
     */
    public interface OnContactAddedListener {
        void onContactAdded();
    }
}
