/*
 * Registers two native ad factories with the Flutter engine under the string IDs "exploreTile" and
 * "exitPopup" when the engine is configured, and removes them under the same IDs when the engine
 * is cleaned up.
 */
package playit.videoplayer.musicplayer;

import android.content.Context;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

public final class MainActivity extends FlutterActivity {
	public void cleanUpFlutterEngine(FlutterEngine flutterEngine) {
		super.cleanUpFlutterEngine(flutterEngine);
		// These IDs must match the ones registered in configureFlutterEngine, or the factories
		// stay registered on the engine.
		GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "exploreTile");
		GoogleMobileAdsPlugin.unregisterNativeAdFactory(flutterEngine, "exitPopup");
	}
	public void configureFlutterEngine(FlutterEngine flutterEngine) {
		super.configureFlutterEngine(flutterEngine);

		// Register the custom native ad factories.
		Context context = getContext();
		// This runs after the super call, which registers the engine's plugins before the
		// factories are added.
		GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "exploreTile", new ExploreTileAdFactory(context));
		GoogleMobileAdsPlugin.registerNativeAdFactory(flutterEngine, "exitPopup", new ExitPopupAdFactory(context));
		
	}
}
