/*
 * Draws the capture as a line across the whole width, with silence on the middle line.
 */
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform as a line across the view, joining one sample in every step.
 */
public class WaveRenderer extends Renderer {

    public WaveRenderer(Paint paint, int step, boolean cycleColor) {
        super(paint, step, cycleColor);
    }

    @Override
    protected void draw(Canvas canvas, byte[] waveform, Rect rect) {
        float middle = rect.height() / 2f;
        float lastX = 0;
        // Level -1 maps to the top and 1 to the bottom. The waveform must hold at least one
        // sample.
        float lastY = middle + level(waveform[0]) * middle;
        for (int i = step; i < waveform.length; i += step) {
            // Dividing by length - 1 places the last sample at the right edge. With 1024 samples
            // and step 4, i = 1020 lands at 1020/1023 of the width.
            float x = rect.width() * i / (float) (waveform.length - 1);
            float y = middle + level(waveform[i]) * middle;
            canvas.drawLine(lastX, lastY, x, y, paint);
            lastX = x;
            lastY = y;
        }
    }
}
