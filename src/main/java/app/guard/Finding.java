/*
 * Carries a category and value string across a Parcel: writeToParcel writes category then value,
 * and createFromParcel reads them back in that same order.
 */
package app.guard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reported finding: its category and the value found.
 */
public final class Finding implements Parcelable {
    public final String category;
    public final String value;

    public Finding(String category, String value) {
        this.category = category;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category);
        dest.writeString(value);
    }

    public static final Creator<Finding> CREATOR = new Creator<Finding>() {
        @Override
        public Finding createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read fills category; swapping
            // the writes would swap the fields.
            return new Finding(in.readString(), in.readString());
        }

        @Override
        public Finding[] newArray(int size) {
            return new Finding[size];
        }
    };

    @Override
    public String toString() {
        // Example: category "a" and value "b" print as "a=b"; a null prints as "null".
        return category + "=" + value;
    }
}
