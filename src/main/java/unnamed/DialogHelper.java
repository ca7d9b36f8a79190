package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain list dialog: tapping an item closes it and reports the item's position.
 */
public class DialogHelper {

    public interface ChoiceListener {
        void onChoice(int which);
    }

    /** cancelText: a cancel button when not null; onCancel: told when the dialog is cancelled. */
    public static AlertDialog show(Activity activity, String title, String[] items, String cancelText,
                                   final ChoiceListener listener, DialogInterface.OnCancelListener onCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onChoice(which);
                    }
                });
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, null);
        }
        if (onCancel != null) {
            builder.setOnCancelListener(onCancel);
        }
        return builder.show();
    }
}
