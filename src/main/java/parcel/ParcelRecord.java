package parcel;

import android.os.Parcel;
import android.os.Parcelable;


/** A named feature with a version; -1 for version means oldVersion is the one that counts. */
public final class ParcelRecord implements Parcelable {
    /**
     * Unchecked raw Creator; RecordCreator builds ParcelRecord objects.
     */
    public static final Parcelable.Creator CREATOR = new RecordCreator();
    public final String name;
    public final int oldVersion;
    public final long version;

    public ParcelRecord(String name, int oldVersion, long version) {
        this.name = name;
        this.oldVersion = oldVersion;
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Writes the fields that RecordCreator reads, each under its id with a long-form size. */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The object header wraps the three fields. Its size is patched last so it covers them
        // all.
        int object = begin(parcel, ParcelReader.OBJECT_HEADER);
        int field = begin(parcel, 1);
        parcel.writeString(name);
        end(parcel, field);
        field = begin(parcel, 2);
        parcel.writeInt(oldVersion);
        end(parcel, field);
        field = begin(parcel, 3);
        parcel.writeLong(version);
        end(parcel, field);
        end(parcel, object);
    }

    private static int begin(Parcel parcel, int id) {
        // Always the long form: all-ones high half with the id below, then a 0 placeholder for the
        // size.
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void end(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        // Steps back over the placeholder to write the real size, then returns to the end.
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
