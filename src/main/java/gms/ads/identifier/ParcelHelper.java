package gms.ads.identifier;

import android.os.Parcel;

/**
 * Booleans travel as an int, 1 for true and 0 for false.
 */
public final class ParcelHelper {
	public static boolean readBoolean(Parcel parcel) {
		return parcel.readInt() != 0;
	}

	public static void writeBoolean(Parcel parcel, boolean value) {
		parcel.writeInt(value ? 1 : 0);
	}
}
