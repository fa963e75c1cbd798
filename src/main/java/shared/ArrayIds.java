package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's string-array resource ids, as aapt numbers them in R. */
public final class ArrayIds {
    public static final int descriptions = R.array.descriptions;
    /**
     * Entries are in pack order, and the index is the pack number counted from 0.
     */
    public static final int sound_packs = R.array.sound_packs;
}
