/*
 * A plain mutable holder of sixteen public fields with no JSON annotations, read and written
 * directly, whose toString prints every field in one fixed order.
 */
package app.data.model;

public class PlayRecord {
   /**
    * Numeric fields start at -1, except url_index, url_position and play_date, which start at 0.
    * String fields start as null.
    */
   public int type = -1;
   public String source_image = null;
   public String image_url = null;
   public String source = null;
   public String author = null;
   public String title = null;
   public String episode_title = null;
   public int comic_id = -1;
   public int status = -1;
   public int video_episode_id = -1;
   public int video_episode_count = -1;
   public int episode = -1;
   public int total_position = -1;
   public int url_index = 0;
   public int url_position = 0;
   public long play_date = 0L;

   @Override
   public String toString() {
      // Fields print in a fixed order that differs from declaration order, starting with comic_id.
      // Strings are wrapped in single quotes even when null, so an unset title prints as
      // title='null'. Numbers print bare, so a fresh record shows comic_id=-1.
      StringBuilder builder = new StringBuilder();
      builder.append("PlayRecord{comic_id=");
      builder.append(this.comic_id);
      builder.append(", video_episode_id=");
      builder.append(this.video_episode_id);
      builder.append(", video_episode_count=");
      builder.append(this.video_episode_count);
      builder.append(", image_url='");
      builder.append(this.image_url);
      builder.append('\'');
      builder.append(", title='");
      builder.append(this.title);
      builder.append('\'');
      builder.append(", author='");
      builder.append(this.author);
      builder.append('\'');
      builder.append(", type=");
      builder.append(this.type);
      builder.append(", episode=");
      builder.append(this.episode);
      builder.append(", episode_title='");
      builder.append(this.episode_title);
      builder.append('\'');
      builder.append(", source='");
      builder.append(this.source);
      builder.append('\'');
      builder.append(", source_image='");
      builder.append(this.source_image);
      builder.append('\'');
      builder.append(", status=");
      builder.append(this.status);
      builder.append(", total_position=");
      builder.append(this.total_position);
      builder.append(", url_index=");
      builder.append(this.url_index);
      builder.append(", url_position=");
      builder.append(this.url_position);
      builder.append(", play_date=");
      builder.append(this.play_date);
      builder.append('}');
      return builder.toString();
   }
}
