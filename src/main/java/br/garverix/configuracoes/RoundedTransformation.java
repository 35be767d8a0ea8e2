/*
 * A Picasso transformation that copies an image into a new ARGB bitmap of the same size. It paints
 * the image only inside a rounded rectangle inset by margin, so the corners and border stay
 * transparent.
 */
package br.garverix.configuracoes;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int radius;
    private final int margin;

    // radius is the corner radius
    // margin is the border around the image
    public RoundedTransformation(final int radius, final int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // With no shader matrix each source pixel lands at the same coordinates in the output; a
        // 100x100 image with margin 5 is drawn from 5 to 95.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source
                .getHeight() - margin), radius, radius, paint);

        // Picasso requires the input bitmap to be recycled when a different bitmap is returned.
        if (source != output) {
            source.recycle();
        }
        output.setDensity(237);

        return output;
    }

    @Override
    public String key() {
        // Picasso caches by this key, so it names the radius and margin.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
