/*
 * Carries one sign-in identity (network, user name, display name and server key) and moves it
 * between Android components as a Parcel. CommentsManager copies these four values into
 * preferences when an identity becomes current.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One identity the user can comment as: a network with the user's name and display name on it.
 */
public class LoginIdentity implements Parcelable {
    public String network;
    public String userName;
    public String displayName;
    public String serverKey;

    public LoginIdentity(String network, String userName, String displayName, String serverKey) {
        this.network = network;
        this.userName = userName;
        this.displayName = displayName;
        this.serverKey = serverKey;
    }

    protected LoginIdentity(Parcel in) {
        // Java evaluates the four reads left to right, which matches the order writeToParcel
        // writes them in.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(network);
        dest.writeString(userName);
        dest.writeString(displayName);
        dest.writeString(serverKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // A null display name prints as "null"; display name X on network anonymous gives "X
        // (anonymous)".
        return displayName + " (" + network + ")";
    }

    public static final Creator<LoginIdentity> CREATOR = new Creator<LoginIdentity>() {
        @Override
        public LoginIdentity createFromParcel(Parcel source) {
            return new LoginIdentity(source);
        }

        @Override
        public LoginIdentity[] newArray(int size) {
            return new LoginIdentity[size];
        }
    };
}
