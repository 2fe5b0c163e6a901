/*
 * Holds one channel with its id, name and two flags, and implements Parcelable so it can be
 * written into and rebuilt from a Parcel.
 */
package com.obneza.news.data.modle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 频道
 */
public class Channel implements Parcelable {

    private int id;
    private String name;
    /**
     * 置顶的频道不能拖动
     */
    private boolean top;
    /**
     * 固定的频道不能删除
     */
    private boolean fixed;

    public Channel() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: int, string, byte, byte. A field added
     * in one place and not the other shifts every later read.
     */
    protected Channel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        top = in.readByte() != 0;
        fixed = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isFixed() {
        return fixed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Each flag is written as one byte, 1 or 0. The reading constructor treats any non-zero
        // byte as true.
        dest.writeByte((byte) (top ? 1 : 0));
        dest.writeByte((byte) (fixed ? 1 : 0));
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public String toString() {
        return "Channel{id=" + id + ", name='" + name + "', top=" + top + ", fixed=" + fixed + "}";
    }
}
