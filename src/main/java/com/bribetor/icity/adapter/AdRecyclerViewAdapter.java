/*
 * Lays out one detail page as a single list. getItemCount and getItemViewType work out every row
 * from which parts are set and which toggles are on. The create and bind methods route each type
 * to its abstract hook, and onViewRecycled routes by the type stored in the holder. Only the show
 * and hide methods call notifyDataSetChanged, so callers must notify after using the setters.
 */
package com.bribetor.icity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告详情的RecyclerView适配器：依次为 标题(H)、内容(C)、分享(S)、沙发(SO)、评论各项(T)、加载更多(F)。
 * 标题、内容、分享各占一行(设置了才有)，沙发和加载更多可显示或隐藏；
 * onBindItemViewHolder收到的是评论在列表中的下标
 */
public abstract class AdRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, C, S, T, F, SO>
		extends RecyclerView.Adapter<VH> {

	/**
	 * These values are returned by getItemViewType and kept in each holder; every switch below
	 * treats any other value as the footer.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_CONTENT = 1;
	private static final int TYPE_SHARE = 2;
	private static final int TYPE_SOFA = 3;
	private static final int TYPE_ITEM = 4;
	private static final int TYPE_FOOTER = 5;

	private H header;
	private C content;
	private S share;
	private List<T> items;
	private F footer;
	private SO sofa;
	/**
	 * Both start as shown; a sofa or footer counts only when it is both set and shown.
	 */
	private boolean footerShown = true;
	private boolean sofaShown = true;

	protected abstract VH onCreateHeaderViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateShareViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateFooterViewHolder(ViewGroup parent, int viewType);

	protected abstract VH onCreateSofaViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindHeaderViewHolder(VH holder, int position);

	protected abstract void onBindContentViewHolder(VH holder, int position);

	protected abstract void onBindShareViewHolder(VH holder, int position);

	protected abstract void onBindItemViewHolder(VH holder, int position);

	protected abstract void onBindFooterViewHolder(VH holder, int position);

	protected abstract void onBindSofaViewHolder(VH holder, int position);

	protected void onHeaderViewRecycled(VH holder) {
	}

	protected void onContentViewRecycled(VH holder) {
	}

	protected void onShareViewRecycled(VH holder) {
	}

	protected void onItemViewRecycled(VH holder) {
	}

	protected void onFooterViewRecycled(VH holder) {
	}

	protected void onSofaViewRecycled(VH holder) {
	}

	public H getHeader() {
		return header;
	}

	public void setHeader(H header) {
		this.header = header;
	}

	public C getContent() {
		return content;
	}

	public void setContent(C content) {
		this.content = content;
	}

	public S getShare() {
		return share;
	}

	public void setShare(S share) {
		this.share = share;
	}

	/**
	 * 评论列表(保留同一个List，调用方增删后notify即可)
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

	public T getItem(int position) {
		// Takes the comment's index in the list, as onBindItemViewHolder receives it, not the
		// adapter position.
		return items.get(position);
	}

	public F getFooter() {
		return footer;
	}

	public void setFooter(F footer) {
		this.footer = footer;
	}

	public SO getSofa() {
		return sofa;
	}

	public void setSofa(SO sofa) {
		this.sofa = sofa;
	}

	public boolean hasFooter() {
		return footer != null && footerShown;
	}

	public void showFooter() {
		footerShown = true;
		notifyDataSetChanged();
	}

	public void hideFooter() {
		footerShown = false;
		notifyDataSetChanged();
	}

	public void showSofa() {
		sofaShown = true;
		notifyDataSetChanged();
	}

	public void hideSofa() {
		sofaShown = false;
		notifyDataSetChanged();
	}

	private int headerCount() {
		// Counts only the parts that are set among header, content and share, giving 0 to 3 rows.
		return (header != null ? 1 : 0) + (content != null ? 1 : 0) + (share != null ? 1 : 0);
	}

	private boolean hasSofa() {
		return sofa != null && sofaShown;
	}

	private int itemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * position处是否为评论项(评论项占一格，其余占整行)
	 */
	boolean isItem(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		// Example: header and share set, content null, sofa shown, 5 comments and footer shown
		// gives 2 + 1 + 5 + 1 = 9 rows.
		return headerCount() + (hasSofa() ? 1 : 0) + itemCount() + (hasFooter() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		int p = position;
		// Each part that is present takes one position. The post-decrement moves p past that part
		// when it is not the one asked for, so every later check tests p against 0 again.
		if (header != null && p-- == 0) {
			return TYPE_HEADER;
		}
		if (content != null && p-- == 0) {
			return TYPE_CONTENT;
		}
		if (share != null && p-- == 0) {
			return TYPE_SHARE;
		}
		if (hasSofa() && p-- == 0) {
			return TYPE_SOFA;
		}
		// In the example, position 3 leaves p at 0 after header, share and sofa, so it is a
		// comment. Position 8 leaves p at 5, which is not below 5, so it is the footer.
		return p < itemCount() ? TYPE_ITEM : TYPE_FOOTER;
	}

	@Override
	public VH onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case TYPE_HEADER:
			return onCreateHeaderViewHolder(parent, viewType);
		case TYPE_CONTENT:
			return onCreateContentViewHolder(parent, viewType);
		case TYPE_SHARE:
			return onCreateShareViewHolder(parent, viewType);
		case TYPE_SOFA:
			return onCreateSofaViewHolder(parent, viewType);
		case TYPE_ITEM:
			return onCreateItemViewHolder(parent, viewType);
		default:
			return onCreateFooterViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(VH holder, int position) {
		switch (getItemViewType(position)) {
		case TYPE_HEADER:
			onBindHeaderViewHolder(holder, position);
			break;
		case TYPE_CONTENT:
			onBindContentViewHolder(holder, position);
			break;
		case TYPE_SHARE:
			onBindShareViewHolder(holder, position);
			break;
		case TYPE_SOFA:
			onBindSofaViewHolder(holder, position);
			break;
		case TYPE_ITEM:
			// Subtracts the rows before the comments so the hook gets the list index; in the
			// example, position 3 binds comment 0.
			onBindItemViewHolder(holder, position - headerCount() - (hasSofa() ? 1 : 0));
			break;
		default:
			onBindFooterViewHolder(holder, position);
			break;
		}
	}

	@Override
	public void onViewRecycled(VH holder) {
		super.onViewRecycled(holder);
		// The holder keeps the type it was created with, so recycling routes correctly even after
		// the parts or toggles have changed.
		switch (holder.getItemViewType()) {
		case TYPE_HEADER:
			onHeaderViewRecycled(holder);
			break;
		case TYPE_CONTENT:
			onContentViewRecycled(holder);
			break;
		case TYPE_SHARE:
			onShareViewRecycled(holder);
			break;
		case TYPE_SOFA:
			onSofaViewRecycled(holder);
			break;
		case TYPE_ITEM:
			onItemViewRecycled(holder);
			break;
		default:
			onFooterViewRecycled(holder);
			break;
		}
	}
}
