/*
 * Caches external storage figures in static fields and formats them for display.
 * refreshStorageStats fills total, available and used bytes from StatFs, trying the download
 * directory first and then the external storage root. It zeroes all three when storage is
 * unmounted or both reads fail. Only getAvailableBytes refreshes; the other getters return
 * whatever the last refresh stored, which is zero before any refresh.
 */
package app.download3;

import android.os.Environment;
import android.os.StatFs;

/**
 * <h1>描述</h1>
 * <br>管理下载时需要用到的存储空间属性。
 */
public abstract class StorageInfo {
    private static long totalBytes = 0L;
    private static long availableBytes = 0L;
    private static long usedBytes = 0L;

    public static long getAvailableBytes() {
        // 刷新sdcard空间
        refreshStorageStats();
        return availableBytes;
    }

    /**
     * Uses the cached value, so call getAvailableBytes or refreshStorageStats first for a current
     * figure.
     */
    public static String getAvailableSizeText() {
        return formatSize(availableBytes, 2);
    }

    public static long getTotalBytes() {
        return totalBytes;
    }

    public static String getUsedSizeText() {
        return formatSize(usedBytes, 2);
    }

    public static boolean isExternalStorageMounted() {
        // 判断sdcard是否已挂载
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Picks the largest unit the size reaches, dividing by powers of 1024; e.g. 1,536 bytes gives
     * 1.5, printed "1.50KB" for 2 or more decimals, "1.5KB" for 1, and "1KB" for 0 or less because
     * the cast truncates. String.format uses the default locale, so the decimal mark can vary.
     */
    public static String formatSize(long sizeInBytes, int onSingleFloatLength) {
        String unitType = "B";
        float displaySize = sizeInBytes;
        if (sizeInBytes >= (1024L * 1024L * 1024L)) {
            displaySize = displaySize / (1024.0F * 1024.0F * 1024.0F); // 计算GB
            unitType = "GB";
        } else if (sizeInBytes >= (1024L * 1024L)) {
            displaySize = displaySize / (1024.0F * 1024.0F); // 计算MB
            unitType = "MB";
        } else if (sizeInBytes >= (1024L)) {
            displaySize = displaySize / (1024.0F); // 计算KB
            unitType = "KB";
        }

        String outputText;
        if (onSingleFloatLength >= 2) {
            outputText = String.format("%.2f%s", displaySize, unitType);
        } else if (onSingleFloatLength == 1) {
            outputText = String.format("%.1f%s", displaySize, unitType);
        } else {
            outputText = String.format("%d%s", (int) displaySize, unitType);
        }

        return outputText;
    }

    public static void refreshStorageStats() { // 刷新外部存储的可用、总量与已用空间
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            try {
                // StatFs throws on a path it can't stat, such as a download folder that doesn't
                // exist yet, which drops to the fallback below.
                StatFs tStatFs = new StatFs(
                        DownloadPathHelper.getDownloadDirectory());
                // Casting to long before multiplying keeps block size times block count from
                // overflowing int on large volumes.
                availableBytes = (long) tStatFs.getBlockSize()
                        * tStatFs.getAvailableBlocks();
                totalBytes = (long) tStatFs.getBlockSize() * tStatFs.getBlockCount();
                usedBytes = totalBytes - availableBytes;
            } catch (Exception e) {
                try {
                    StatFs tStatFs = new StatFs(Environment
                            .getExternalStorageDirectory().getPath());
                    availableBytes = (long) tStatFs.getBlockSize()
                            * tStatFs.getAvailableBlocks();
                    totalBytes = (long) tStatFs.getBlockSize()
                            * tStatFs.getBlockCount();
                    usedBytes = totalBytes - availableBytes;
                } catch (Exception e2) {
                    availableBytes = 0L;
                    usedBytes = 0L;
                    totalBytes = 0L;
                }
            }
        } else {
            availableBytes = 0L;
            usedBytes = 0L;
            totalBytes = 0L;
        }
    }

}
