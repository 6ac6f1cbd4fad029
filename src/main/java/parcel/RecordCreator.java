/*
 * Rebuilds a ParcelRecord from a Parcel. The loop reads one field header at a time until the data
 * position reaches the end offset returned by beginObjectHeader. Field ids 1, 2 and 3 fill the
 * name, the int and the long, and any other id goes to skipUnknownField. finishObjectHeader then
 * closes the object.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class RecordCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int objectEnd = ParcelReader.beginObjectHeader(parcel);
        String name = null;
        int oldVersion = 0;
        // Fields that never appear keep these defaults. A repeated field id overwrites the earlier
        // value.
        long version = -1L;

        while(parcel.dataPosition() < objectEnd) {
            int headerValue = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(headerValue)) {
                case 1:
                    name = ParcelReader.readString(parcel, headerValue);
                    break;
                case 2:
                    oldVersion = ParcelReader.readInt(parcel, headerValue);
                    break;
                case 3:
                    version = ParcelReader.readLong(parcel, headerValue);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, headerValue);
            }
        }

        ParcelReader.finishObjectHeader(parcel, objectEnd);
        return new ParcelRecord(name, oldVersion, version);
    }


    @Override
    public final Object[] newArray(int size) {
        return new ParcelRecord[size];
    }
}
