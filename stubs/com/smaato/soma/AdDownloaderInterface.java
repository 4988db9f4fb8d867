// Stand-in for the Smaato (SOMA) SDK's ad downloader handed to a listener.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
