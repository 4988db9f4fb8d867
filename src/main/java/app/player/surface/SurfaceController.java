/*
 * Lets the player work with any surface view: the view reports surface creation, size changes and
 * destruction through SurfaceCallback, and a holder binds a Player2 to its surface.
 */
package app.player.surface;

import android.view.View;

import app.player4.Player2;

/**
 * Abstract interface for surface views used by the player.
 */
public interface SurfaceController {

    boolean hasSurface();

    View getView();

    void setCallback(SurfaceCallback callback);

    void setVideoRotation(int rotation);

    void setVideoDimensions(int w, int h);

    void setVideoSampleAspectRatio(int num, int den);

    interface SurfaceCallback {
        void onSurfaceDestroyed(SurfaceHolder2 holder);

        void onSurfaceChanged(SurfaceHolder2 holder, int format, int width, int height);

        void onSurfaceCreated(SurfaceHolder2 holder, int width, int height);
    }

    interface SurfaceHolder2 {
        void bindPlayer(Player2 player);

        SurfaceController getSurface();
    }
}
