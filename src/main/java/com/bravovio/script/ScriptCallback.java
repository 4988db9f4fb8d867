package com.bravovio.script;

import android.os.Bundle;

/**
 * 回调函数，首先接受（部分）url，然后接收后续的url分片。
 */
public interface ScriptCallback {
	/**
	 * 异步回调的该脚本执行结果，注意可能在异步时，素材资源被关闭了。
	 * @param result 若能成功获取URL，则该参数非空
	 * @return 外部是否使用了当前脚本，并且不会再对该脚本进行清理（nativeCloseState调用）
	 */
	boolean onResult(ScriptResult result, Bundle args);

	/**
	 * 异步回调的该脚本异步获取到的其它url的加载结果，可能为空。注意可能在异步时，只获取到一个url，
	 * 或没有获取到url。如果失败，则返回空。
	 * @return 外部是否使用了当前脚本，并且不会再对该脚本进行清理（nativeCloseState调用）
	 */
	boolean onSegmentUrl(String url, Bundle args);
}
