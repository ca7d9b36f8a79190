package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * The torch of the first camera with a flash (CameraManager.setTorchMode). start(context, n)
 * flashes it n times a second (n <= 0: steady light) until stop(). The torch is one per device,
 * so its state is shared: release on any instance lets it go.
 */
public class FlashlightController {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static CameraManager cameraManager;
    private static String cameraId;
    private static boolean torchOn;
    private static Runnable blink;

    public void start(Context context, final int n) {
        stop();
        cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
        cameraId = findFlashCamera();
        if (cameraId == null) {
            Log.e("FlashlightController", "no camera with a flash");
            return;
        }
        setTorch(true);
        if (n > 0) {
            blink = new Runnable() {
                @Override
                public void run() {
                    setTorch(!torchOn);
                    handler.postDelayed(this, 500L / n);
                }
            };
            handler.postDelayed(blink, 500L / n);
        }
    }

    public void stop() {
        if (blink != null) {
            handler.removeCallbacks(blink);
            blink = null;
        }
        setTorch(false);
    }

    /** Stops the light; with forget, also drops the camera so the next start looks it up again. */
    public void release(boolean forget) {
        stop();
        if (forget) {
            cameraManager = null;
            cameraId = null;
        }
    }

    private static String findFlashCamera() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            Log.e("FlashlightController", e.getMessage());
        }
        return null;
    }

    private static void setTorch(boolean on) {
        if (cameraManager == null || cameraId == null) {
            return;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            torchOn = on;
        } catch (CameraAccessException | IllegalArgumentException e) {
            Log.e("FlashlightController", e.getMessage());
        }
    }
}
