/*
 * The rows of an app's comments: who wrote it (or that it is anonymous), when, its stars and its
 * text. It reads the list it was given, so the owner changes that list and notifies.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.CommentData;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private final Context context;
    private final List<CommentData> comments;

    public CommentAdapter(Context context, List<CommentData> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false);
        }
        CommentData comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.comment_user)).setText("1".equals(comment.isanonymous)
                ? context.getString(R.string.comment_anonymous) : comment.mobile);
        ((TextView) convertView.findViewById(R.id.comment_date)).setText(comment.create_date);
        ((RatingBar) convertView.findViewById(R.id.comment_grade)).setRating(Float.parseFloat(comment.grade));
        ((TextView) convertView.findViewById(R.id.comment_content)).setText(comment.content);
        return convertView;
    }
}
