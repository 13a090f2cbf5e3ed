/*
 * Presents one flat RecyclerView list made of header items, then the current content list, then
 * footer items, all kept in items in that order. Each header or footer group registers its view
 * type, and creation, binding and clicks for that type are routed to the group. View types
 * 2147483646 and Integer.MAX_VALUE go to the ViewTypeDelegate as default and typed rows. headers
 * and footers mirror the group items so that positions in items can be computed, and every change
 * notifies the RecyclerView. setViewTypeDelegate must be called before any content row is created.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SectionAdapter<T extends ItemModel> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// 主数据内容，除了需要页面直接展示的数据，还包含头、尾数据
	public ArrayList<ListItem<T>> items = new ArrayList<>();
	// 头部数据
	public ArrayList<ListItem<T>> headers = new ArrayList<>();
	// 尾部数据
	public ArrayList<ListItem<T>> footers = new ArrayList<>();
	// 列表主体内容的绑定器
	public ViewTypeDelegate<T> viewTypeDelegate;
	/**
	 * The content list last passed to setCurrentList; its items are removed from items by equality
	 * before the next list is inserted.
	 */
	public ArrayList<ListItem<T>> currentList;
	/**
	 * Keyed by group view type. Any view type that is neither a delegate type nor a header key is
	 * looked up as a footer.
	 */
	public SparseArray<HeaderGroup> headerTypes = new SparseArray<>();
	public SparseArray<FooterGroup> footerTypes = new SparseArray<>();
	public ViewTypeDelegate.OnItemClickListener defaultClickListener;
	public ViewTypeDelegate.OnTypedItemClickListener<T> typedClickListener;
	public ViewTypeDelegate.OnItemLongClickListener defaultLongClickListener;
	public ViewTypeDelegate.OnTypedItemLongClickListener<T> typedLongClickListener;

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each item carries its own view type, so group types must differ from each other and from
		// the two delegate values.
		return items.get(position).getViewType();
	}

	public ArrayList<ListItem<T>> getItemList() {
		return items;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ListItem<T> item = items.get(position);
		int viewType = getItemViewType(position);
		// A recycled default row that was hidden is shown again before binding.
		if (viewType == 2147483646) {
			if (View.INVISIBLE == holder.itemView.getVisibility()) {
				holder.itemView.setVisibility(View.VISIBLE);
			}
			// Default rows bind getDefaultContent, while typed and group rows bind getContent.
			viewTypeDelegate.bindViewHolder(holder, item.getDefaultContent());
		} else if (viewType == Integer.MAX_VALUE) {
			viewTypeDelegate.bindTypedViewHolder(holder, item.getContent());
		} else if (headerTypes.indexOfKey(viewType) >= 0) {
			headerTypes.get(viewType).bindViewHolder(holder, item.getContent());
		} else {
			footerTypes.get(viewType).bindViewHolder(holder, item.getContent());
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == 2147483646) {
			holder = viewTypeDelegate.createViewHolder(parent);
		} else if (viewType == Integer.MAX_VALUE) {
			holder = viewTypeDelegate.createTypedViewHolder(parent);
		} else if (headerTypes.indexOfKey(viewType) >= 0) {
			holder = headerTypes.get(viewType).createViewHolder(parent);
		} else {
			holder = footerTypes.get(viewType).createViewHolder(parent);
		}
		// The listeners are attached once per holder and read the position only when clicked, so
		// they see the current position after inserts or removals. NO_POSITION, for a row no
		// longer in the adapter, is ignored. viewType is the one fixed when the holder was
		// created.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) return;
				ListItem<T> listItem = items.get(position);
				if (viewType == 2147483646) {
					if (defaultClickListener != null) {
						defaultClickListener.onItemClick(view, position, listItem.getDefaultContent());
					}
				} else if (viewType == Integer.MAX_VALUE) {
					if (typedClickListener != null) {
						typedClickListener.onTypedItemClick(view, listItem.getType(), position, listItem.getContent());
					}
				} else {
					ItemViewBinder binder;
					if (headerTypes.indexOfKey(viewType) >= 0) {
						binder = headerTypes.get(viewType);
					} else {
						binder = footerTypes.get(viewType);
					}
					if (binder != null) {
						ItemViewBinder.ClickListener clickListener = binder.getClickListener();
						if (clickListener != null) {
							clickListener.onItemClick(view, position, listItem.getContent());
						}
					}
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final int position = holder.getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) return false;
				ListItem<T> listItem = items.get(position);
				// Delegate rows consume a long click even when no listener is set. Group rows
				// without a listener return false, so the event is not consumed.
				if (viewType == 2147483646) {
					if (defaultLongClickListener != null) {
						return defaultLongClickListener.onItemLongClick(view, position, listItem.getDefaultContent());
					}
					return true;
				} else if (viewType == Integer.MAX_VALUE) {
					if (typedLongClickListener != null) {
						return typedLongClickListener.onTypedItemLongClick(view, listItem.getType(), position, listItem.getContent());
					}
					return true;
				} else {
					ItemViewBinder binder;
					if (headerTypes.indexOfKey(viewType) >= 0) {
						binder = headerTypes.get(viewType);
					} else {
						binder = footerTypes.get(viewType);
					}
					if (binder != null) {
						ItemViewBinder.LongClickListener longClickListener = binder.getLongClickListener();
						if (longClickListener != null) {
							return longClickListener.onItemLongClick(view, position, listItem.getContent());
						}
					}
					return false;
				}
			}
		});
		return holder;
	}

	public void setViewTypeDelegate(ViewTypeDelegate<T> viewTypeDelegate) {
		this.viewTypeDelegate = viewTypeDelegate;
	}

	public void removeHeader(HeaderGroup header) {
		// Removes the group's items by equality from both headers and items, then drops its type
		// mapping.
		headers.removeAll(header.getItems());
		if (items.size() > 0) {
			items.removeAll(header.getItems());
		}
		headerTypes.remove(header.getViewType());
		notifyDataSetChanged();
	}

	public void addHeader(HeaderGroup header) {
		// A new group goes before all existing headers, at index 0 of both lists, so the last
		// group added is shown first.
		headers.addAll(0, header.getItems());
		items.addAll(0, header.getItems());
		headerTypes.put(header.getViewType(), header);
		notifyDataSetChanged();
	}

	public void addFooter(FooterGroup footerGroup) {
		// Footer items are appended to the end of items, after the content.
		footers.addAll(footerGroup.getItems());
		items.addAll(footerGroup.getItems());
		footerTypes.put(footerGroup.getViewType(), footerGroup);
		notifyDataSetChanged();
	}

	public void removeFooter(FooterGroup footer) {
		footers.removeAll(footer.getItems());
		if (items.size() > 0) {
			items.removeAll(footer.getItems());
		}
		footerTypes.remove(footer.getViewType());
		notifyDataSetChanged();
	}

	public void setCurrentList(ArrayList<ListItem<T>> currentList) {
		// The old content is removed only when items holds more than the headers and footers. The
		// new list is then inserted right after the headers. Example: 2 headers, 3 content items
		// and 1 footer make a size of 6; a new list of 4 replaces the 3 at index 2, giving 7.
		if (this.currentList != null && items.size() > headers.size() + footers.size()) {
			items.removeAll(this.currentList);
		}
		this.currentList = currentList;
		items.addAll(headers.size(), currentList);
		notifyDataSetChanged();
	}

	public void setDefaultClickListener(ViewTypeDelegate.OnItemClickListener defaultClickListener) {
		this.defaultClickListener = defaultClickListener;
	}

	public void setTypedClickListener(ViewTypeDelegate.OnTypedItemClickListener<T> typedClickListener) {
		this.typedClickListener = typedClickListener;
	}

	public void setDefaultLongClickListener(ViewTypeDelegate.OnItemLongClickListener defaultLongClickListener) {
		this.defaultLongClickListener = defaultLongClickListener;
	}

	public void setTypedLongClickListener(ViewTypeDelegate.OnTypedItemLongClickListener<T> typedLongClickListener) {
		this.typedLongClickListener = typedLongClickListener;
	}

	/**
	 * beside is matched by identity; if it is not in the chosen list, nothing is inserted and
	 * nothing is notified.
	 */
	public void insertItem(boolean isHeaderGroup, ListItem beside, ListItem item) {
		insertItemInList(isHeaderGroup ? headers : footers, beside, item);
	}

	private void insertItemInList(ArrayList<ListItem<T>> itemArray, ListItem<T> beside, ListItem<T> item) {
		for (int index = 0; index < itemArray.size(); index++) {
			if (itemArray.get(index) == beside) {
				// The new item goes right after beside. For headers this index is also its
				// position in items, since headers start the list.
				index++;
				itemArray.add(index, item);
				int countInItems = index;
				// footers already holds the new item, so items.size() - footers.size() + 1 is
				// where footers begin. Example: 8 items with 2 footers, inserting after the first
				// footer gives 8 - 3 + 1 + 1 = 7.
				if (itemArray == footers) {
					// footer 位于 items 末尾，换算为在 items 中的位置
					countInItems = items.size() - footers.size() + 1 + index;
				}
				items.add(countInItems, item);
				notifyItemInserted(countInItems);
				break;
			}
		}
	}

	public void removeItem(boolean isHeaderGroup, ListItem item) {
		removeItemFromList(isHeaderGroup ? headers : footers, item);
	}

	private void removeItemFromList(ArrayList<ListItem<T>> itemArray, ListItem<T> item) {
		for (int index = 0; index < itemArray.size(); index++) {
			if (itemArray.get(index) == item) {
				itemArray.remove(item);
				// Both lists have already shrunk, so items.size() - footers.size() is still where
				// footers begin. Example: 8 items with 3 footers, removing the second footer gives
				// 7 - 2 + 1 = 6.
				items.remove(item);
				// footer 位于 items 末尾，换算为在 items 中的位置
				notifyItemRemoved(itemArray == footers ? items.size() - footers.size() + index : index);
				break;
			}
		}
	}

}
