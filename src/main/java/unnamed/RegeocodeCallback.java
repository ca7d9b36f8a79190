/*
 * Applies reverse-geocoding results to the fragment's people and redraws the list. It walks
 * allPeople in order, skips rows without usable coordinates, and gives the n-th kept row the n-th
 * address. That only works because CarePeopleCallback sent the points in the same order.
 */
package unnamed;

import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.model.response.ResRegeocode;
import com.bridatro.guarda.util.GeocodeUtil;

import java.util.List;

public class RegeocodeCallback extends GeocodeUtil.GeocodeCallback {

	public final CarePeopleCallback callback;

	public RegeocodeCallback(CarePeopleCallback carePeopleCallback) {
		this.callback = carePeopleCallback;
	}

	@Override
	public void onResult(int resultcode, String error, String response) {
		if(resultcode == 0){
			List<ResRegeocode> list = JSON.parseArray(response, ResRegeocode.class);
			int n = 0;
			for (int i = 0, size = callback.fragment.allPeople.size(); i < size; i++) {
				ResMyCarePeople p = callback.fragment.allPeople.get(i);

				Log.i("~~", p.getLat() +"");
				// Rows with either coordinate below 1 consume no address. For rows own(0,0),
				// A(31,121) and B(30,120), A gets address 0 and B gets address 1.
				if (p.getLat() < 1 || p.getLng() < 1) continue;

				p.setPosition(list.get(n).getFormatted_address());
				n++;
			}

			callback.fragment.refreshAdapter(callback.context);
		}else {
			Toast.makeText(callback.context, callback.fragment.getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
		}
	}
}
