package com.sysato.tv.phonepaysdk.data;

import com.bravovio.web.WebTasks;
import com.sysato.tv.phonepaysdk.model.ScannerInfoModel;

/** The scan screen's prompt: the scanner info a request of the app has kept, or null. */
public class ScannerInfoProvider {

    public static ScannerInfoModel getScannerInfo() {
        return (ScannerInfoModel) WebTasks.getDefault(ScannerInfoModel.class);
    }
}
