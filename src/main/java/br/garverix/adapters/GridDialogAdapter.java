/*
 * Supplies a fixed three-cell grid of photo actions for a dialog: take a photo, pick a photo and
 * delete the photo. Cells reuse recycled views through a holder stored in the view's tag, and the
 * position alone picks the label and icon. The mode passed to the constructor changes only the
 * delete cell.
 */
package br.garverix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.garverix.R;

public class GridDialogAdapter extends BaseAdapter {

    private int mode = 0;
    private Context context;
    private LayoutInflater inflater;

    public GridDialogAdapter(Context context, int mode){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // Always three cells; any position past 1 falls to the delete case in getView.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // The cells carry no data object, so the position itself is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        OptionHolder holder;

        // A view is inflated only when none is recycled, and its holder is stored as the tag so
        // later calls skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_iterm_dialog, parent, false);
            holder = new OptionHolder();
            holder.label = (TextView) view.findViewById(R.id.text_view);
            holder.icon = (ImageView) view.findViewById(R.id.image_view);
            view.setTag(holder);
        } else {
            holder = (OptionHolder) view.getTag();
        }


        switch (position) {
            case 0:
                holder.label.setText("Tirar foto");
                holder.icon.setImageResource(R.drawable.dialog_camera);
                break;
            case 1:
                holder.label.setText("Selecionar foto");
                holder.icon.setImageResource(R.drawable.dialog_file_image);
                break;
            default:
                holder.label.setText("Apagar foto");
                holder.icon.setImageResource(R.drawable.dialog_delete);
                // Mode 2 shows the delete option as disabled
                if(this.mode == 2){
                    // Both the text and the icon take the disabled grey colour resource.
                    holder.label.setTextColor(context.getResources().getColor(R.color.cinza_disable));
                    holder.icon.setColorFilter(context.getResources().getColor(R.color.cinza_disable));
                }
                break;
        }

        return view;
    }

    static class OptionHolder {
        TextView label;
        ImageView icon;
    }
}
