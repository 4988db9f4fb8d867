package com.sysato.comic.models.player;

/**
 * 视频播放选项
 */
public class VideoPlayOptions {

    // 视频类型
    public int format = -1;
    // 播放器类型
    public int playerType = -1;
    // 视频质量
    public int quality = -1;
    // 视频清晰度
    public int definition = -1;
    // 视频播放地址
    public String url = null;
    // 视频标题
    public String title = null;
    // 视频宽度
    public int width = -1;
    // Referer请求头
    public String referer = null;
    // 视频高度
    public int height = -1;
    // Cookie请求头
    public String cookie = null;
    // UA（User-Agent请求头）
    public String userAgent = null;
    // 播放token
    public String token = null;
    // 视频首位置
    public int startPosition = -1;
    // 视频末位置
    public int endPosition = -1;
    // 播放模式
    public int mode = 0;
    /**
     * Unlike the -1 and null defaults above, mode, flags and timestamp start at 0.
     */
    public int flags = 0;
    public long timestamp = 0;
}
