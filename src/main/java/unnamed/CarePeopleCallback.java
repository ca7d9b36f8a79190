/*
 * Handles the server reply to the care-people request that the fragment's loadCarePeople starts.
 * On both paths it first dismisses the shared loading dialog and stops the swipe spinner. On
 * success it appends the parsed people to the fragment's allPeople, saves the non-user entries to
 * the local SQLite store and redraws the list. It then collects each person's coordinates as
 * "lng,lat" strings and sends them for reverse geocoding. RegeocodeCallback handles that reply
 * through this object's fragment and context fields.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bridatro.guarda.R;
import com.bridatro.guarda.base.BaseActivity;
import com.bridatro.guarda.model.FriendsListManager;
import com.bridatro.guarda.model.response.ResMyCarePeople;
import com.bridatro.guarda.util.ApiRequest;
import com.bridatro.guarda.util.GeocodeUtil;

import java.util.ArrayList;
import java.util.List;

public class CarePeopleCallback extends ApiRequest.ResultCallback{

	/**
	 * RegeocodeCallback reads this field to reach allPeople and refreshAdapter once geocoding
	 * returns.
	 */
	public final CarePeopleFragment fragment;
	public final Context context;

	public CarePeopleCallback(CarePeopleFragment fragment, Context context) {
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onResult(int errcode, String errmsg, String response) {
        try {
            // This runs before the errcode check, so neither the dialog nor the spinner stays on
            // screen after an error.
            LoadingDialog.dismiss(BaseActivity.loadingDialog);
            fragment.refreshLayout.setRefreshing(false);

            if (errcode != 0) {
                Log.e("getMyCarePeople:", errmsg);
                // The toast shows the response body; errmsg goes only to the log.
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            } else {
                List<ResMyCarePeople> list = JSON.parseArray(response, ResMyCarePeople.class);
                FriendsListManager.getInstance().addAll(list);

                // loadCarePeople already cleared allPeople and put the user's own row at index 0,
                // so the server entries are appended after it. A null parse adds nothing here.
                if(list != null) fragment.allPeople.addAll(list);

                //添加后触发刷新
                if (fragment.allPeople.size() > 0) {
                    List<String> points = new ArrayList<>();
                    for (ResMyCarePeople p : fragment.allPeople) {
                        //成员位置
                        if (p.getLat() > 0 && p.getLng() > 0) {
                            // Only people with both coordinates above zero are queued, longitude
                            // first. For example, lat 31.2 and lng 121.5 become "121.5,31.2". The
                            // points keep allPeople order, and RegeocodeCallback depends on that
                            // order.
                            points.add(p.getLng() + "," + p.getLat());
                        }

                        //更新数据库
                        try {
                            // The user's own row is skipped. Each save has its own try, so one
                            // failing row does not stop the loop.
                            if (!p.getIsUser()) {
                                SqliteUtil.getInstance(context)
                                        .saveCarePeople(p.getCid(), p.getNickname(), p.getPhone());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("SQLiteUtil: ", e.getMessage());
                        }
                    }
                    // The list is redrawn right away with names only; addresses arrive later
                    // through the geocoding callback.
                    fragment.refreshAdapter(context);

                    //请求后台服务器，得到成员地址
                    if (points.size() > 0) {
                        GeocodeUtil.regeocode(context, points, new RegeocodeCallback(this));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception above, a parse failure included, ends in this generic toast.
            Toast.makeText(context, fragment.getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
        }

	}
}
