package parcel;

import android.os.Parcel;

/**
 * Reads objects written as id-tagged fields: each field starts with a header int holding the id in
 * its low 16 bits and the size in its high 16 bits, or 0xFFFF there and the size in the next int.
 */
public final class ParcelReader {
    public static final int OBJECT_HEADER = 0x4F45;

    public static int readHeader(Parcel parcel) {
        return parcel.readInt();
    }

    public static int getFieldId(int header) {
        return header & 0xFFFF;
    }

    private static int readSize(Parcel parcel, int header) {
        // An all-ones high half marks the long form, with the size in the next int. E.g.
        // 0x00080001 is field 1 with 8 bytes, while 0xFFFF0001 reads the size next.
        return (header & 0xFFFF0000) != 0xFFFF0000 ? header >>> 16 : parcel.readInt();
    }

    /** Returns the position where the object ends. */
    public static int beginObjectHeader(Parcel parcel) {
        int header = readHeader(parcel);
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        // Rejects a wrong id, a negative size, or a size past the data before any field is read.
        if (getFieldId(header) != OBJECT_HEADER || size < 0 || start + size > parcel.dataSize()) {
            throw new IllegalArgumentException("Bad object header 0x" + Integer.toHexString(header));
        }
        return start + size;
    }

    public static void finishObjectHeader(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) throw new IllegalArgumentException("Overread allowed size end=" + end);
    }

    public static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        // Steps over the field's bytes without reading them.
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    public static String readString(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        int pos = parcel.dataPosition();
        // A zero size stands for null.
        if (size == 0) return null;
        String value = parcel.readString();
        // The position is set from the field's size, not from what readString consumed.
        parcel.setDataPosition(pos + size);
        return value;
    }

    public static int readInt(Parcel parcel, int header) {
        // The size is read only to step past a long-form header.
        readSize(parcel, header);
        return parcel.readInt();
    }

    public static long readLong(Parcel parcel, int header) {
        readSize(parcel, header);
        return parcel.readLong();
    }
}
