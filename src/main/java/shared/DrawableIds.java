package shared;

import com.garvevik.audiosoundsprojects.R;

/** The app's drawable resource ids, as aapt numbers them in R. */
public final class DrawableIds {
    /**
     * Ids, not images. Load them with getDrawable or setImageResource.
     */
    public static final int ic_favorite = R.drawable.ic_favorite;
    public static final int ic_favorite_border = R.drawable.ic_favorite_border;
    public static final int ic_pause = R.drawable.ic_pause;
    public static final int ic_play = R.drawable.ic_play;
    public static final int progress_loop = R.drawable.progress_loop;
    public static final int progress_loop_cancel = R.drawable.progress_loop_cancel;
}
