// Stand-in for the google_mobile_ads Flutter plugin, which Maven Central does not serve: it keeps
// the native-ad factories registered on each engine, for the engine's side to ask for by id.
package io.flutter.plugins.googlemobileads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import io.flutter.embedding.engine.FlutterEngine;

public class GoogleMobileAdsPlugin {
    private static final Map<FlutterEngine, Map<String, NativeAdFactory>> factories = new WeakHashMap<>();

    public interface NativeAdFactory {
        NativeAdView createNativeAd(NativeAd nativeAd, Map<String, Object> customOptions);
    }

    public static synchronized boolean registerNativeAdFactory(FlutterEngine engine, String factoryId, NativeAdFactory factory) {
        Map<String, NativeAdFactory> byId = factories.computeIfAbsent(engine, e -> new HashMap<>());
        if (byId.containsKey(factoryId)) return false;
        byId.put(factoryId, factory);
        return true;
    }

    public static synchronized NativeAdFactory unregisterNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> byId = factories.get(engine);
        return byId == null ? null : byId.remove(factoryId);
    }

    /** The engine's side: the factory registered under this id, or null. */
    public static synchronized NativeAdFactory getNativeAdFactory(FlutterEngine engine, String factoryId) {
        Map<String, NativeAdFactory> byId = factories.get(engine);
        return byId == null ? null : byId.get(factoryId);
    }
}
