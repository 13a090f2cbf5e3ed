/*
 * Binds a list of frequently contacted entries to rows showing a head picture, a name, a contact
 * count and a description that can be expanded or collapsed. Rows are recycled: the first bind
 * inflates a layout and keeps its views in a ViewHolder stored as the view's tag, and later binds
 * reuse them. Every bind attaches fresh click listeners that capture the row's current position,
 * so taps always act on the entry now shown. setContacts swaps in a new list and asks the list to
 * rebind.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.TopContactData;
import com.ralreno.oncon.widget.HeadImageView;

import java.util.ArrayList;

public class TopContactAdapter extends BaseAdapter {

    /**
     * Used as maxLines when a description is expanded, so no line limit applies.
     */
    public static final int UNLIMITED_LINES = Integer.MAX_VALUE;
    /**
     * Height in lines of a collapsed description.
     */
    public static final int COLLAPSED_LINES = 2;
    public Context context;
    public ArrayList<TopContactData> contacts;
    public ContactManager contactManager;
    public CallHelper callHelper;

    /**
     * The click handlers cast context to BaseActivity to show toasts, so it must be a BaseActivity
     * or those taps throw ClassCastException.
     */
    public TopContactAdapter(Context context, ArrayList<TopContactData> contacts) {
        super();
        this.context = context;
        this.contacts = contacts;
        this.contactManager = ContactManager.getInstance(context);
        this.callHelper = new CallHelper(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only inflate when there is no recycled view. Storing the holder as the tag lets later
        // binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.top_contact_list_item, null);
            holder = new ViewHolder();

            holder.setHeadImage(convertView.findViewById(R.id.top_headpic));
            holder.setPhoneButton(convertView.findViewById(R.id.top_func_phone));
            holder.setMessageButton(convertView.findViewById(R.id.top_func_message));
            holder.setNameView(convertView.findViewById(R.id.top_name));
            holder.setTimesView(convertView.findViewById(R.id.top_hotnum));
            holder.setDescView(convertView.findViewById(R.id.top_desc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.getHeadImage().setMobile(contacts.get(position).contact_mobile);
        // An empty contact name falls back to a lookup by mobile number.
        if (!TextUtils.isEmpty(contacts.get(position).contact_name)) {
            holder.getNameView().setText(contacts.get(position).contact_name);
        } else {
            holder.getNameView().setText(contactManager.getNameByMobile(contacts.get(position).contact_mobile));
        }
        holder.getTimesView().setText(contacts.get(position).communication_times);
        String contact_desc = contacts.get(position).contact_desc;
        if (!TextUtils.isEmpty(contact_desc)) {
            // Each "|||" becomes a line break, so "a|||b" shows on two lines. The pipes are
            // escaped because replaceAll takes a regular expression, in which | means alternation.
            if (contact_desc.contains("|||")) {
                System.out.println("before:-----" + contact_desc);
                contact_desc = contact_desc.replaceAll("\\|\\|\\|", "\r\n");
                System.out.println("after:-----" + contact_desc);
                holder.getDescView().setText(contact_desc);
            } else {
                holder.getDescView().setText(contact_desc);
            }
        } else {
            holder.getDescView().setText(R.string.top_contact_no_info);
        }
        // Every bind resets the row to collapsed and clears isExpand, so a recycled view never
        // keeps another entry's expanded height and the flag matches what is shown.
        holder.getDescView().setMaxLines(COLLAPSED_LINES);
        holder.getDescView().requestLayout();
        contacts.get(position).isExpand = false;
        holder.getHeadImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatLauncher.launch(context, contacts.get(position).contact_mobile);
            }
        });
        // A final copy lets the anonymous listener below use the holder.
        final ViewHolder holderRef = holder;
        // Tapping the description toggles between collapsed and full height
        holder.getDescView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's isExpand flag picks the direction. A collapsed entry switches to
                // UNLIMITED_LINES and sets the flag; an expanded one goes back to COLLAPSED_LINES
                // and clears it.
                if (contacts.get(position).isExpand) {
                    holderRef.getDescView().setMaxLines(COLLAPSED_LINES);
                    holderRef.getDescView().requestLayout();
                    contacts.get(position).isExpand = false;
                } else {
                    holderRef.getDescView().setMaxLines(UNLIMITED_LINES);
                    holderRef.getDescView().requestLayout();
                    contacts.get(position).isExpand = true;
                }
            }
        });
        holder.getPhoneButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no usable number, the button only shows a toast.
                if (PhoneUtils.isEmptyNumber(contacts.get(position).contact_mobile))
                    ((BaseActivity) context).toastToMessage(R.string.detail_no_phone_number);
                else {
                    // Permission is checked on every tap. If it is granted, CallHelper places the
                    // call using the looked-up name. Otherwise the system dialer opens with a
                    // "tel:" URI, and if that fails to start, a toast appears instead.
                    String permission = new DialPermissionChecker(context, UserSession.getInstance().getUserId()).checkPermission(contacts.get(position).contact_mobile);
                    if (DialPermissionChecker.GRANTED.equals(permission)) {
                        callHelper.call(contactManager.getNameByMobile(contacts.get(position).contact_mobile), contacts.get(position).contact_mobile);
                    } else {
                        try {
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_DIAL);
                            it.setData(Uri.parse("tel:" + contacts.get(position).contact_mobile));
                            context.startActivity(it);
                        } catch (Exception e) {
                            ((BaseActivity) context).toastToMessage(R.string.no_right_tel);
                        }
                    }
                }
            }
        });
        holder.getMessageButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Has the same empty-number guard as the phone button. Messaging is launched with
                // the number and an empty string.
                if (PhoneUtils.isEmptyNumber(contacts.get(position).contact_mobile)) {
                    ((BaseActivity) context).toastToMessage(R.string.detail_no_phone_number);
                } else {
                    SmsLauncher.launch(context, contacts.get(position).contact_mobile, "");
                }
            }
        });
        return convertView;
    }

    /**
     * Keeps a row's views so a recycled row is not searched again. Each setter stores its argument
     * and also returns it.
     */
    public static class ViewHolder {
        public HeadImageView headImage;
        public ImageView phoneButton;
        public ImageView messageButton;
        public TextView nameView;
        public TextView timesView;
        public TextView descView;

        public HeadImageView getHeadImage() {
            return headImage;
        }

        public ImageView getPhoneButton() {
            return phoneButton;
        }

        public ImageView getMessageButton() {
            return messageButton;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getTimesView() {
            return timesView;
        }

        public TextView getDescView() {
            return descView;
        }

        public HeadImageView setHeadImage(HeadImageView headImage) {
            this.headImage = headImage;
            return headImage;
        }

        public ImageView setMessageButton(ImageView messageButton) {
            this.messageButton = messageButton;
            return messageButton;
        }

        public TextView setDescView(TextView descView) {
            this.descView = descView;
            return descView;
        }

        public ImageView setPhoneButton(ImageView phoneButton) {
            this.phoneButton = phoneButton;
            return phoneButton;
        }

        public TextView setTimesView(TextView timesView) {
            this.timesView = timesView;
            return timesView;
        }

        public TextView setNameView(TextView nameView) {
            this.nameView = nameView;
            return nameView;
        }
    }

    /**
     * Keeps the given list itself, not a copy, and then triggers a rebind. The list must not be
     * null, because getCount calls size() on it.
     */
    public void setContacts(ArrayList<TopContactData> list) {
        contacts = list;
        this.notifyDataSetChanged();
    }

}
