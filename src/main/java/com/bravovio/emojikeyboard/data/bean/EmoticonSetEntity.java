/*
 * Describes one emoji pack: a name, a pack icon reference and the list of EmojiModel entries it
 * contains, all carried through a Parcel. The list is written with writeList and rebuilt on read
 * with EmojiModel's class loader, so the elements are restored through EmojiModel.CREATOR.
 */
package com.bravovio.emojikeyboard.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：一个EmoticonSetEntity对应一个emoji资源包
 */
public class EmoticonSetEntity implements Parcelable {
    public String name;
    public String setIconUri;
    /**
     * Starts empty so a new set can be filled with add without a null check.
     */
    public List<EmojiModel> emojiModels =new ArrayList<>();

    public EmoticonSetEntity() {
    }

    @Override
    public String toString() {
        return "EmoticonSetEntity{" +
                "name='" + name + '\'' +
                ", setIconUri='" + setIconUri + '\'' +
                ", emojiModels=" + emojiModels +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.setIconUri);
        dest.writeList(this.emojiModels);
    }

    protected EmoticonSetEntity(Parcel in) {
        this.name = in.readString();
        this.setIconUri = in.readString();
        // readList appends into the list it is given, so a fresh list is needed; the class loader
        // lets the Parcel find EmojiModel's creator.
        this.emojiModels = new ArrayList<EmojiModel>();
        in.readList(this.emojiModels, EmojiModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<EmoticonSetEntity> CREATOR = new Creator<EmoticonSetEntity>() {
        @Override
        public EmoticonSetEntity createFromParcel(Parcel source) {
            return new EmoticonSetEntity(source);
        }

        @Override
        public EmoticonSetEntity[] newArray(int size) {
            return new EmoticonSetEntity[size];
        }
    };
}
