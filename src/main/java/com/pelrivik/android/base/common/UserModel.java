/*
 * Holds a user's session values: token, identifiers, member level, expiry, status and registration
 * time. Its SerializedName keys set the JSON names Gson uses, and the class is Parcelable so it
 * can pass between Android components. writeToParcel, the Parcel constructor and readFromParcel
 * share one field order, so any change must be made in all three.
 */
package com.pelrivik.android.base.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pelrivik.android.base.BaseLocalModel;

public class UserModel extends BaseLocalModel implements Parcelable{

    public String token;
    public String snid;

    public boolean new_user;

    /**
     * Gson maps this field to "userId", which is distinct from user_id below with its own
     * "user_id" key.
     */
    @SerializedName("userId")
    public String userid;

    @SerializedName("memberLevel")
    public int memberlevel;

    @SerializedName("expire_time")
    public long expireTime;

    public boolean exist;
    public int status;

    public String item_id;
    public int period;

    @SerializedName("user_id")
    public String user_id;
    @SerializedName("user_level")
    public int user_level;
    public long register_time;


    public UserModel(){

    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Fills an existing instance from a Parcel in the same order as the Parcel constructor, so it
     * reads correctly only from data written by writeToParcel.
     */
    public void readFromParcel(Parcel in){
        token = in.readString();
        snid = in.readString();
        // A boolean travels as one byte: writeToParcel writes 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        new_user = in.readByte() != 0;

        userid = in.readString();
        memberlevel = in.readInt();
        expireTime = in.readLong();
        exist = in.readByte() != 0;
        status = in.readInt();
        item_id = in.readString();
        period = in.readInt();
        user_id = in.readString();
        user_level = in.readInt();
        register_time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserModel:" + "userid:" + userid + ",memberlevel:" + memberlevel + ",exist:" + exist + ",status:" + status + ",snid:" + snid + ",new_user:"+new_user;
    }

    /**
     * Writes 13 values in a fixed order (strings, one byte per boolean, ints and longs), and both
     * readers consume them by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeString(snid);
        dest.writeByte((byte)(new_user ? 1 : 0));

        dest.writeString(userid);
        dest.writeInt(memberlevel);
        dest.writeLong(expireTime);
        dest.writeByte((byte) (exist ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(item_id);
        dest.writeInt(period);
        dest.writeString(user_id);
        dest.writeInt(user_level);
        dest.writeLong(register_time);
    }

    /**
     * Reads the 13 values in write order; reading an int where a long was written would misread
     * every later field.
     */
    protected UserModel(Parcel in) {
        token = in.readString();
        snid = in.readString();
        new_user = in.readByte() != 0;

        userid = in.readString();
        memberlevel = in.readInt();
        expireTime = in.readLong();
        exist = in.readByte() != 0;
        status = in.readInt();
        item_id = in.readString();
        period = in.readInt();
        user_id = in.readString();
        user_level = in.readInt();
        register_time = in.readLong();
    }
}
