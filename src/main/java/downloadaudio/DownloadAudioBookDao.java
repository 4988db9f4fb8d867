package downloadaudio;

import com.sysato.comic.db.download.audio.DownloadAudioBookInfo;

import java.util.List;

public interface DownloadAudioBookDao{
	void update(DownloadAudioBookInfo bookInfo);

	void updateProgress(int id, int progress);

	DownloadAudioBookInfo getBookInfo(int id);

	/**
	 * Returns a raw List, so callers cast the elements themselves.
	 */
	List getAll();
}
