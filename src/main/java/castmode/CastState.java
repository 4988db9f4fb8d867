package castmode;

/** Whether the video is being cast to another screen; the player's taps open the cast panel then. */
public class CastState {
    public static boolean active;
}
