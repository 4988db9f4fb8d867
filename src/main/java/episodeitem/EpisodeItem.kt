package episodeitem

import com.sysato.comic.models.ComicDetailEpisodesResult.Episode

/** One episode row of the video catalogue; selected marks the episode playing. */
class EpisodeItem(val episode: Episode, var selected: Boolean)
