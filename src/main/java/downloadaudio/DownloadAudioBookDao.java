/*
 * Declares the storage calls for downloaded audio book records: remove one, update progress, fetch
 * one by episode id or all.
 */
package downloadaudio;

import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;

import java.util.List;

public interface DownloadAudioBookDao {
	void remove(DownloadAudioBookInfo info);

	void updateProgress(int audioBookId, int episodeId);

	DownloadAudioBookInfo getBookInfo(int episodeId);

	List<DownloadAudioBookInfo> getAll();
}
