/*
 * A Dialog built from dialog_confirm whose title, message and two buttons are set after
 * construction. Each button's click first calls its listener with this dialog and then dismisses
 * it. The setters find their views with findViewById, which works only because the constructor has
 * already set the content view.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.guarda.R;

/**
 * A title, a message, and cancel and ok buttons with their listeners; either button closes it.
 */
public class ConfirmDialog extends Dialog {

    public interface CancelListener {
        void onCancel(ConfirmDialog dialog);
    }

    public interface OkListener {
        void onOk(ConfirmDialog dialog);
    }

    public ConfirmDialog(Context context) {
        super(context);
        // Set in the constructor rather than onCreate, so the setters below find their views right
        // after new.
        setContentView(R.layout.dialog_confirm);
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.confirm_title)).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
    }

    public void setCancelButton(String text, final CancelListener listener) {
        Button button = findViewById(R.id.confirm_cancel);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, so it still sees the dialog open. It must not
                // be null, since it is called without a check.
                listener.onCancel(ConfirmDialog.this);
                dismiss();
            }
        });
    }

    /**
     * Calling this again replaces the earlier click listener, so only the last listener set is
     * called.
     */
    public void setOkButton(String text, final OkListener listener) {
        Button button = findViewById(R.id.confirm_ok);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOk(ConfirmDialog.this);
                dismiss();
            }
        });
    }
}
