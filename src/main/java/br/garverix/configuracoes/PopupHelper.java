/*
 * Shows a full-width popup under a view in the Browser activity with three actions: open the URL
 * in another app, finish the browser, or copy the given text to the clipboard. showPopup stores
 * the PopupWindow in the view's tag and dismissPopup reads it back. The two must therefore be
 * called on the same view, in that order.
 */
package br.garverix.configuracoes;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import br.garverix.R;
import br.garverix.atividades.Browser;

public class PopupHelper {

    /**
     * The click handlers capture url and text, so they act on the values given when the popup was
     * opened.
     */
    public static void showPopup(final Browser browser, final View view, final String url, final String text) {
        final Context context = view.getContext();

        //Instance for PopupWindow
        final PopupWindow popup = new PopupWindow(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popupView = (LinearLayout) inflater.inflate(R.layout.popupwindow, null);

        LinearLayout linearLayoutNavegador = popupView.findViewById(R.id.llNavegador);
        LinearLayout linearLayoutVoltar = popupView.findViewById(R.id.llVoltar);
        LinearLayout linearLayoutCopy = popupView.findViewById(R.id.llCopy);

        // Set content view
        popup.setContentView(popupView);
        // Set content width and height
        popup.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.PopupWindow);
        popup.setBackgroundDrawable(view.getContext().getResources().getDrawable(android.R.color.transparent));
        // Show anchored to the view, which keeps the popup for dismissPopup
        popup.showAsDropDown(view, 0, 0);
        // Replaces any tag the view already had; dismissPopup casts this tag back to PopupWindow.
        view.setTag(popup);

        linearLayoutNavegador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no installed app handles the URL, startActivity throws and the popup is not
                // dismissed.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                popup.dismiss();
            }
        });

        linearLayoutVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the Browser activity without calling popup.dismiss first.
                browser.finish();
            }
        });

        linearLayoutCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Honeycomb only the text clipboard exists; both branches copy, dismiss the
                // popup and show the same toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(text);
                    popup.dismiss();
                    Toast.makeText(browser.getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                } else {
                    android.content.ClipboardManager clipboard =
                            (android.content.ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text label", text);
                    clipboard.setPrimaryClip(clip);
                    popup.dismiss();
                    Toast.makeText(browser.getApplicationContext(), "Copiado", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Dismisses the popup that showPopup last anchored to the view.
     */
    public static void dismissPopup(View view) {
        // A view without a tag makes this throw a NullPointerException, and a tag of another type
        // a ClassCastException.
        PopupWindow popup = (PopupWindow) view.getTag();
        popup.dismiss();
    }
}
