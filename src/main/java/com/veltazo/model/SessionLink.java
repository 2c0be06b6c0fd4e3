/*
 * Holds the settings of a remote session and converts them to and from a single encrypted string
 * and an Android Parcel. buildHostLink joins twelve fields and a closing "en" with "><". It
 * encrypts the result with a key made of "session1" and a fresh random id, then puts that id and
 * "10" in front. The String constructor reverses this: it takes the first eight characters as the
 * key suffix, skips two, decrypts the rest and reads the fields back by position. writeToParcel
 * and readFromParcel must keep the same field order.
 */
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
    public String address = null;
    public int port;
    public int mode = 0;

    public String userId = null;
    public String password = null;
    public int encoding;
    public int height;
    public int temp1;

    public String subPath;
    public String referer = "";
    public int flags;
    public long timestamp;
    public String label;
    public String linkData = "";

    /** Cloneable implementation */
    @Override
    public Object clone() {
        // Field-by-field copy; the String fields are shared, and Strings cannot change.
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
        // Input shorter than ten characters throws StringIndexOutOfBoundsException here.
        String decodeKey = "session1" + encodedLink.substring(0, 8);
        String encoded = encodedLink.substring(10, encodedLink.length());
        String decoded = new FileListLoader().decryptAes(encoded, decodeKey);

        String [] temp = FileUtils.splitString(decoded, "><");
                            // Each numeric position must parse as an int, or NumberFormatException
                            // is thrown.
                            type   = Integer.parseInt(temp[0]);
        host     = temp[1];  address = temp[2];  port       = Integer.parseInt(temp[3]);
        mode     = Integer.parseInt(temp[4]);
        userId   = temp[5];  password = temp[6];   encoding   = Integer.parseInt(temp[7]);
        height   = Integer.parseInt(temp[8]);
        temp1    = Integer.parseInt(temp[9]);
        subPath  = temp[10];
        referer  = temp[11];
        // linkData keeps the whole decrypted text, including the trailing "en" element that no
        // field reads.
        linkData = decoded;
    }

    public String buildHostLink() {
        String strLinkData = type+ "><" +
                host     + "><" + address + "><" + port            + "><" + mode    + "><" +
                userId   + "><" + password + "><" + encoding   + "><" + height   + "><" +
                temp1    + "><" + subPath + "><" + referer + "><en";

        String keyString = new FileListLoader().generateRandomId();
        String decodeKey = "session1" + keyString;
        String result = new FileListLoader().encryptAes(strLinkData, decodeKey);
        // The "10" sits at positions eight and nine when keyString is eight characters long, which
        // is where the decoding constructor skips.
        return keyString + "10" + result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order is the order readFromParcel reads back.
        out.writeInt(sessionId);
        out.writeInt(type);
        out.writeString(host);
        out.writeString(address);
        out.writeInt(port);
        out.writeInt(mode);
        out.writeString(userId);
        out.writeString(password);
        out.writeInt(encoding);
        out.writeInt(height);
        out.writeInt(temp1);
        out.writeString(subPath);
        out.writeString(referer);
        out.writeString(linkData);
        out.writeLong(timestamp);
    }

    public void readFromParcel(Parcel in) {
        sessionId = in.readInt();
        type = in.readInt();
        host = in.readString();
        address = in.readString();
        port = in.readInt();
        mode = in.readInt();
        userId = in.readString();
        password = in.readString();
        encoding = in.readInt();
        height = in.readInt();
        temp1 = in.readInt();
        subPath = in.readString();
        referer = in.readString();
        linkData = in.readString();
        timestamp = in.readLong();
    }

    // Used by Android to rebuild instances from a Parcel through the Parcel constructor.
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
