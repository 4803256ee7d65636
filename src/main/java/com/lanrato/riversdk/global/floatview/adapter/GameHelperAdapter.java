/*
 * Binds a list of MenuFunctionInfo items to game helper menu rows in a RecyclerView, inflating the
 * layout and finding view ids by resource name through ResourceUtils. Each row shows the function
 * name and shows the red point only for "1". Taps go to the listener set with
 * setOnItemClickLisnter, if one is set.
 */
package com.lanrato.riversdk.global.floatview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.global.floatview.listener.OnItemClickListener;

import java.util.List;

/**
 * Game helper menu rows: the item's name and, when HAS_RED_POINT is "1", a red point.
 */
public class GameHelperAdapter extends RecyclerView.Adapter<GameHelperAdapter.ItemHolder> {
    private final Context context;
    private final List<MenuFunctionInfo> list;
    private OnItemClickListener<MenuFunctionInfo> listener;

    public GameHelperAdapter(Context context, List<MenuFunctionInfo> list) {
        this.context = context;
        // The list is kept as given, not copied, so changes to it appear only once the adapter is
        // notified.
        this.list = list;
    }

    public void setOnItemClickLisnter(OnItemClickListener<MenuFunctionInfo> listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_item_game_helper"), parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        final MenuFunctionInfo item = list.get(position);
        holder.tvName.setText(item.getFUNCTION_NAME());
        // Any value other than exactly "1", null included, hides the point with GONE so it takes
        // no space.
        holder.redPoint.setVisibility("1".equals(item.getHAS_RED_POINT()) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps.
                if (listener != null) {
                    listener.onItemClick(v, item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final View redPoint;

        ItemHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            // Ids are looked up by name for every new holder, so the layout must contain views
            // named tv_function_name and iv_red_point.
            tvName = itemView.findViewById(ResourceUtils.getResourceId(context, "tv_function_name"));
            redPoint = itemView.findViewById(ResourceUtils.getResourceId(context, "iv_red_point"));
        }
    }
}
