/*
 * Base for ListView adapters over a List. getView gets a ViewHolder for the row from
 * ViewHolder.get with the layout id, hands it and the row's item to the subclass's convert, then
 * returns the holder's view.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas;
	protected LayoutInflater inflater;
	protected final int layoutId;

	public BaseListAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.datas = datas;
		this.layoutId = layoutId;
	}

	public int getCount() {
		// The list must be non-null. setDatas replaces it without notifying the view, so callers
		// refresh the view themselves.
		return this.datas.size();
	}

	public T getItem(int position) {
		return this.datas.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they change when items move.
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = createViewHolder(position, view, parent);
		convert(viewHolder, getItem(position), position);

		return viewHolder.getConvertView();
	}

	private ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {

		return ViewHolder.get(this.context, convertView, parent, layoutId,
				position);
	}

	public abstract void convert(ViewHolder viewHolder, T item, int index);

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	public List<T> getDatas() {
		return this.datas;
	}
}
