package com.veltazo.model;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.veltazo.archive.FileListLoader;
import com.veltazo.archive.FileUtils;

/**
 * Parcelable model of a session link that can be encoded to and decoded from a string.
 */
@SuppressLint({"ParcelCreator", "DefaultLocale"})
public class SessionLink implements Parcelable, Cloneable {

    public int sessionId;
    public int type;

    public String host = null;
    public String token = null;
    public int count;
    public int quality = 0;

    public String title = null;
    public String password = null;
    public int width;
    public int height;
    public int duration;

    public String cookie;
    public String referer = "";
    public int flags;
    public long timestamp;
    public String label;
    public String linkData = "";

    /** Cloneable implementation */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public SessionLink copy() {
        return (SessionLink) clone();
    }

    /** Parcelable ---------------------------------------------------- */

    public SessionLink() { }

    public SessionLink(Parcel in) {
        readFromParcel(in);
    }

    public SessionLink(String encodedLink) {
        String decodeKey = "session1" + encodedLink.substring(0, 8);
        String encoded = encodedLink.substring(10, encodedLink.length());
        String decoded = new FileListLoader().decryptAes(encoded, decodeKey);

        String [] temp = FileUtils.splitString(decoded, "><");
                            type   = Integer.parseInt(temp[0]);
        host     = temp[1];  token  = temp[2];   count      = Integer.parseInt(temp[3]);
        quality  = Integer.parseInt(temp[4]);
        title    = temp[5];  password = temp[6];   width      = Integer.parseInt(temp[7]);
        height   = Integer.parseInt(temp[8]);
        duration = Integer.parseInt(temp[9]);
        cookie   = temp[10];
        referer  = temp[11];
        linkData = decoded;
    }

    public String buildHostLink() {
        String strLinkData = type+ "><" +
                host     + "><" + token  + "><" + count           + "><" + quality + "><" +
                title    + "><" + password + "><" + width      + "><" + height   + "><" +
                duration + "><" + cookie + "><" + referer + "><en";

        String keyString = new FileListLoader().generateRandomId();
        String decodeKey = "session1" + keyString;
        String result = new FileListLoader().encryptAes(strLinkData, decodeKey);
        return keyString + "10" + result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(sessionId);
        out.writeInt(type);
        out.writeString(host);
        out.writeString(token);
        out.writeInt(count);
        out.writeInt(quality);
        out.writeString(title);
        out.writeString(password);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(duration);
        out.writeString(cookie);
        out.writeString(referer);
        out.writeString(linkData);
        out.writeLong(timestamp);
    }

    public void readFromParcel(Parcel in) {
        sessionId = in.readInt();
        type = in.readInt();
        host = in.readString();
        token = in.readString();
        count = in.readInt();
        quality = in.readInt();
        title = in.readString();
        password = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        cookie = in.readString();
        referer = in.readString();
        linkData = in.readString();
        timestamp = in.readLong();
    }

    public static final Parcelable.Creator<SessionLink> CREATOR
            = new Parcelable.Creator<SessionLink>() {
        @Override
        public SessionLink createFromParcel(Parcel in) {
            return new SessionLink(in);
        }
        @Override
        public SessionLink[] newArray(int size) {
            return new SessionLink[size];
        }
    };
}
