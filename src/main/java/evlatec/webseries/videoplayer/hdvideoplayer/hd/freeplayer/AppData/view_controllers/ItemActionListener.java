package evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer.AppData.view_controllers;

import android.view.View;

/**
 * What a list row reports: a tap, and a long press or its options button.
 */
public interface ItemActionListener {
    void onItemClick(int position, View view);

    void onItemLongClick(int position, View view);
}
