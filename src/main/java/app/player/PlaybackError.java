/*
 * Lists playback error conditions, each with a fixed code from 0 to 6 and a message string that
 * the getters return.
 */
package app.player;

public enum PlaybackError {

    /**
     * NONE, with code 0, stands for the absence of an error.
     */
    NONE(0, "NO ERROR"),
    NO_PRE(1, "NO_PRE"),
    NO_NEXT(2, "NO_NEXT"),
    ERROR_LOAD_EPISODES(3, "分集信息获取失败"),
    NEED_PAY(4, "需要付费"),
    ERROR_PLAYING(5, "播放错误"),

    SERVICE_DESTROY(6, "MUSIC_SERVICE_DESTROY");


    private int code;
    private String message;

    PlaybackError(int c, String m) {
        code = c;
        message = m;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
