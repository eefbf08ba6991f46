package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as bars standing on the bottom of the view, each as tall as its sample is loud.
 */
public class SpectrumRenderer extends Renderer {
    private static final int STEP = 4;

    public SpectrumRenderer(Paint paint, boolean cycleColor) {
        super(paint, STEP, cycleColor);
    }

    @Override
    protected void draw(Canvas canvas, byte[] waveform, Rect rect) {
        for (int i = 0; i < waveform.length; i += step) {
            float x = rect.width() * i / (float) waveform.length;
            float height = Math.abs(level(waveform[i])) * rect.height();
            canvas.drawLine(x, rect.height(), x, rect.height() - height, paint);
        }
    }
}
