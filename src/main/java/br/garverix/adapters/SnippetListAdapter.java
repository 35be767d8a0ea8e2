/*
 * Backs a ListView of plain strings in which chosen rows act as separators. addSeparator appends
 * the text and records its index, and getItemViewType reports recorded indexes as type 1. With two
 * view types declared, the list hands back only a recycled view of the same type, so the holder in
 * its tag matches the layout.
 */
package br.garverix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.garverix.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class SnippetListAdapter extends BaseAdapter {

    private ArrayList<String>   items      = new ArrayList<>();
    /**
     * Indexes of separator rows in items; they stay valid because items are only ever appended.
     */
    private TreeSet<Integer>    separators = new TreeSet<>();
    private LayoutInflater      inflater;

    public SnippetListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addItem(String item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addSeparator(String item) {
        items.add(item);
        // The new item's index is the size after adding minus one; for example, the third item
        // added gets index 2.
        separators.add(items.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return separators.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getText(position);
    }

    public String getText(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SnippetHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new SnippetHolder();
            switch (type) {
                case 0:
                    // Separators use snippet_item2 with a clickable label and plain rows use
                    // snippet_item1 with a non-clickable one; both are inflated without a parent.
                    convertView = inflater.inflate(R.layout.snippet_item1, null);
                    holder.label = (TextView)convertView.findViewById(R.id.text);
                    holder.label.setClickable(false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.snippet_item2, null);
                    holder.label = (TextView)convertView.findViewById(R.id.textSeparator);
                    holder.label.setClickable(true);
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (SnippetHolder)convertView.getTag();
        }

        // Both row types bind the same way, by their text.
        holder.label.setText(items.get(position));

        return convertView;
    }

    public static class SnippetHolder {
        public TextView label;
    }

}
