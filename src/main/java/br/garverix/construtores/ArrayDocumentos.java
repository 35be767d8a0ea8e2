/*
 * Groups the views of one document entry (a frame, an image, an edit button and an add button)
 * with a url string, so they can be handled as one unit. Each value can be read or replaced
 * through plain getters and setters, and nothing here links the url to the views.
 */
package br.garverix.construtores;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ArrayDocumentos {
    private ImageView imageView;
    private Button buttonEditar;
    private Button buttonAdd;
    private FrameLayout llFrame;
    private String url;

    /**
     * Takes the frame first, ahead of the image and buttons, so callers must pass arguments in
     * this signature order and not in field order.
     */
    public ArrayDocumentos(FrameLayout llFrame,ImageView imageView, Button buttonEditar, Button buttonAdd, String url) {
        this.imageView = imageView;
        this.buttonEditar = buttonEditar;
        this.buttonAdd = buttonAdd;
        this.llFrame = llFrame;
        this.url=url;
    }

    public FrameLayout getLlFrame() {
        return llFrame;
    }

    public void setLlFrame(FrameLayout llFrame) {
        this.llFrame = llFrame;
    }

    public Button getButtonEditar() {
        return buttonEditar;
    }

    public void setButtonEditar(Button buttonEditar) {
        this.buttonEditar = buttonEditar;
    }

    public Button getButtonAdd() {
        return buttonAdd;
    }

    public void setButtonAdd(Button buttonAdd) {
        this.buttonAdd = buttonAdd;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
