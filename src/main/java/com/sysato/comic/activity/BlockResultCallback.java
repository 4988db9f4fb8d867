package com.sysato.comic.activity;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import app.home.model.SimpleResult;

/**
 * Handles the result of the block request. On error, or an answer whose status is not success, it
 * only shows a failure toast; on success it shows a toast and reloads the ReadActivity comments.
 */
class BlockResultCallback implements ResponseCallback {

    final BlockConfirmListener confirmListener;

    BlockResultCallback(BlockConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(WebResponse response) {

        if (response.result == null || !((SimpleResult) response.result).isSuccess()) {
            ToastUtils.showShort(R.string.block_failed);
        }
        else {
            ToastUtils.showShort(R.string.block_success);
            confirmListener.clickListener.activity.loadComments();
        }
    }
}
