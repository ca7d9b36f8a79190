/*
 * Shows a modal dialog with a message that the user cannot cancel. show returns the Dialog, and
 * the caller keeps it and later hands it to dismiss.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bridatro.guarda.R;

/**
 * A small modal dialog with a spinner and a message.
 */
public class LoadingDialog {

    public static Dialog show(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_loading);
        ((TextView) dialog.findViewById(R.id.loading_message)).setText(message);
        // Back and outside taps cannot close it, so only dismiss ends it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
