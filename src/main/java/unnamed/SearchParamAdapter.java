/*
 * Supplies the filter chips shown under the home search. Each item is a parameter key, and bind
 * turns it into a label built from a string resource plus details taken from the shared params
 * map. Tapping a chip reports that key to the listener. A chip is shown as selected whenever
 * params contains its key.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import java.util.HashMap;
import java.util.List;

/**
 * 主页搜索，筛选参数adapter
 */
public class SearchParamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnParamClickListener {
        void onParamClick(String key);
    }

    public Context context;
    public List<String> items;
    public HashMap<String, Object> params;
    public SearchParamAdapter.OnParamClickListener listener;

    public SearchParamAdapter(Context context, List<String> items, HashMap<String, Object> params, SearchParamAdapter.OnParamClickListener listener) {
        this.context = context;
        this.items = items;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null item list is treated as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ParamViewHolder holder = (ParamViewHolder) viewHolder;
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_search_main_param_item, parent, false);
        return new ParamViewHolder(view);
    }

    public class ParamViewHolder extends RecyclerView.ViewHolder {

        public String key;
        public TextView textView;

        /**
         * The click handler reads key when the click happens, so after the holder is reused it
         * reports the key stored by the most recent bind.
         */
        public ParamViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.param_item);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up on each click, so a listener that is replaced
                    // later still receives taps.
                    if (SearchParamAdapter.this.listener != null) {
                        listener.onParamClick(key);
                    }
                }
            });
        }

        /**
         * The three list-valued keys append the list size to their label, so a list of 3 senders
         * shows the sender label followed by "(3)". An empty list, or a value that is not a List,
         * leaves the plain label.
         */
        public void bind(String key) {
            this.key = key;
            if ("Search_Param_Key_SendPerson".equals(key)) {
                textView.setText(R.string.app_search_main_param_sendperson);
                if (params.get(key) instanceof List
                        && ((List) params.get(key)).size() > 0) {
                    textView.append("(" + ((List) params.get(key)).size() + ")");
                }
            } else if ("Search_Param_Key_Thread".equals(key)) {
                textView.setText(R.string.app_search_main_param_thread);
                if (params.get(key) instanceof List
                        && ((List) params.get(key)).size() > 0) {
                    textView.append("(" + ((List) params.get(key)).size() + ")");
                }
            } else if ("Search_Param_Key_Time".equals(key)) {
                // When a String is stored for the time key, it replaces the label entirely, shown
                // in parentheses.
                if (params.get(key) instanceof String) {
                    textView.setText("(" + (String) params.get(key) + ")");
                } else {
                    textView.setText(R.string.app_search_main_param_time);
                }
            } else if ("Search_Param_Key_GroupMember".equals(key)) {
                textView.setText(R.string.app_search_main_param_groupmember);
                if (params.get(key) instanceof List
                        && ((List) params.get(key)).size() > 0) {
                    textView.append("(" + ((List) params.get(key)).size() + ")");
                }
            }

            // Selection depends only on whether the key is present, so a key mapped to an empty
            // list still shows as selected.
            textView.setSelected(params != null && params.containsKey(key));
        }
    }
}
