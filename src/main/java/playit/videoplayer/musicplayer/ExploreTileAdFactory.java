/*
 * Implements the native ad factory of the Google Mobile Ads Flutter plugin. Each createNativeAd
 * call inflates the chosen layout inside a new NativeAdView, fills and registers its headline,
 * body, call-to-action and icon views, then binds the ad. Subclasses reuse all of this by passing
 * another layout to the package-private constructor.
 */
package playit.videoplayer.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Map;

import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;
import videomaker.slideshow.editor.photo.editor.R;

/** Builds the native ad view of the explore tiles: headline, body, call to action and icon. */
public class ExploreTileAdFactory implements GoogleMobileAdsPlugin.NativeAdFactory {
	private final Context context;
	private final int layout;

	public ExploreTileAdFactory(Context context) {
		this(context, R.layout.ad_explore_tile);
	}

	/**
	 * Package-private, so only classes in this package, such as the exit popup factory, can pick a
	 * different layout.
	 */
	ExploreTileAdFactory(Context context, int layout) {
		this.context = context;
		this.layout = layout;
	}

	@Override
	public NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions) {
		NativeAdView adView = new NativeAdView(context);
		// attachToRoot true places the layout inside adView, so the ad_ ids are found through
		// adView.
		LayoutInflater.from(context).inflate(layout, adView, true);
		// Each text view is registered with adView whether or not its asset is present.
		adView.setHeadlineView(show(adView.findViewById(R.id.ad_headline), nativeAd.getHeadline()));
		adView.setBodyView(show(adView.findViewById(R.id.ad_body), nativeAd.getBody()));
		adView.setCallToActionView(show(adView.findViewById(R.id.ad_call_to_action), nativeAd.getCallToAction()));
		ImageView icon = adView.findViewById(R.id.ad_icon);
		if (nativeAd.getIcon() != null) {
			icon.setImageDrawable(nativeAd.getIcon().getDrawable());
		} else {
			icon.setVisibility(View.GONE);
		}
		adView.setIconView(icon);
		// The ad is bound only after every asset view has been registered with adView.
		adView.setNativeAd(nativeAd);
		return adView;
	}

	/** Shows the text, or hides the view when the ad has none. */
	private static TextView show(TextView view, String text) {
		view.setText(text);
		// Only null hides the view; an empty string still leaves it visible.
		view.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return view;
	}
}
