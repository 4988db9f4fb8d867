package com.sysato.comic.download.models;

import java.io.Serializable;

/**
 * A downloaded work (a row of download_detail.db): its id, title, cover, counts, author, type,
 * status, when it was saved, its folder, language and whether "urge more" is on.
 */
public class DownloadDetailInfo implements Serializable {
    public int comicId;
    public String title;
    public String imageUrl;
    public int episodeCount;
    public int totalCount;
    public String author;
    public int type;
    public int status;
    public long timestamp;
    public String episodePath;
    public int language;
    public int urgeMore;
}
