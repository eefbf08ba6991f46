package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * The waveform around a circle in the middle of the view: one sample in every step, each pushing
 * its point out or in from the circle as it is loud.
 */
public class CircleRenderer extends Renderer {

    public CircleRenderer(int step, Paint paint, boolean cycleColor) {
        super(paint, step, cycleColor);
    }

    @Override
    protected void draw(Canvas canvas, byte[] waveform, Rect rect) {
        float centerX = rect.width() / 2f;
        float centerY = rect.height() / 2f;
        float radius = Math.min(centerX, centerY) / 2f;
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i <= waveform.length; i += step) {
            double angle = 2 * Math.PI * i / waveform.length;
            float distance = radius * (1 + level(waveform[i % waveform.length]) / 2);
            float x = centerX + (float) (Math.cos(angle) * distance);
            float y = centerY + (float) (Math.sin(angle) * distance);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
