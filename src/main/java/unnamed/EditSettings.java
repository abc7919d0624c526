/*
 * Holds seven display values (visibility, x and y offset, width, height, rotation, alpha) as
 * public fields and carries them through a Parcel. The Parcel constructor must read in exactly the
 * order writeToParcel writes: one visibility byte, then six ints from offsetX to alpha. Any change
 * to one side must be made to the other as well.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class EditSettings implements Parcelable {
    /**
     * The platform finds this static field by its name when it unparcels the object. It rebuilds
     * each instance through the Parcel constructor.
     */
    public static final Parcelable.Creator<EditSettings> CREATOR = new Parcelable.Creator<EditSettings>() {
        @Override
        public EditSettings createFromParcel(Parcel source) {
            return new EditSettings(source);
        }

        @Override
        public EditSettings[] newArray(int size) {
            return new EditSettings[size];
        }
    };
    public int alpha;
    public int height;
    public int offsetX;
    public int offsetY;
    public int rotation;
    public boolean visible;
    public int width;

    public EditSettings() {
    }

    public EditSettings(Parcel p) {
        boolean z = true;
        // Only a byte of exactly 1 reads as visible. Any other byte value gives false.
        if (p.readByte() != (byte) 1) {
            z = false;
        }
        this.visible = z;
        this.offsetX = p.readInt();
        this.offsetY = p.readInt();
        this.width = p.readInt();
        this.height = p.readInt();
        this.rotation = p.readInt();
        this.alpha = p.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.offsetX);
        dest.writeInt(this.offsetY);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotation);
        dest.writeInt(this.alpha);
    }
}
