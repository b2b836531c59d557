/*
 * Renders a list of Currency rows, each showing the name, symbol and code, a flag and a tick. On
 * every bind, the row's code is compared with the code stored in shared preferences under
 * SELECTED_CURRENCY_CODE, falling back to DEFAULT_CURRENCY_CODE, and that decides which row is
 * ticked and bold. A row click records its position and passes it to the OnItemSelectListener. The
 * listener is expected to persist the choice and refresh the adapter so the tick moves.
 */
package com.prilano.systems.views.Currency.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilano.systems.R;
import com.prilano.systems.model.Currency;
import com.prilano.systems.utils.Constants;
import com.prilano.systems.utils.Utils;

import java.util.ArrayList;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.ViewHolder> {
    private Context context;
    private int lastCheckedPosition = 0;
    /**
     * The list is held by reference, so items the owner adds to the same ArrayList later are what
     * getItemCount and binding see.
     */
    private final ArrayList<Currency> list;
    private OnItemSelectListener onItemSelectListener;

    public CurrencyAdapter(Context context, ArrayList<Currency> list, OnItemSelectListener onItemSelectListener) {
        this.context = context;
        this.list = list;
        this.onItemSelectListener = onItemSelectListener;
    }

    @NonNull
    @Override
    public CurrencyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_currency, parent, false);

        return new CurrencyAdapter.ViewHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull CurrencyAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Displays as "name (symbol CODE)", the symbol coming from Utils.getCurrencySymbol for the
        // code.
        holder.tvItem.setText(list.get(position).getCurrencyName()+" ("+Utils.getCurrencySymbol(list.get(position).getCurrencyCode())+" "+list.get(position).getCurrencyCode()+")");

        // Read on each bind rather than cached, so that after the preference changes and the
        // adapter is notified, every rebound row reflects the new selection.
        String currentCurrencyCode = Utils.retrivePreferencesStringValues(context,Constants.SELECTED_CURRENCY_CODE, Constants.DEFAULT_CURRENCY_CODE);

        // With the stored code "EUR", only the EUR row gets bold text and a visible tick. Every
        // other row is reset to normal and GONE, which is needed because recycled holders keep the
        // previous row's typeface and tick state.
        if(currentCurrencyCode.equals(list.get(position).getCurrencyCode())){
            holder.tvItem.setTypeface(null, Typeface.BOLD);
            holder.imgTick.setVisibility(View.VISIBLE);
        }else{
            holder.tvItem.setTypeface(null, Typeface.NORMAL);
            holder.imgTick.setVisibility(View.GONE);
        }

        holder.imgFlag.setImageResource(list.get(position).getFlag());

        // The listener captures the position passed to this bind, so it reports that index into
        // the list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedItemPosition(position);
                onItemSelectListener.onItemSelect(position);
            }
        });
    }

    /**
     * Stores the index only; the tick drawn by onBindViewHolder depends on the stored preference,
     * not on this field.
     */
    public void setSelectedItemPosition(int position) {
        lastCheckedPosition = position;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgTick;
        ImageView imgFlag;
        TextView tvItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItem = itemView.findViewById(R.id.TvItem);
            imgTick = itemView.findViewById(R.id.imgTick);
            imgFlag = itemView.findViewById(R.id.imgFlag);
        }
    }


    public interface OnItemSelectListener{

        void onItemSelect(int position);
    }
}
