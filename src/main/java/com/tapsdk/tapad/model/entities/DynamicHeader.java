/*
 * A name and value pair that is sent as a request header with a monitor URL. It is Parcelable so
 * it can travel inside an Intent or a Binder call. The parcel holds the two strings in a fixed
 * order, name then value, and CREATOR reads them back in that order.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/** One request header sent with a monitor URL. */
public class DynamicHeader implements Parcelable {
    public final String name;
    public final String value;

    public DynamicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public static final Creator<DynamicHeader> CREATOR = new Creator<DynamicHeader>() {
        @Override
        public DynamicHeader createFromParcel(Parcel source) {
            // Java evaluates arguments from left to right, so the first readString gives the name
            // and the second gives the value, which matches the order in writeToParcel.
            return new DynamicHeader(source.readString(), source.readString());
        }

        @Override
        public DynamicHeader[] newArray(int size) {
            return new DynamicHeader[size];
        }
    };
}
