/*
 * Dialog for one phone-search result. setLookForResult and setOnTraceActionListener must both be
 * called before it is shown: onCreate reads the result at once, and the action button calls the
 * listener without a null check. The friend flag picks both the state text and the button label.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResTraceLookFor;

/**
 * The result of a search by phone: name (or phone), address and whether it is a friend, with one
 * action button (trace a friend, otherwise add).
 */
public class TraceOptionDialog extends Dialog {

    public interface OnTraceActionListener {
        void onTraceAction();
    }

    public OnTraceActionListener listener;
    public ResTraceLookFor lookForResult;

    public TraceOptionDialog(Context context) {
        super(context);
    }

    public void setOnTraceActionListener(OnTraceActionListener listener) {
        this.listener = listener;
    }

    public void setLookForResult(ResTraceLookFor lookForResult) {
        this.lookForResult = lookForResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_trace_option);
        // Falls back to the phone when the nickname is empty; e.g. nickname "" with phone
        // 13900000001 shows 13900000001.
        String name = TextUtils.isEmpty(lookForResult.getNickname()) ? lookForResult.getPhone() : lookForResult.getNickname();
        ((TextView) findViewById(R.id.trace_name)).setText(name);
        TextView addressTv = findViewById(R.id.trace_address);
        addressTv.setText(lookForResult.getAddress());
        // GONE rather than INVISIBLE, so an empty address takes no space in the layout.
        addressTv.setVisibility(TextUtils.isEmpty(lookForResult.getAddress()) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.trace_state)).setText(lookForResult.isIs_friend() ? R.string.trace_is_friend : R.string.trace_not_friend);
        Button action = findViewById(R.id.trace_action);
        action.setText(lookForResult.isIs_friend() ? R.string.trace_action_trace : R.string.trace_action_add);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so anything the listener opens
                // appears over a closing dialog.
                dismiss();
                listener.onTraceAction();
            }
        });
    }
}
