package playit.videoplayer.musicplayer;

import android.content.Context;

import videomaker.slideshow.editor.photo.editor.R;

/** Builds the native ad view of the exit popup, with its own layout. */
public class ExitPopupAdFactory extends ExploreTileAdFactory {
	public ExitPopupAdFactory(Context context) {
		super(context, R.layout.ad_exit_popup);
	}
}
