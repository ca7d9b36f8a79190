package unnamed;

import android.content.Context;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.LaunchImage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Launch guide pages (ViewPager2): each page shows its image, a title and the start_show_time view.
 */
public class LaunchImageAdapter extends BaseQuickAdapter<LaunchImage, BaseViewHolder> {
    public Context context;

    public LaunchImageAdapter(Context context, int layoutResId, List<LaunchImage> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, LaunchImage item) {
        holder.setImageResource(R.id.launch_image, item.imageRes);
        holder.setText(R.id.launch_page_title, context.getString(R.string.launch_page_title, item.index + 1));
    }
}
