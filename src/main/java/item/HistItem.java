package item;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltazo.model.Bookmark;

/**
 * The reader's history or bookmark record (a TB_HISTORY / TB_BOOKMARK row). It is the in-repo
 * com.veltazo.model.Bookmark under the name the reader uses; the fields and the parcel layout are
 * Bookmark's.
 */
public class HistItem extends Bookmark {
    public static final Parcelable.Creator<HistItem> CREATOR = new Parcelable.Creator<HistItem>() {
        @Override
        public HistItem createFromParcel(Parcel parcel) {
            return new HistItem(parcel);
        }

        @Override
        public HistItem[] newArray(int size) {
            return new HistItem[size];
        }
    };

    public HistItem() {
    }

    public HistItem(Parcel in) {
        super(in);
    }
}
