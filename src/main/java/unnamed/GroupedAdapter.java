package unnamed;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds grouping on top of a StickyGridHeadersSimpleAdapter. Item positions pass through
 * unchanged; only the group table is derived here.
 */
public class GroupedAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter
{
	public StickyGridHeadersSimpleAdapter wrapped;

	public Group groups[];

	/**
	 * Rebuilds groups before forwarding the notification, so observers never read a stale group
	 * table.
	 */
	public final class ChangeObserver extends DataSetObserver
	{
		@Override
		public void onChanged()
		{
			groups = groupItems(wrapped);
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated()
		{
			groups = groupItems(wrapped);
			notifyDataSetInvalidated();
		}
	}

	public GroupedAdapter(StickyGridHeadersSimpleAdapter wrapped)
	{
		super();
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new ChangeObserver());
		groups = groupItems(wrapped);
	}

	// One group per distinct group id, in order of first appearance, with its item count
	public Group[] groupItems(StickyGridHeadersSimpleAdapter wrapped)
	{
		Map<Long, Group> groups = new HashMap<Long, Group>();
		List<Group> groupList = new ArrayList<Group>();
		// Items with the same id need not be adjacent. For ids A,B,A the result is A(first 0,
		// count 2) and B(first 1, count 1). An empty adapter gives an empty array.
		for (int i = 0; i < wrapped.getCount(); ++i)
		{
			long groupId = wrapped.getHeaderId(i);
			Group group = groups.get(groupId);
			if (group == null)
			{
				group = new Group(i);
				groupList.add(group);
			}
			group.increment();
			groups.put(groupId, group);
		}
		return groupList.toArray(new Group[groupList.size()]);
	}

	@Override
	public int getNumHeaders()
	{
		return groups.length;
	}

	@Override
	public int getCountForHeader(int groupIndex)
	{
		// groupIndex is an index into groups, not a group id. Out of range throws
		// ArrayIndexOutOfBoundsException.
		return groups[groupIndex].getCount();
	}

	@Override
	public View getHeaderView(int groupIndex, View convertView, ViewGroup parent)
	{
		// A group's header is the wrapped adapter's header view for that group's first item.
		return wrapped.getHeaderView(groups[groupIndex].getFirstPosition(), convertView, parent);
	}

	@Override
	public int getCount()
	{
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return wrapped.getItemId(position);
	}

	@Override
	public int getItemViewType(int position)
	{
		return wrapped.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount()
	{
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean hasStableIds()
	{
		return wrapped.hasStableIds();
	}

	public class Group
	{
		public int firstPosition;

		public int count;

		public Group(int firstPosition)
		{
			super();
			this.firstPosition = firstPosition;
			count = 0;
		}

		public void increment()
		{
			++count;
		}

		public int getCount()
		{
			return count;
		}

		public int getFirstPosition()
		{
			return firstPosition;
		}
	}

}
