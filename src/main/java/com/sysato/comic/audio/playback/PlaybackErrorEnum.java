/*
 * Pairs each playback failure case with a fixed integer code and a message string, starting at
 * NONE with code 0 and rising by one for each later constant.
 */
package com.sysato.comic.audio.playback;

public enum PlaybackErrorEnum {
    NONE(0,"NO ERROR"),
    NO_PRE(1,"NO_PRE"),
    NO_NEXT(2,"NO_NEXT"),
    ERROR_LOAD_EPISODES(3,"分集信息获取失败"),
    NEED_PAY(4,"需要付费"),
    ERROR_PLAYING(5,"播放错误"),
    SERVICE_DESTROY(6,"MUSIC_SERVICE_DESTROY");
    public int errorCode;
    public String errorMessage;

    PlaybackErrorEnum(int errorCode,String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg(){
        return errorMessage;
    }
}
