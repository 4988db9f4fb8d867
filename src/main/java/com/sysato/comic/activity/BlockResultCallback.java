package com.sysato.comic.activity;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.base.ui.R;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

/**
 * Handles the result of the block request. On error it shows a failure toast and reloads the
 * ReadActivity comments; on success it only shows a toast.
 */
class BlockResultCallback implements ResponseCallback {

    final BlockConfirmListener confirmListener;

    BlockResultCallback(BlockConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(WebResponse response) {

        if (response.result == null) {
            ToastUtils.showShort(R.string.block_failed);
            confirmListener.clickListener.activity.loadComments();
        }
        else {
            ToastUtils.showShort(R.string.block_success);
        }
    }
}
