/*
 * Groups the fastjson-mapped pieces of a home banner response: columns with an image, target url
 * and name, tabs with an id and name, and banners with an image and url. Each piece is Parcelable
 * so it can travel in a Bundle. The outer class declares no fields of its own.
 */
package com.sysato.community.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class HomeBanner {

    @JSONType
    public static class Columns implements Parcelable {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "url")
        public String url;
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "page_name")
        public String pageName;

        /**
         * Writes imageUrl, url, name, pageName in that order; the Parcel constructor below must
         * read the same order or every field shifts. ThreeBtns relies on this when it puts a
         * clicked column into a Bundle.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageUrl);
            dest.writeString(this.url);
            dest.writeString(this.name);
            dest.writeString(this.pageName);
        }

        protected Columns(Parcel in) {
            this.imageUrl = in.readString();
            this.url = in.readString();
            this.name = in.readString();
            this.pageName = in.readString();
        }

        /**
         * Lets Parcel and Bundle rebuild Columns, such as when a receiver reads the parcelable
         * back from the click Bundle.
         */
        public static final Creator<Columns> CREATOR = new Creator<Columns>() {
            public Columns createFromParcel(Parcel source) {
                return new Columns(source);
            }

            public Columns[] newArray(int size) {
                return new Columns[size];
            }
        };

        /**
         * Leaves every field null until it is assigned.
         */
        public Columns() {
        }

        @Override
        public String toString() {
            return "Columns{" +
                    "image_url='" + imageUrl + '\'' +
                    ", url='" + url + '\'' +
                    ", name='" + name + '\'' +
                    ", page_name='" + pageName + '\'' +
                    '}';
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

    }

    @JSONType
    public static class Tab implements Parcelable {

        @JSONField(name = "id")
        public int id;
        @JSONField(name = "name")
        public String name;

        /**
         * Writes the int id before the name, matching the Parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeString(this.name);
        }

        public Tab() {
        }

        protected Tab(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
        }

        public static final Creator<Tab> CREATOR = new Creator<Tab>() {
            public Tab createFromParcel(Parcel source) {
                return new Tab(source);
            }

            public Tab[] newArray(int size) {
                return new Tab[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @JSONType
    public static class Banners implements Parcelable {
        @JSONField(name = "image_url")
        public String imageUrl;
        @JSONField(name = "url")
        public String url;

        /**
         * Only imageUrl then url are parceled, in the order the constructor reads them.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.imageUrl);
            dest.writeString(this.url);
        }

        public Banners() {
        }

        protected Banners(Parcel in) {
            this.imageUrl = in.readString();
            this.url = in.readString();
        }

        public static final Creator<Banners> CREATOR = new Creator<Banners>() {
            public Banners createFromParcel(Parcel source) {
                return new Banners(source);
            }

            public Banners[] newArray(int size) {
                return new Banners[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

    }

}
