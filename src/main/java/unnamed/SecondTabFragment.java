/*
 * Inflates the SOS tab layout and wires its two buttons, sos_siren and sos_flashlight, to start
 * JingdiActivity and ShoudianActivity. The fragment keeps no state of its own. Each tap builds a
 * fresh explicit Intent from the host activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridatro.guarda.R;
import com.bridatro.guarda.ui.SOS.JingdiActivity;
import com.bridatro.guarda.ui.SOS.ShoudianActivity;

/**
 * The SOS tab: the siren and the flashlight.
 */
public class SecondTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_second_tab, container, false);
        view.findViewById(R.id.sos_siren).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), JingdiActivity.class));
            }
        });
        view.findViewById(R.id.sos_flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ShoudianActivity.class));
            }
        });
        // The view is returned with both listeners already set, so they are set again whenever the
        // view is recreated.
        return view;
    }
}
