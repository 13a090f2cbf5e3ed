/*
 * Lists menu entries, each shown as an optional icon and a label. onBindViewHolder loads the icon
 * from item.b with Glide, sets the label from item.c and applies an optional text color. It also
 * records the position in the holder, which the click handler passes to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

public class WebRightMenuAdapter extends RecyclerView.Adapter<WebRightMenuAdapter.MenuViewHolder> {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView label;
        /**
         * Set on each bind; the click handler reports this value rather than asking the adapter.
         */
        public int position;

        public MenuViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.image);
            label = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set.
            if (listener != null) {
                listener.onMenuItemClick(this.position);
            }
        }
    }

    public LayoutInflater inflater;
    public List<zt1> items;
    public WebRightMenuAdapter.OnMenuItemClickListener listener;
    public String textColor;

    public WebRightMenuAdapter(Context context, List<zt1> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {

        zt1 item = items.get(position);
        // When this field is empty the icon is hidden; otherwise it is made visible again. This
        // matters because holders are reused after showing another item.
        if (TextUtils.isEmpty(item.b)) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            // Glide is started with the context returned by MyApplication.h(), not with the item
            // view's context.
            Glide.with(MyApplication.h()).load(item.b).fitCenter().into(holder.icon);
        }
        holder.label.setText(item.c);

        // Color.parseColor accepts values such as "#FF0000". A string it cannot parse throws,
        // which is logged, and the label keeps its current color.
        if (!TextUtils.isEmpty(textColor)) {
            try {
                holder.label.setTextColor(Color.parseColor(textColor));
            } catch (Throwable e) {
                Log.error(e);
            }
        }

        holder.position = position;
    }

    @Override
    public long getItemId(int position) {
        // Each item's position is used as its id.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.app_web_rightmenu_pw_item, parent, false);
        return new MenuViewHolder(itemView);
    }

    /**
     * The new color is applied only as rows are bound again; this method does not refresh the
     * list.
     */
    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }
}
