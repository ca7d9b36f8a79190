/*
 * Lets the user edit a nickname and, when the launching intent's cid is "-1", also replace the
 * avatar, then sends the change to the server. onCreate reads the cid, iconUrl and nickName
 * extras, shows them through bindUserInfo and wires the save button. Saving either uploads a
 * multipart form with an optional PNG icon plus the nickname, or posts the name with cid as frid.
 * Avatar selection runs from the dialog to an album pick (request 1) or a camera capture (request
 * 2, after permission request 100), then to a uCrop square of at most 200×200, and finally to
 * onActivityResult, which rounds the crop, shows it on avatarButton and sets avatarSet. Both
 * uploads post an "eb_load_user_info" EventBus message and finish the activity on success.
 */
package com.bridatro.guarda.ui.UserCenter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.util.ApiRequest;
import com.bridatro.guarda.util.HttpClient;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsHelper;
import unnamed.BitmapUtils;
import com.bumptech.glide.Glide;
import unnamed.LoadingDialog;
import unnamed.PermissionChecker;
import unnamed.RequestCallback;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

/**
 * 用户中心->昵称
 */

public class NickNameActivity extends BaseActivity {

    // 拍照裁剪更换头像
    public Uri takePhotoUri, cropUri;
    /**
     * Fixed-name files under the app's pictures directory in "temp", so each new capture or crop
     * reuses the same path and overwrites the previous image.
     */
    public File takePhotoFile, cropFile;
    public String takePhotoName = "photo_temp.jpg";
    public String cropPhotoName = "photo_temp_crop.jpg";

    public ImageButton avatarButton;
    public EditText nickNameEdit;
    public Button saveButton;
    /**
     * Becomes true only after a crop was decoded and shown on avatarButton. The save button uses
     * it to decide whether an icon part is sent.
     */
    public boolean avatarSet = false;
    /**
     * Requested all together with code 100 when any one is missing. Only the first result, CAMERA,
     * is checked in onRequestPermissionsResult.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET
    };

    /**
     * True when the cid extra is "-1". It enables avatar picking and makes save use the multipart
     * form instead of updateNickName.
     */
    public boolean isCidDefault = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        // A non-null state means the activity was recreated and its fields were reset.
        // takePhotoUri is rebuilt from the same fixed path so that a camera result arriving
        // afterwards can still be cropped. If the file is absent, takePhotoUri stays null and the
        // camera case shows a failure toast.
        if (savedInstanceState != null) {
            /**
             * 检查该目录下是否有temp文件夹
             * 没有,新建下面目录
             */
            takePhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + takePhotoName);
            if (!takePhotoFile.getParentFile().exists()) {
                takePhotoFile.getParentFile().mkdirs();
            }
            //经历了回收再恢复之后，再次需要判断文件是否存在
            if (takePhotoFile.exists()) {
                // Uses the same URI rule as takePhoto, so the rebuilt URI matches the one that was
                // handed to the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0开启共享文件权限，必须单独处理。
                    takePhotoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", takePhotoFile);
                } else {
                    takePhotoUri = Uri.fromFile(takePhotoFile);
                }
                Log.e("imageUri_take: ", "恢复imageUri_take");
            } else {
                Log.e("imageUri_take: ", "file_take不存在");
            }
        }

        ImageButton backButton = findViewById(R.id.imageButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatarButton = findViewById(R.id.settings_avatar);

        // Precondition: the intent must carry extras with a cid. A missing bundle or cid throws
        // here.
        Bundle bundle = getIntent().getExtras();
        final String cid = bundle.getString("cid");
        isCidDefault = cid.equals("-1");

        final String iconUrl = bundle.getString("iconUrl");
        final String nickName = bundle.getString("nickName");

        //set监听器
        if (isCidDefault) {
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAvatarPickDialog();
                }
            });
        }

        Context context = getApplicationContext();
        // Must run before the save button can be used, because nickNameEdit is only looked up
        // inside bindUserInfo.
        bindUserInfo(iconUrl, nickName);

        saveButton = findViewById(R.id.buttonDone);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEventObject(NickNameActivity.this,
                        "ad_nick_name",
                        AnalyticsHelper.buildParams("ad_nick_name")
                );
                // The text is sent exactly as typed, including an empty string.
                String newNickName = nickNameEdit.getText().toString();

                try {
                    if (isCidDefault) {//default=-1时，post form进行修改（含有昵称、头像修改）
                        List<HttpClient.FormPart> parts = new ArrayList<>();
                        if (avatarSet) {
                            // The icon is read back from what avatarButton currently draws, which
                            // is the rounded bitmap set after cropping, and is re-encoded as PNG.
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(avatarButton.getDrawable());
                            String fileName = "icon.png";
                            String mimeType = "image/png";

                            byte[] pixels = new BitmapUtils().compressToBytes(bitmap,
                                    Bitmap.CompressFormat.PNG);

                            HttpClient.FormPart fp = new HttpClient.FormPart(mimeType, "icon", fileName, pixels);
                            parts.add(fp);
                        }
                        // The nickname part is always added, after any icon part, with an empty
                        // filename and UTF-8 bytes; for example, two CJK characters become 6
                        // bytes.
                        HttpClient.FormPart nicknameFp = new HttpClient.FormPart("text/plain", "nickname", "", newNickName.getBytes("utf-8"));
                        parts.add(nicknameFp);

                        uploadAvatarForm(context, newNickName, parts);
                    } else {//修改昵称
                        updateNickName(cid, newNickName);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If the camera grant is refused, nothing happens and the user has to pick the option
        // again.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // 无头像且无昵称 -> bindUserInfo(NULL, "") => 无头像无默认昵称
    // 有头像有昵称 -> bindUserInfo(ok, ok) => 有头像 + username
    // 有头像无昵称 -> bindUserInfo(ok, "") => 有头像 + "昵称"
    // 无头像有昵称 -> bindUserInfo(NULL, ok) => 无头像 + username
    public final void bindUserInfo(String avatarUrl, String nickName) {

        // A null or empty URL shows the default drawable. Otherwise Glide loads the image into the
        // button asynchronously.
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarButton.setImageResource(R.drawable.mine_head_default);
        } else {
            Glide.with(this)
                    .load(avatarUrl)
                    .into(avatarButton);
        }

        nickNameEdit = findViewById(R.id.editText2);
        // An empty nickname leaves the EditText with whatever the layout gives it.
        if (!TextUtils.isEmpty(nickName)) {
            nickNameEdit.setText(nickName);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the prepared parts with an empty params map. The loading dialog stays up until one of
     * the callbacks dismisses it. On failure the activity stays open with a toast, so the user can
     * retry.
     */
    public final void uploadAvatarForm(
            Context context,
            final String nickName,
            List<HttpClient.FormPart> parts
    ) throws UnsupportedEncodingException {

        Map<String, String> params = new HashMap<>();
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                // Notifies other screens to reload user info before closing; updateNickName does
                // the same on success.
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                NickNameActivity.this.finish();
            }

            @Override
            public void onFailure(int err, String cause, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Log.e("postFormDataAvatar:", data);
                Toast.makeText(NickNameActivity.this, cause, Toast.LENGTH_SHORT).show();
            }
        };
        ApiRequest.uploadAvatar(context, params, parts, callback);
    }

    public final void updateNickName(String frid, final String name) {
        // Posts frid (the cid extra) and name as a form to the nickname endpoint, with the same
        // loading dialog and callback handling as uploadAvatarForm.
        loadingDialog = LoadingDialog.show(this, getString(R.string.loading));
        Map<String, String> params = new HashMap<>();
        params.put("frid", frid);
        params.put("name", name);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismiss(loadingDialog);
                EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
                NickNameActivity.this.finish();
            }

            @Override
            public void onFailure(int err, String cause, String data) {
                LoadingDialog.dismiss(loadingDialog);
                Toast.makeText(NickNameActivity.this, cause, Toast.LENGTH_SHORT).show();
            }
        };
        ApiRequest.postForm(this, "https://service.example/api/v2/center/nickname", params, callback);
    }

    //选择头像对话框
    public final void showAvatarPickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 标题
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_image);
        // The item order, album then camera, gives the indexes 0 and 1 checked in the listener.
        final String[] items = new String[]{getString(R.string.from_album), getString(R.string.from_camera)};
        //设置是否可以取消
        builder.setCancelable(true);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //选择相册
                if (which == 0) {
                    // Picks from external images; the chosen content URI comes back in
                    // onActivityResult under request 1.
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    //意思相翻遍个相册下所有图片文件
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                    dialog.dismiss();
                }
                //选择相机
                if (which == 1) {
                    // If any permission is missing, all of them are requested and the flow
                    // continues in onRequestPermissionsResult; otherwise the camera starts at
                    // once.
                    PermissionChecker checker = new PermissionChecker(NickNameActivity.this);
                    //如果权限通不过
                    if (checker.lacksPermissions(permissions)) {
                        //请求权限
                        ActivityCompat.requestPermissions(NickNameActivity.this, permissions, 100);
                    } else {
                        //开始拍照

                        takePhoto();
                    }
                    dialog.dismiss();
                }
            }

        };
        builder.setItems(items, listener);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 裁剪图片
     */
    public final void startCrop(Uri uri, int x, int y) {
        // The crop output goes to a fixed temp file. cropUri is kept in a field because the crop
        // result in onActivityResult reads the image from it rather than from the returned intent.
        UCrop.Options options = new UCrop.Options();
        //保存路径赋值
        cropFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + cropPhotoName);
        if (!cropFile.getParentFile().exists()) {
            cropFile.getParentFile().mkdirs();
        }
        //设置路径
        cropUri = Uri.fromFile(cropFile);
        UCrop uCrop = UCrop.of(uri, cropUri);//导入原图和目标路径
        //设置宽图比例
        uCrop.withAspectRatio(1f, 1f);
        //设置最大裁剪宽高
        uCrop.withMaxResultSize(x, y);
        options.setAllowedGestures(3, 0, 3);
        options.setToolbarTitle(getString(R.string.edit_photo));//设置标题
        options.setCompressionQuality(2);// 设置图片压缩率
        options.setMaxScaleMultiplier(10);//设置最大缩放比例
        options.j(false);
        options.c(true);//准心显示  否则隐藏
        options.i(false);// 填充为白色

        options.setToolbarColor(Color.parseColor("#ffffff")); //标题头部的背景颜色
        options.setDimmedLayerColor(Color.parseColor("#AA000000")); //弹框之外的界面的颜色
        options.setToolbarWidgetColor(Color.parseColor("#000000"));  //标题文字的颜色
        options.k(Color.parseColor("#000000")); //标题左右关闭等按钮的颜色
        options.setActiveWidgetColor(Color.parseColor("#ffffff")); //标题下方两个tab的字体颜色被选中的
        options.d(Color.parseColor("#ffffff")); //标题下方两个tab的字体颜色未选择的

        uCrop.withOptions(options);
        // The result returns to onActivityResult under UCrop.REQUEST_CROP.
        uCrop.start(this);//裁剪中...
    }


    public final void takePhoto() {
        // The camera writes the full image to the EXTRA_OUTPUT URI instead of returning it in the
        // result intent, so the camera case reads takePhotoUri from the field.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        /**
         * 检查该目录下是否有temp文件夹
         * 没有,新建下面目录
         */
        takePhotoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "/temp/" + takePhotoName);
        if (!takePhotoFile.getParentFile().exists()) {
            takePhotoFile.getParentFile().mkdirs();
        }


        // From Android 7.0, file URIs cannot be shared with other apps, so a FileProvider content
        // URI with authority "<package>.fileprovider" is used. Older versions accept a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//Android7.0开启共享文件权限，必须单独处理。
            takePhotoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", takePhotoFile);
        } else {
            takePhotoUri = Uri.fromFile(takePhotoFile);
        }

        Log.e("NickNameActivity", "takePhoto3: " + takePhotoUri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, takePhotoUri);
        //临时访问和写入
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns null when the stream cannot be opened or decoding fails; try-with-resources closes
     * the stream in either case.
     */
    public final Bitmap loadBitmapFromUri(Uri inputUri) {
        Bitmap photo = null;
        try (InputStream in = getContentResolver().openInputStream(inputUri)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return photo;
    }

    public final void showCropError(Throwable cropError) {
        // Shows the throwable's message, or a generic error text when none was supplied.
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
        }
    }

    public final void deleteTempImages() {
        if (cropFile != null && cropFile.exists()) {
            Log.e("NickNameActivity", "删除截图");
        }
        if (takePhotoFile != null && takePhotoFile.exists()) {
            Log.e("NickNameActivity", "删除相机拍照照片");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 1) {
            finish();
        }
        switch (requestCode) {
            case 96:
                if (resultCode == RESULT_OK) {
                    final Throwable cropError = UCrop.getError(data);
                    showCropError(cropError);
                }
                deleteTempImages();
                break;
            // Camera result: on OK, crop from takePhotoUri. Any other result, including a user
            // cancel, shows the failure toast with an "err" suffix.
            case 2:
                //chufa相机
                if (resultCode == RESULT_OK) {
                    //判断获sh取是否成功
                    if (takePhotoUri != null) {
                        Log.e("NickNameActivity", "onActivityResult: " + takePhotoUri.toString());
                        startCrop(takePhotoUri, 200, 200);
                    } else {
                        Log.e("NickNameActivity", "onActivityResult: imageUri_take为null");
                        Toast.makeText(getBaseContext(), getString(R.string.toast_get_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("NickNameActivity", "onActivityResult:resultCode不是ok=" + resultCode);
                    Toast.makeText(getBaseContext(), getString(R.string.toast_get_failure) + "err", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                //选择相册
                if (resultCode == RESULT_OK) {
                    // The data carries the picked image's content URI. A cancelled pick is ignored
                    // silently.
                    startCrop(data.getData(), 200, 200);
                }
                break;
            case UCrop.REQUEST_CROP://裁剪
                if (resultCode == RESULT_OK) {
                    //这里是URI
                    try {
                        if (cropUri != null) {
                            // Resetting first means any failure below leaves avatarSet false, so
                            // save omits the icon. A null decode makes getWidth throw into the
                            // catch.
                            avatarSet = false;
                            Bitmap photo = loadBitmapFromUri(cropUri);
                            int w = photo.getWidth(), h = photo.getHeight();

                            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(this.getResources(), photo);
                            Paint paint = d.getPaint();
                            paint.setAntiAlias(true);
                            // A radius at least as large as either side, e.g. 200 for a 200×200
                            // crop, is limited by round-rect drawing to half of each side, so a
                            // square crop shows as a circle.
                            int radius = Math.max(w, h);
                            d.setCornerRadius(radius);

                            // Renders the rounded drawable into a bitmap so the round shape is in
                            // the pixels that the save button later reads back.
                            Bitmap bitmap = BitmapUtils.drawableToBitmap(d);
                            bitmap = BitmapUtils.processBitmap(bitmap, 45);

                            // set src
                            avatarButton.setImageBitmap(bitmap);

                            avatarSet = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    deleteTempImages();
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    showCropError(UCrop.getError(data));
                }
                break;
            default:
                break;
        }
    }

}
