/*
 * Lets the user pick a map type from three views and reports its index to listener: 0 standard, 1
 * satellite, 2 night. Click handlers are wired in onCreate, so the listener only needs to be set
 * before the first tap.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bridatro.guarda.R;

/**
 * Map type choice: standard, satellite, night → onMapTypeSelected(0..2).
 */
public class MapTypeDialog extends Dialog {

    public interface OnMapTypeListener {
        void onMapTypeSelected(int type);
    }

    public OnMapTypeListener listener;

    public MapTypeDialog(Context context) {
        super(context);
    }

    public void setOnMapTypeListener(OnMapTypeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_map_type);
        // The array order sets the number passed to onMapTypeSelected, so reordering it changes
        // what each view reports.
        int[] ids = {R.id.map_type_normal, R.id.map_type_satellite, R.id.map_type_night};
        for (int i = 0; i < ids.length; i++) {
            final int type = i;
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes before the callback runs. The listener must be set, since
                    // it is called without a check.
                    dismiss();
                    listener.onMapTypeSelected(type);
                }
            });
        }
    }
}
