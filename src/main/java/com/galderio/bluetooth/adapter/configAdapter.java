/*
 * Shows a list of strings as item_mode1 rows and highlights one of them. mCheckedPosition marks
 * the highlighted row, which is drawn in white while every other row is drawn in textColorGray.
 * Taps report the row position to the listener given in the constructor, and the caller decides
 * whether to mark that row with setItemChecked.
 */
package com.galderio.bluetooth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galderio.OnItemClickListener;
import com.galderio.R;

import java.util.List;

public class configAdapter extends RecyclerView.Adapter<configAdapter.ViewHolder> {
    private final List<String> datas;
    private final Context mContext;
    private final OnItemClickListener mClickListener;
    /**
     * -1 means no row is highlighted, so all rows start gray.
     */
    private int mCheckedPosition = -1;

    public configAdapter(Context context, List<String> datas, OnItemClickListener onItemClickListener) {
        this.datas = datas;
        this.mContext = context;
        mClickListener = onItemClickListener;
    }

    /**
     * Positions outside 0 to getItemCount() minus one are ignored and the previous mark stays;
     * with 3 items, both 3 and -1 change nothing. The new mark appears only on rows bound after
     * this call.
     */
    public void setItemChecked(int checkedPosition) {
        if (checkedPosition >= 0 && checkedPosition < getItemCount())
            mCheckedPosition = checkedPosition;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode1, parent, false);
        return new ViewHolder(view, mClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String text = datas.get(position);
        holder.itemTextView.setText(text);
        // Both branches set a color because holders are reused; without the else branch, a
        // recycled row that was highlighted could stay white.
        if(mCheckedPosition==position){
            holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.white));
        }else{
            holder.itemTextView.setTextColor(mContext.getResources().getColor(R.color.textColorGray));
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView itemTextView;
        private final OnItemClickListener mOnItemClickListener;

        ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            itemTextView = itemView.findViewById(R.id.itemTextView);
            itemView.setOnClickListener(this);
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }


}
