package app.navigation2

import android.content.Context
import android.os.Bundle
import api.ApiUrls
import app.nav.UriRequest
import app.router.RouterFacade

/**
 * 导航启动器
 * 统一处理各种页面的跳转逻辑
 */
object RouteLauncher {
    
    /**
     * 根据 URI 启动页面
     * @param context 上下文
     * @param uri 目标 URI
     * @param spmid 从哪个页面跳转过来的标识
     */
    @JvmStatic
    fun launchRoute(context: Context?, uri: String?, spmid: String?) {
        // With a null context nothing is routed.
        context?.let {
            val request = UriRequest(it, uri)
            // A null or empty spmid adds no from_spmid extra.
            if (spmid?.isNotEmpty() == true) {
                request.withString("from_spmid", spmid)
            }
            RouterFacade.route(request)
        }
    }
    
    /**
     * 启动音频页
     * @param context 上下文
     * @param galleryId 作品ID
     * @param index 集数索引
     * @param spmid 来源标识
     * @param requestCode 请求码
     */
    @JvmStatic
    fun launchAudio(context: Context, galleryId: Int, index: Int, spmid: String?, requestCode: Int) {
        // No extras are passed, so an empty Bundle is attached.
        launchAudioWithExtras(context, galleryId, index, spmid, requestCode)
    }
    
    /**
     * 启动音频页（带额外参数）
     * @param context 上下文
     * @param galleryId 作品ID
     * @param index 集数索引
     * @param spmid 来源标识
     * @param requestCode 请求码，-1 表示不设置
     * @param extras 额外参数
     */
    @JvmStatic
    fun launchAudioWithExtras(
        context: Context,
        galleryId: Int,
        index: Int,
        spmid: String?,
        requestCode: Int = -1,
        extras: Bundle = Bundle()
    ) {
        val request = UriRequest(context, "manga://app/audio")
        request.withString("cartoon_id", galleryId.toString())
        request.withString("episode_index", index.toString())
        // The extras bundle is attached even when it is empty.
        request.withBundle("cartoon_extras", extras)
        
        if (spmid?.isNotEmpty() == true) {
            request.withString("from_spmid", spmid)
        }
        // -1 means no request code. Any other value, including 0, is set.
        if (requestCode != -1) {
            request.setRequestCode(requestCode)
        }
        RouterFacade.route(request)
    }
    
    /**
     * 启动漫画阅读页
     * @param context 上下文
     * @param dramaId 漫画ID
     * @param index 章节索引
     * @param spmid 来源标识
     * @param requestCode 请求码
     */
    @JvmStatic
    fun launchComicReader(context: Context, dramaId: Int, index: Int, spmid: String?, requestCode: Int) {
        val request = UriRequest(context, "manga://app/comic/read")
        // This page takes detail_id, while the audio page takes cartoon_id.
        request.withString("detail_id", dramaId.toString())
        request.withString("episode_index", index.toString())
        
        if (spmid?.isNotEmpty() == true) {
            request.withString("from_spmid", spmid)
        }
        // requestCode has no default here, so callers pass -1 to skip it.
        if (requestCode != -1) {
            request.setRequestCode(requestCode)
        }
        RouterFacade.route(request)
    }
    
    /**
     * 启动小说阅读页
     * @param context 上下文
     * @param dramaId 小说ID
     * @param index 章节索引
     * @param spmid 来源标识
     * @param requestCode 请求码
     */
    @JvmStatic
    fun launchFictionReader(context: Context, dramaId: Int, index: Int, spmid: String?, requestCode: Int) {
        val request = UriRequest(context, "manga://app/fiction/read")
        request.withString("detail_id", dramaId.toString())
        request.withString("episode_index", index.toString())
        
        if (spmid?.isNotEmpty() == true) {
            request.withString("from_spmid", spmid)
        }
        if (requestCode != -1) {
            request.setRequestCode(requestCode)
        }
        RouterFacade.route(request)
    }
    
    /**
     * 启动播放页
     * @param context 上下文
     * @param seriesId 作品ID
     * @param specialId 剧集ID
     * @param count 附加视频ID
     * @param espNum 附加剧集ID
     * @param spmid 来源标识
     */
    @JvmStatic
    fun launchPlayer(context: Context, seriesId: Int, specialId: Int, count: Int, espNum: Int, spmid: String?) {
        // Always routes with request code 1000.
        launchPlayerWithIds(context, seriesId, specialId, count, espNum, spmid, 1000)
    }
    
    /**
     * 启动播放页（带详细参数），负数的 ID 不会传递
     * @param context 上下文
     * @param seriesId 作品ID
     * @param specialId 剧集ID
     * @param count 附加视频ID
     * @param espNum 附加剧集ID
     * @param spmid 来源标识
     * @param requestCode 请求码
     */
    @JvmStatic
    fun launchPlayerWithIds(
        context: Context,
        seriesId: Int = -1,
        specialId: Int = -1,
        count: Int = -1,
        espNum: Int = -1,
        spmid: String?,
        requestCode: Int = 1000
    ) {
        val request = UriRequest(context, "manga://app/player")
        
        // Only non-negative IDs are sent, so the -1 defaults leave a key out. For example,
        // seriesId=5 with specialId=-1 sends only detail_id=5.
        if (seriesId >= 0) {
            request.withString("detail_id", seriesId.toString())
        }
        if (specialId >= 0) {
            request.withString("episode_id", specialId.toString())
        }
        if (count >= 0) {
            request.withString("extra_video_id", count.toString())
        }
        if (espNum >= 0) {
            request.withString("extra_episode_id", espNum.toString())
        }
        
        if (spmid?.isNotEmpty() == true) {
            request.withString("from_spmid", spmid)
        }
        
        // Unlike the other launchers, there is no -1 check here, so the request code is always
        // set, even when it is -1.
        request.setRequestCode(requestCode)
        RouterFacade.route(request)
    }
    
    /**
     * 启动 ApiUrls 提供的页面地址
     * @param context 上下文
     */
    @JvmStatic
    fun launchHome(context: Context?) {
        // With a null context nothing is routed.
        context?.let {
            RouterFacade.route(UriRequest(it, ApiUrls.getAppIdUrl()))
        }
    }
}
