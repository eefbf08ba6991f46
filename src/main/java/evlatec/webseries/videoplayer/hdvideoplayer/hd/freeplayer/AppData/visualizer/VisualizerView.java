package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import renderers.Renderer;

/**
 * Draws the last captured waveform of its linked player through each added renderer, while the
 * player plays and the view is enabled.
 */
public class VisualizerView extends View {
    private final List<Renderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private byte[] waveform;
    private MediaPlayer player;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ties the view to the player whose sound it shows; an earlier capture is dropped. */
    public void link(MediaPlayer player) {
        this.player = player;
        waveform = null;
        invalidate();
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
    }

    /** Takes one capture of 8-bit unsigned samples and redraws. */
    public void updateVisualizer(byte[] bytes) {
        waveform = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null || !isEnabled() || player == null || !player.isPlaying()) {
            return;
        }
        rect.set(0, 0, getWidth(), getHeight());
        for (Renderer renderer : renderers) {
            renderer.render(canvas, waveform, rect);
        }
    }
}
