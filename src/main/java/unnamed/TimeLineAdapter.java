/*
 * RecyclerView adapter that shows the first count entries of a shared list of location timeline
 * records. Each entry shows its time formatted "yyyy-MM-dd HH:mm" and its address. The list is
 * held by reference, so the caller fills it and then sets count. getItemCount reports count, not
 * the list size.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridatro.guarda.R;
import com.bridatro.guarda.model.response.ResLocationTimeLine;

import java.util.List;

/**
 * The location timeline: the time and address of each stored position. Shows count entries of the
 * list.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.Holder> {
    public final List<ResLocationTimeLine> timeLines;
    /**
     * Starts at 0, so nothing shows until setCount is called. It must not exceed timeLines.size(),
     * or binding the last position throws IndexOutOfBoundsException.
     */
    public int count;

    public TimeLineAdapter(List<ResLocationTimeLine> timeLines) {
        this.timeLines = timeLines;
    }

    /**
     * Only stores the value; the change shows after the adapter is notified, which this setter
     * does not do.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ResLocationTimeLine item = timeLines.get(position);
        holder.time.setText(DateUtils.format(item.getTime(), "yyyy-MM-dd HH:mm"));
        holder.address.setText(item.getAddress());
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView time;
        public final TextView address;

        public Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_time);
            address = view.findViewById(R.id.tv_address);
        }
    }
}
