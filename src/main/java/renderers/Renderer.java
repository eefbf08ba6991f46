package renderers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a waveform capture, one sample in every step, with its paint; with cycleColor the paint's
 * hue moves on at every capture.
 */
public abstract class Renderer {
    protected final Paint paint;
    protected final int step;
    private final boolean cycleColor;
    private final float[] hsv = new float[3];

    protected Renderer(Paint paint, int step, boolean cycleColor) {
        this.paint = paint;
        this.step = Math.max(1, step);
        this.cycleColor = cycleColor;
    }

    public void render(Canvas canvas, byte[] waveform, Rect rect) {
        if (cycleColor) {
            int color = paint.getColor();
            Color.colorToHSV(color, hsv);
            hsv[0] = (hsv[0] + 3) % 360;
            paint.setColor(Color.HSVToColor(Color.alpha(color), hsv));
        }
        draw(canvas, waveform, rect);
    }

    protected abstract void draw(Canvas canvas, byte[] waveform, Rect rect);

    /** A sample as a level from -1 to 1: captures are unsigned 8-bit, and 128 is silence. */
    protected static float level(byte sample) {
        return ((sample & 0xFF) - 128) / 128f;
    }
}
