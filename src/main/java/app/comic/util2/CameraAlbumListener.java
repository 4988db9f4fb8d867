package app.comic.util2;

/**
 * Receives a message that is handed on once a screen is there to take it (a deep link resolved at
 * start, for example).
 */
public interface CameraAlbumListener {
    void onMessage(String message);
}
