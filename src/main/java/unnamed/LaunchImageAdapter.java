/*
 * Binds each LaunchImage to one page by setting its drawable resource on launch_image. The page
 * layout comes from the caller, so any layout containing that view works.
 */
package unnamed;

import android.content.Context;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.LaunchImage;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Launch guide pages (ViewPager2): each page shows its image and the start_show_time view.
 */
public class LaunchImageAdapter extends BaseQuickAdapter<LaunchImage, BaseViewHolder> {

    public LaunchImageAdapter(Context context, int layoutResId, List<LaunchImage> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, LaunchImage item) {
        holder.setImageResource(R.id.launch_image, item.imageRes);
    }
}
