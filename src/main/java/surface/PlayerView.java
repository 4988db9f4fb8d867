package surface;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.player.surface.SurfaceController;
import app.player4.Player2;

/**
 * The full-screen player's video surface: a SurfaceView that hands its holder's life cycle to the
 * player's surface callback and scales itself to the video's size. The callback takes a ready
 * surface in onSurfaceCreated (the player opens its stream on it) and lets go of it in onSurfaceDestroyed.
 */
public class PlayerView extends SurfaceView implements SurfaceController, SurfaceHolder.Callback {
    private SurfaceCallback callback;
    private boolean surfaceReady;
    private int videoWidth;
    private int videoHeight;
    private final SurfaceController.SurfaceHolder2 holder2 = new SurfaceController.SurfaceHolder2() {
        @Override
        public void bindPlayer(Player2 player) {
            if (player != null) {
                player.setDisplay(getHolder());
            }
        }

        @Override
        public SurfaceController getSurface() {
            return PlayerView.this;
        }
    };

    public PlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    @Override
    public boolean hasSurface() {
        return surfaceReady;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setCallback(SurfaceCallback callback) {
        this.callback = callback;
        if (surfaceReady && callback != null) {
            callback.onSurfaceCreated(holder2, getWidth(), getHeight());
        }
    }

    @Override
    public void setVideoRotation(int rotation) {
        setRotation(rotation);
    }

    @Override
    public void setVideoDimensions(int w, int h) {
        videoWidth = w;
        videoHeight = h;
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        // Keeps the video's shape inside the space given: the side that would overflow is shrunk.
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (callback != null) {
            callback.onSurfaceCreated(holder2, getWidth(), getHeight());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (callback != null) {
            callback.onSurfaceChanged(holder2, format, width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (callback != null) {
            callback.onSurfaceDestroyed(holder2);
        }
    }
}
