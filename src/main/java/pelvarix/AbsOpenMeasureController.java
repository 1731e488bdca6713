/*
 * Creates and drives OM SDK ad sessions for one ad and forwards playback events to them. The
 * constructor builds an OmHelper, which at once starts a background thread that refreshes a cached
 * measurement service script at most once a day. Later, createWebViewSession or
 * createNativeSession activates the OM SDK if needed and stores the new session in the outer
 * adSession field; for a native player it also stores a VideoEvents emitter in videoEvents. Vendor
 * key, parameters and verification URLs live in fields filled by the setters or by parseOmJson. A
 * finished flag, set by finishSession and cleared by startSession, turns view registration,
 * impressions and every video event into no-ops after the session ends.
 */
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.vpon.Omid;
import com.iab.omid.library.vpon.adsession.AdEvents;
import com.iab.omid.library.vpon.adsession.AdSession;
import com.iab.omid.library.vpon.adsession.AdSessionConfiguration;
import com.iab.omid.library.vpon.adsession.AdSessionContext;
import com.iab.omid.library.vpon.adsession.Owner;
import com.iab.omid.library.vpon.adsession.Partner;
import com.iab.omid.library.vpon.adsession.VerificationScriptResource;
import com.iab.omid.library.vpon.adsession.video.InteractionType;
import com.iab.omid.library.vpon.adsession.video.PlayerState;
import com.iab.omid.library.vpon.adsession.video.Position;
import com.iab.omid.library.vpon.adsession.video.VastProperties;
import com.iab.omid.library.vpon.adsession.video.VideoEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public abstract class AbsOpenMeasureController implements PlaybackCallback {

    /**
     * Written by OmHelper's create methods, which replace it on each successful call; every method
     * here does nothing while it is null.
     */
    AdSession adSession = null;
    /**
     * Assigned only by createNativeSession with a native player, so the video event forwarders
     * stay silent for a WebView session.
     */
    private VideoEvents videoEvents = null;
    /**
     * Set by finishSession and cleared by startSession; every other event method checks it before
     * reaching the OM SDK.
     */
    private boolean finished = false;
    protected Context context;
    protected String replacementId;
    protected String adId;
    /**
     * These three stay null until a setter or parseOmJson fills them.
     */
    String vendorKey = null;
    List<String> vendorUrls = null;
    String vendorParam = null;
    OmHelper omHelper;

    AbsOpenMeasureController(Context context, String replacementId, String adid) {
        this.context = context;
        this.replacementId = replacementId;
        this.adId = adid;
        // context is assigned above first because the helper's refresh thread reads this outer
        // field, not the helper's own weak reference.
        omHelper = new OmHelper(context, replacementId, adid);
    }

    @Override
    public void startSession() {
        // finished is not consulted here and is reset after start, so events are forwarded again
        // once a session is started after a finish.
        if (adSession != null) {
            adSession.start();
            Logger.debug("AbsOpenMeasureController", "adSession(" + adSession.getAdSessionId() + ") start!!");
            finished = false;
        }
    }

    @Override
    public void registerAdView(View adView) {
        Logger.debug("AbsOpenMeasureController", "adView is null ? " + (adView == null));
        if (!finished && adSession != null) {
            Logger.debug("AbsOpenMeasureController", "adSession(" + adSession.getAdSessionId() + ").registerAdView");
            adSession.registerAdView(adView);
        }
    }

    @Override
    public void trackImpression() {
        if (!finished && adSession != null) {
            Logger.debug("AbsOpenMeasureController", "adSession(" + adSession.getAdSessionId()+ ").impressionOccurred !!!");
            // A new AdEvents wrapper is created on every call instead of being kept in a field.
            AdEvents.createAdEvents(adSession).impressionOccurred();
        }
    }

    @Override
    public void finishSession() {
        Logger.debug("AbsOpenMeasureController", "adSession is null ? " + (adSession == null));
        // Without a session, finished stays as it was, so event methods keep their current gating.
        if (adSession != null) {
            Logger.debug("AbsOpenMeasureController", "adSession(" + adSession.getAdSessionId() + ").finish invoked!!");
            adSession.finish();
            finished = true;
        }
    }

    public void setVendorParam(String vendorParam) {
        this.vendorParam = vendorParam;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }

    public void setVendorUrls(List<String> vendorUrls) {
        this.vendorUrls = vendorUrls;
    }

    @Override
    public List<String> getVendorUrls() {
        return vendorUrls;
    }

    void parseOmJson(String omJson) {
        if (omJson != null && !omJson.isEmpty()) {
            // Any JSONException, such as a missing key or an empty v array, ends parsing; fields
            // assigned before the failure keep their new values, so vendorUrls can change even
            // when k is absent.
            try {
                JSONObject omObject = new JSONObject(omJson);
                Logger.debug("AbsOpenMeasureController", "omJson.t : " + omObject.getString("t"));
                String compat = omObject.getString("t");
                JSONArray vendors = omObject.getJSONArray("v");
                Logger.debug("AbsOpenMeasureController", "vendor.length : " + vendors.length());
                JSONObject vendor = vendors.getJSONObject(0);
                JSONArray urlsJSONArray = vendor.getJSONArray("u");
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < urlsJSONArray.length(); i++) {
                    String url = urlsJSONArray.getString(i);
                    urls.add(url);
                }
                this.vendorUrls = urls;
                // Any t other than d, or a missing t (which throws first), decides whether k and p
                // are read; with t set to something else both must be present.
                if (!"d".equals(compat)) {
                    this.vendorKey = vendor.getString("k");
                    this.vendorParam = vendor.getString("p");
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void bufferStart() {
        // Each video forwarder below follows the same rule: the event reaches the OM SDK only
        // while the session is not finished and a native-player session has created videoEvents.
        if (!finished && videoEvents != null) {
            videoEvents.bufferStart();
        }
    }

    @Override
    public void bufferFinish() {
        if (!finished && videoEvents != null) {
            videoEvents.bufferFinish();
        }
    }

    @Override
    public void playerStateChange(PlayerState state) {
        if (!finished && videoEvents != null) {
            videoEvents.playerStateChange(state);
        }
    }


    @Override
    public void volumeChange(final long muteStatus) {
        if (!finished && videoEvents != null) {
            videoEvents.volumeChange(muteStatus);
        }
    }

    @Override
    public void complete() {
        if (!finished && videoEvents != null) {
            videoEvents.complete();
        }
    }

    @Override
    public void pause() {
        if (!finished && videoEvents != null) {
            videoEvents.pause();
        }
    }

    @Override
    public void resume() {
        if (!finished && videoEvents != null) {
            videoEvents.resume();
        }
    }

    @Override
    public void firstQuartile() {
        if (!finished && videoEvents != null) {
            videoEvents.firstQuartile();
        }
    }

    @Override
    public void midpoint() {
        if (!finished && videoEvents != null) {
            videoEvents.midpoint();
        }
    }

    @Override
    public void thirdQuartile() {
        if (!finished && videoEvents != null) {
            videoEvents.thirdQuartile();
        }
    }

    @Override
    public void startVideo(final float duration, final float mediaPlayerVolume) {
        if (!finished && videoEvents != null) {
            videoEvents.start(duration, mediaPlayerVolume);
        }
    }

    @Override
    public void adUserInteraction(final InteractionType interactionType) {
        if (!finished && videoEvents != null) {
            videoEvents.adUserInteraction(interactionType);
        }
    }

    /**
     * An inner class, so it reads the outer context field and writes the outer adSession and
     * videoEvents fields directly, while its own contextRef is used for activation and asset
     * loading.
     */
    public class OmHelper {

        private WeakReference<Context> contextRef;
        private JSONObject replacementParams = new JSONObject();

        /**
         * omSession builder
         * Create an Ad session for an Ad in a WebView
         *
         * @param webView The webview to track
         * @return An instance of adSession, or null if webView is null
         */
        AdSession createWebViewSession(WebView webView) {
            Logger.debug("OmHelper", "getWebViewAdSession invoked!!");
            Logger.debug("OmHelper", "webView is null ? " + (webView == null));
            // Returns before activating the OM SDK, so a null view has no effect beyond logging.
            if(webView == null) return null;
            // Create an AdSessionConfiguration with native impression owner and no video events owner.
            ensureOmidActive();
            Owner videoEventsOwner = Owner.NONE;
            boolean isNativePlayer = false;
            Owner impressionOwner = Owner.NATIVE;
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(impressionOwner, videoEventsOwner, isNativePlayer);

            // Identifies the integration partner to the OM SDK.
            Partner partner = createPartner();
            // Create an AdSessionContext
            // The createHtmlAdSessionContext api is used when integrating at the html level with a reference to a webView.
            // No CustomReferenceData is supplied (null).
            AdSessionContext adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, null);

            // Create an AdSession
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            // The session is already stored in the outer adSession field, so registerAdView and
            // trackImpression now act on it; videoEvents is not touched.
            return adSession;
        }

        OmHelper(Context context, String replacementId, String adid) {
            // Held weakly; ensureOmidActive and readServiceJsFromAssets dereference it when a
            // session is created.
            this.contextRef = new WeakReference<>(context);
            try {
                // Keys are non-null literals, so put does not fail here; with Android's JSONObject
                // a null id simply leaves its key out.
                this.replacementParams.put("replacementId", replacementId);
                this.replacementParams.put("adid", adid);
            } catch (JSONException ignored) {
            }
            // Field initializers such as updateTask run before this constructor body, so the
            // Runnable already exists. A new thread is started for each OmHelper, that is, for
            // each controller.
            new Thread(updateTask).start();
        }

        // Downloads the latest OM service script at most once a day and caches it in preferences.
        private Runnable updateTask = new Runnable() {
            @Override
            public void run() {
                Logger.debug("updateServiceJs", "run invoked");
                if(context != null) {
                    Logger.debug("updateServiceJs", "context is not null");
                    SharedPreferences sp = context.getSharedPreferences(
                            "_vpon_0pen_measurement", Context.MODE_PRIVATE);
                    // The request runs only when a full day has passed since the last stored
                    // successful download; otherwise the cached script is kept.
                    if (isUpdateDue(sp)) {
                        HttpRequester httpRequester = new HttpRequester();
                        try {
                            Response<ResponseBody> bodyResponse = httpRequester.get(context, "https://m.pelvarix.com/om/omsdk-vpon-latest.js");
                            // Only a 200 response with a non-empty body updates the cache. Both
                            // keys are written in one apply, so the check time and the script
                            // change together. A failed or empty download leaves the old time in
                            // place, so the next OmHelper tries again.
                            if (bodyResponse.code() == HttpURLConnection.HTTP_OK && bodyResponse.body() != null) {
                                String serviceJs = bodyResponse.body().string();
                                Logger.debug("updateServiceJs", "bodyResponse.body.string : " + serviceJs);
                                if (serviceJs != null && !serviceJs.isEmpty()) {
                                    sp.edit()
                                            .putLong("_vpon_0m_last_check_time", System.currentTimeMillis())
                                            .putString("_vpon_0m_service_js", serviceJs)
                                            .apply();
                                    Logger.debug("updateServiceJs", "------> serviceJs updated!!");
                                }
                            }
                        } catch (IOException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                            // Network and TLS setup failures are only logged and leave the cache
                            // untouched.
                            Logger.error("updateServiceJs", e.getMessage(), e);
                        }
                    } else {
                        Logger.warn("updateServiceJs", "doesn't need update this time");
                    }
                } else {
                    Logger.warn("updateServiceJs", "context is null");
                }
            }
        };

        private void ensureOmidActive() {
            // Activation happens once per process; later calls see isActive and skip it. It passes
            // the application context and the library's own version, and a false result becomes an
            // unchecked exception that propagates out of both create methods.
            if(!Omid.isActive()) {
                boolean activated = Omid.activateWithOmidApiVersion(Omid.getVersion(), contextRef.get().getApplicationContext());
                if(!activated) {
                    throw new RuntimeException("Versions are incompatible");
                }
            }
        }

        private List<VerificationScriptResource> createVerificationResources(String vendorKey, String vendorParams, List<String> urls) {
            List<VerificationScriptResource> resources = new ArrayList<>();

            for (String url : urls) {
                VerificationScriptResource resource;
                try {
                    resource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, new URL(url), vendorParams);
                    resources.add(resource);
                } catch (MalformedURLException e) {
                    Logger.error("OmHelper", e.getMessage(), e);
                }

            }

            if (resources.size() != 0) {
                return resources;
            }
            return null;
        }

        private Partner createPartner() {
            return Partner.createPartner("Vpon", "v4.9.1");
        }

        AdSession createNativeSession(String vendorKey, String vendorParams, List<String> vendorUrls) {
            // Defaults to a native player, which also creates videoEvents and reports the creative
            // as loaded.
            return createNativeSession(vendorKey, vendorParams, vendorUrls, true);
        }

        AdSession createNativeSession(String vendorKey, String vendorParams, List<String> vendorUrls, boolean isNativePlayer) {
            // The OM SDK is activated even when this method later returns null.
            ensureOmidActive();
            Owner videoEventsOwner = Owner.NATIVE;
            // For a non-native player the video events owner is passed as null.
            if(!isNativePlayer) {
                videoEventsOwner = null;
            }
            Logger.debug("OmHelper", "videoEventsOwner is null ? " + (videoEventsOwner == null));
            Owner impressionOwner = Owner.NATIVE;
            AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(impressionOwner, videoEventsOwner, false);

            // Identifies the integration partner to the OM SDK.
            Partner partner = createPartner();
            // Omid Javascript Service.
            String omidJs = getServiceJs();
            Logger.error("OmHelper", "omidJs : " + omidJs);
            // List of information for each VerificationScriptResource.
            List<VerificationScriptResource> verificationScriptResources = createVerificationResources(vendorKey, vendorParams, vendorUrls);
            // Without at least one valid verification URL and a service script, no session is
            // created and the outer fields keep their previous values.
            if(verificationScriptResources == null || omidJs == null) {
                return null;
            }

            // Create an AdSession with a native AdSessionContext.
            // No CustomReferenceData is supplied (null).
            AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(partner, omidJs, verificationScriptResources, null);
            adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
            // This branch is the only place videoEvents is assigned, so the outer video forwarders
            // work only for sessions created with a native player.
            if(isNativePlayer) {
                // Create a VideoEvents emitter, which is used to send events to the video verification scripts.
                videoEvents = VideoEvents.createVideoEvents(adSession);

                // Report the creative as loaded with non-skippable VAST properties.
                boolean isSkipOffsetSupported = true;
                Position position = Position.STANDALONE;
                VastProperties vastProperties = VastProperties.createVastPropertiesForNonSkippableVideo(isSkipOffsetSupported, position);
                videoEvents.loaded(vastProperties);
            }
            return adSession;
        }

        /**
         * Uses the downloaded script only when both a check time and a non-empty script are
         * stored; since the updater writes the two together, that means a download has succeeded
         * before. Otherwise it falls back to the bundled asset.
         */
        private String getServiceJs() {
            Logger.debug("OmHelper", "getServiceJs invoked!!");
            // Reads the outer context field, not contextRef.
            SharedPreferences sp = context.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE);
            long lastTimeMark = sp.getLong("_vpon_0m_last_check_time", 0);
            Logger.debug("OmHelper", "getServiceJs.lastTimeMark : " + lastTimeMark);
            String serviceJs = sp.getString("_vpon_0m_service_js", "");
            Logger.debug("OmHelper", "getServiceJs.serviceJs : " + serviceJs);
            if(lastTimeMark != 0 && !serviceJs.isEmpty()) {
                Logger.debug("OmHelper", "------> getServiceJs from sharedPreference");
                return serviceJs;
            } else {
                Logger.debug("OmHelper", "------> getServiceJs from assets");
                return readServiceJsFromAssets();
            }
        }

        private String readServiceJsFromAssets() {
            // readLine strips line terminators and none are added back, so the asset's lines are
            // joined with no separators. Returns null if the asset cannot be opened or read;
            // try-with-resources closes both streams.
            AssetManager assets = contextRef.get().getAssets();
            final String vpon_omsdk_v1_js_filename = "vpon_omsdk-v1.js";
            String serviceJs = null;
            try (InputStream inputStream = assets.open(vpon_omsdk_v1_js_filename);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while( (line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                serviceJs = sb.toString();
            } catch(IOException ignored) {
            }
            return serviceJs;
        }

        /**
         * Due when at least 86,400,000 ms have passed since the last successful download. With no
         * stored time the default 0 makes delta the current epoch time, so the first run is always
         * due. Example: a last check at 1,000 and now at 86,401,000 give a delta of exactly
         * 86,400,000, which is due. A clock set backwards gives a negative delta, which is not
         * due.
         */
        private boolean isUpdateDue(SharedPreferences sp) {


            long lastTimeMark = sp.getLong("_vpon_0m_last_check_time", 0);
            Logger.debug("OmHelper", "lastTimeMark : " + lastTimeMark);

            long currentTimeMillis = System.currentTimeMillis();
            long delta = currentTimeMillis - lastTimeMark;

            // 86,400,000 fits in an int, so the int product does not overflow before it is widened
            // to long.
            final long millisPerDay = 24 * 60 * 60 * 1000;

            return delta >= millisPerDay;
        }
    }
}
