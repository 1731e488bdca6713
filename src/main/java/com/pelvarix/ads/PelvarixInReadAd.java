/*
 * Loads one in-read video ad and plays it in a container view that the ad request supplies. On a
 * normal load, loadAd sends an ad request whose JSON reply holds VAST content. The callbacks
 * follow VAST wrapper URLs up to a limit, then setupPlayback prepares a TrackedMediaPlayer and
 * stores it in the InReadManager singleton under txId. When the manager holds the activated flag
 * instead, loadAd reuses the VAST document and player already stored for that transaction, with no
 * network call. setupPlayback attaches a view that suits the container's type, and
 * VideoMediaListener ties player, surface and view together, playing while at least half the view
 * is visible and pausing below that. Results reach the PelvarixAdListener, tracking events go to
 * statusListener, and txId, vastDocument and the static parentLayoutMode are shared by all these
 * paths.
 */
package com.pelvarix.ads;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrerio.adapter.AbsRecyclerAdapter;
import com.evrerio.view.ViewCandidate;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pelvarix.AdvertisingIdProvider;
import pelvarix.HttpRequester;
import pelvarix.InReadListAdapter;
import pelvarix.InReadManager;
import pelvarix.InReadTrackingHub;
import pelvarix.LocationProvider;
import pelvarix.Logger;
import pelvarix.RequestChecker;
import pelvarix.ResourceUtil;
import pelvarix.TrackedMediaPlayer;
import pelvarix.VastAd;
import pelvarix.VastErrorTracker;
import pelvarix.VastParser;
import pelvarix.VideoEventListener;
import pelvarix.WifiInfo;

/**
 * An in-read video ad that is placed inside a container view.
 */
public class PelvarixInReadAd implements PelvarixAd {
    private static final String LOG_TAG = "PelvarixInReadAd";

    /**
     * Records how the ad view was attached: 1 for a plain ViewGroup, 2 for a ListView, 3 for a
     * RecyclerView. It is static, so the last ad that ran setupPlayback sets it for every
     * instance. Only mode 1 makes onPrepared and onSurfaceTextureAvailable check visibility
     * themselves.
     */
    private static int parentLayoutMode = 1;

    /**
     * Held weakly so the ad does not keep the activity alive. The destroy, general-container and
     * resume paths check get() for null before they use it.
     */
    private WeakReference<Activity> activityRef;
    private PelvarixAdRequest adRequest = null;
    private PelvarixAdListener adListener = null;

    private ViewGroup container = null;

    /**
     * Starts as an empty document. Each parse result replaces it, and the reuse path in loadAd
     * swaps in the document stored for the running transaction.
     */
    VastAd vastDocument = new VastAd();

    private String adUnitId;

    /**
     * Created once per ad and used as the listener for the player, the adapters, the texture view
     * and the scroll notifier, so all of them share its surface, view and duration.
     */
    private VideoMediaListener mediaListener = new VideoMediaListener();

    /**
     * Built anew on each loadAd around mediaListener and that call's request. It stays null until
     * loadAd runs, and the container handlers register it only when it is set.
     */
    private InReadTrackingHub.ScrollVisibilityNotifier scrollListener = null;

    /**
     * Key of this ad's entry in InReadManager. A normal loadAd assigns a new random UUID; the
     * reuse path copies it from the activated flag. Every player lookup in this file goes through
     * it.
     */
    private String txId = null;

    /**
     * Turned on when a texture surface becomes available or when loadAd takes the reuse path. It
     * does not wait for the player to be prepared.
     */
    private boolean ready = false;


    /**
     * Stores only the activity and unit id. Nothing is requested until loadAd.
     */
    public PelvarixInReadAd(Activity activity, String adUnitId) {
        this.activityRef = new WeakReference<>(activity);
        this.adUnitId = adUnitId;
    }

    public void resume() {
        Logger.error(LOG_TAG, "resume invoked!!");
        mediaListener.resume();
    }

    public void pause() {
        Logger.error(LOG_TAG, "pause invoked!!");
        mediaListener.pause();
    }

    /**
     * The listener is cleared first, so failures raised while tearing down are no longer reported.
     * The location and Wi-Fi singletons are stopped only while the activity can still be reached.
     */
    public void destroy() {
        Logger.error(LOG_TAG, "destroy invoked!!");
        this.adListener = null;
        mediaListener.destroy();

        if (activityRef != null && activityRef.get() != null) {
            LocationProvider.getInstance(activityRef.get()).stop();
            WifiInfo.getInstance(activityRef.get()).stop();
        }
    }


    /**
     * Empty; calling it has no effect on a request in flight.
     */
    @Override
    @Deprecated
    public void stopLoading() {
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    /**
     * Inflates the ad layout, looked up by name at run time, and appends it to the container. It
     * is skipped when there is no container or the activity is gone or finishing.
     */
    private void handleGeneralContainer() {
        Logger.info(LOG_TAG, "handleGeneralContainer invoked!!");
        parentLayoutMode = 1;

        if (container != null && activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            ViewCandidate adContainer = (ViewCandidate) LayoutInflater.from(activityRef.get())
                    .inflate(
                            ResourceUtil.getIdentifier(activityRef.get(), "layout", "vpon_inread_ad_container")
                            , container, false);
            // The view starts 1 px tall so it takes almost no room until adjustLayoutHeight sets
            // its real height after the player is prepared.
            adContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            adContainer.setBackgroundColor(Color.TRANSPARENT); // the alpha value for the background is be the first byte (alpha = transparent)
            container.addView(adContainer);
            // Passes the view to mediaListener, which binds the texture and click listeners and
            // may resize the view right away if the player is already prepared.
            mediaListener.noticeViewCreated(adContainer);

            // Registered on the view tree observer, so a scroll anywhere in the window lets the
            // notifier re-check the ad's visibility.
            if (scrollListener != null) {
                adContainer.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        }
    }

    /**
     * The request's position value of -999 means no position was set, and the method throws. The
     * exception is not caught, so it propagates out of setupPlayback to whoever called it.
     */
    private void handleRecyclerContainer() throws IllegalStateException {
        Logger.info(LOG_TAG, "handleRecyclerContainer invoked!!");
        parentLayoutMode = 3;

        if(adRequest.getAdPosition() == -999) {
            throw new IllegalStateException("ad position has not been set, please contact tech-support");
        }

        if (this.container != null) {
            // The cast is safe because setupPlayback calls this only when the container is a
            // RecyclerView.
            RecyclerView recyclerView = (RecyclerView) container;
            // The placement logic lives in the adapter, so any other adapter type is rejected
            // before anything is changed.
            if(! (recyclerView.getAdapter() instanceof AbsRecyclerAdapter)) {
                throw new IllegalStateException("the adapter must inherit from AbsRecyclerAdapter, please contact tech-support");
            }

            AbsRecyclerAdapter adapter = (AbsRecyclerAdapter) recyclerView.getAdapter();
            // The adapter gets the whole request so it can place the ad row. It reports the
            // created ViewCandidate back to mediaListener through noticeViewCreated.
            adapter.setAdPosition(adRequest);
            adapter.setViewCreatedListener(mediaListener);

            if (scrollListener != null) {
                recyclerView.addOnScrollListener(scrollListener);
            }

        }
    }

    /**
     * Uses the same -999 position check as the RecyclerView path.
     */
    private void handleListContainer() {
        Logger.info(LOG_TAG, "handleListContainer invoked!!");
        parentLayoutMode = 2;

        if(adRequest.getAdPosition() == -999) {
            throw new IllegalStateException("ad position has not been set, please contact tech-support");
        }

        if (this.container != null) {
            ListView listView = (ListView) this.container;
            // A new InReadListAdapter built from the request replaces whatever adapter the
            // ListView had.
            InReadListAdapter adapter = new InReadListAdapter(adRequest);
            adapter.setViewCreatedListener(mediaListener);

            listView.setAdapter(adapter);

            if (scrollListener != null) {
                // This replaces any existing scroll listener; destroy sets it back to null.
                listView.setOnScrollListener(scrollListener);
            }
        }
    }

    /**
     * Callback through which adapters, or the plain-container path, hand the inflated ad view to
     * mediaListener.
     */
    public interface AdapterViewListener {
        void noticeViewCreated(ViewCandidate viewCandidate);
    }

    /**
     * On a normal load this is an OutStreamStatusHandler. On the reuse path it may be replaced by
     * the one stored in the transaction entry. Code elsewhere casts it to both VastErrorTracker
     * and OutStreamStatusHandler, so whatever is stored here must be both.
     */
    VideoEventListener statusListener = null;

    /**
     * Shared response handling for the ad request and the wrapper fetches. Subclasses parse the
     * stored body into vastDocument, returning an error code or null for success, and choose which
     * callback handles the next wrapper fetch.
     */
    abstract class ResponseBodyCallback implements Callback<ResponseBody> {
        protected abstract PelvarixAdRequest.PelvarixErrorCode parseBody();

        protected abstract Callback<ResponseBody> getNextCallback();

        protected ResponseBody body = null;

        @Override
        public final void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Only a 200 response with a body is parsed. Every other response goes to the status
            // branch below.
            if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                // Kept in a field because parseBody takes no arguments.
                this.body = response.body();
                PelvarixAdRequest.PelvarixErrorCode error = parseBody();

                if (error != null) {
                    notifyFailure(error);
                } else {
                    // A wrapper is followed only if its URL has not been fetched yet and fewer
                    // than 5 wrappers were counted. For example, a new URL at count 4 is fetched,
                    // while count 5 falls into the limit branch. An already-fetched URL at a lower
                    // count falls through to the media-file checks.
                    if (vastDocument.getWrapperUrl() != null && !vastDocument.hasRequested(vastDocument.getWrapperUrl()) && vastDocument.getWrapperCount() < 5) {
                        Logger.info(LOG_TAG, "vast.wrap : " + vastDocument.getWrapperUrl());
                        // Marked before the fetch starts, so a wrapper that points back to a URL
                        // already fetched cannot start a loop.
                        vastDocument.markRequested(vastDocument.getWrapperUrl());

                        HttpRequester httpRequester = new HttpRequester();
                        try {
                            // The JSON callback hands off to wrapperCallback, which then chains to
                            // itself for each further wrapper.
                            httpRequester.fetch(activityRef.get(), vastDocument.getWrapperUrl()
                                    , getNextCallback());
                        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                            Logger.info(LOG_TAG, e.getLocalizedMessage(), e);
                            notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                        }
                    } else if (vastDocument.getWrapperCount() >= 5) {
                        // wrapper reach the limits
                        notifyFailure(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

                        if (statusListener != null) {
                            ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.WRAPPER_LIMIT_REACHED);
                        }
                    } else if (vastDocument.getMediaFile() == null || vastDocument.getMediaFile().getUrl() == null) {
                        // No media URL after all wrappers means nothing can be played.
                        notifyFailure(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

                        if (statusListener != null) {
                            ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.MEDIA_FILE_NOT_FOUND);
                        }
                    } else if (vastDocument.getMediaFile().isVpaid()) {
                        // A VPAID media file is reported as no fill instead of being played by the
                        // MediaPlayer.
                        notifyFailure(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);

                        if (statusListener != null) {
                            ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.GENERAL_VPAID_ERROR);
                        }
                    } else {
                        Logger.debug(LOG_TAG, "vast.media : " + vastDocument.getMediaFile().getUrl());

                        // Only a document with a playable, non-VPAID media URL reaches playback.
                        setupPlayback(vastDocument);
                    }

                }
            } else {
                // 204 means no ad. Any other status ends the chain as INTERNAL_ERROR.
                if (response.code() == HttpURLConnection.HTTP_NO_CONTENT) {
                    notifyFailure(PelvarixAdRequest.PelvarixErrorCode.NO_FILL);
                } else {
                    notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                }
            }
        }

        /**
         * A transport failure, such as no connection or a timeout, ends the chain as
         * NETWORK_ERROR.
         */
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.warn(LOG_TAG, "onFailure invoked!!");
            Logger.warn(LOG_TAG, "call ? " + t.getMessage());
            notifyFailure(PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR);
        }

    }

    /**
     * Handles the response of each wrapper URL and returns itself as the next callback. A timeout
     * is still reported as NETWORK_ERROR by the base method, and is additionally tracked as
     * WRAPPER_TIMEOUT.
     */
    Callback<ResponseBody> wrapperCallback = new ResponseBodyCallback() {

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            super.onFailure(call, t);
            if (t instanceof SocketTimeoutException) {
                if (statusListener != null) {
                    ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.WRAPPER_TIMEOUT);
                }
            }
        }

        @Override
        protected PelvarixAdRequest.PelvarixErrorCode parseBody() {
            // Without a body, the checks below run on the current document unchanged.
            if (body != null) {
                InputStream is = body.byteStream();
                VastParser parser = new VastParser(is);

                try {
                    // The parser is given the current document, and its result replaces
                    // vastDocument, so data gathered from earlier wrappers is passed along into
                    // each parse.
                    vastDocument = parser.parse(vastDocument);
                    Logger.info(LOG_TAG, "wrapper tried counts : " + vastDocument.getWrapperCount());
                } catch (IOException e) {
                    if (statusListener != null) {
                        ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.GENERAL_WRAPPER_ERROR);
                    }
                    return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                }
            }

            // The wrapper URL just fetched is already marked as requested, so this is true only
            // when the new response names a wrapper URL that has not been fetched.
            boolean isWrapper = (vastDocument.getWrapperUrl() != null)
                    && !vastDocument.hasRequested(vastDocument.getWrapperUrl());

            Logger.debug(LOG_TAG, "isWrapper ? " + isWrapper);
            Logger.debug(LOG_TAG, "vast is inLine within ? " + vastDocument.isInLine());
            // A response that neither leads to a new wrapper nor holds an inline ad is a dead end
            // after the wrapper chain.
            if (!isWrapper && !vastDocument.isInLine()) {
                if (statusListener != null) {
                    ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.NO_AD_RESPONSE_AFTER_WRAPPERS);
                }
                return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
            }

            return null;
        }

        @Override
        protected Callback<ResponseBody> getNextCallback() {
            return this;
        }
    };

    /**
     * Handles the first reply from the ad server. It accepts status "ok", maps "no_bid" to NO_FILL
     * and any other status to INTERNAL_ERROR. Only the first entry of "ads" is parsed as VAST, and
     * its follow-ups go to wrapperCallback.
     */
    private Callback<ResponseBody> jsonCallback = new ResponseBodyCallback() {

        @Override
        protected Callback<ResponseBody> getNextCallback() {
            return wrapperCallback;
        }

        @Override
        protected PelvarixAdRequest.PelvarixErrorCode parseBody() {
            if (body != null) {
                try {
                    // Reads the whole body into a string, so any read failure lands in the
                    // IOException branch.
                    String jsonStr = body.string();
                    Logger.info(LOG_TAG, "responseStr : " + jsonStr);
                    JSONObject resultJSON = new JSONObject(jsonStr);

                    // getString throws JSONException when "status" is missing, and such a response
                    // ends as INTERNAL_ERROR. A missing "errorMessage" reads as an empty string.
                    String status = resultJSON.getString("status");
                    String errorMessage = resultJSON.optString("errorMessage");

                    if (!"ok".equals(status)) {
                        // The message is logged only when it is present and not the literal text
                        // "null".
                        if (errorMessage != null && !errorMessage.isEmpty() && !"null".equals(errorMessage)) {
                            Logger.info(LOG_TAG, "errorMessage : " + errorMessage);
                        }

                        if ("no_bid".equals(status)) {
                            return PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
                        }

                        return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                    }

                    // A reply with status "ok" but no "ads" array throws here and becomes
                    // INTERNAL_ERROR.
                    JSONArray adsJSON = resultJSON.getJSONArray("ads");
                    // With an empty array, the document stays unchanged and null is returned, so
                    // onResponse decides the outcome from whatever that document already holds.
                    if (adsJSON.length() > 0) {
                        JSONObject adDetail = adsJSON.getJSONObject(0);
                        VastParser parser = new VastParser(adDetail.getString("content"));
                        vastDocument = parser.parse(vastDocument);
                    }

                } catch (IOException | JSONException e) {
                    Logger.debug(LOG_TAG, e.getMessage(), e);
                    return PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
                }
            }
            return null;
        }
    };

    /**
     * Reports to the ad listener only while one is set. After destroy, failures are only logged.
     */
    private void notifyFailure(PelvarixAdRequest.PelvarixErrorCode error) {
        Logger.error(LOG_TAG, ">>>>> " + error);
        if (adListener != null) {
            adListener.onPelvarixFailedToReceiveAd(PelvarixInReadAd.this, error);
        }
    }

    @Override
    public void loadAd(PelvarixAdRequest adRequest) {
        // A fresh notifier each call, tied to mediaListener and this request. The container
        // handlers register it, and destroy unregisters it.
        scrollListener = new InReadTrackingHub().new ScrollVisibilityNotifier(mediaListener, adRequest);

        // The flag's value is the txId of a transaction that is already loaded. With it, the ad
        // reuses that transaction's VAST document and player and skips the network and validation
        // steps entirely.
        if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
            // setup inread playback
            txId = (String) InReadManager.getInstance().get("_vpon_out_stream_activity_activated");
            Logger.debug(LOG_TAG, "loadAd.2.current txId is : " + txId);

            // This path assumes an entry exists for that txId and that it holds the VAST document.
            InReadManager.InReadStatusListener statusListener = (InReadManager.InReadStatusListener) InReadManager.getInstance().get(txId);
            vastDocument = (VastAd) statusListener.get("_vpon_in_read_vast-");
            this.adRequest = adRequest;
            this.ready = true;
            setupPlayback(vastDocument);
        } else {
            // otherwise, process loadAd as usual
            Logger.info(LOG_TAG, "loadAd invoked!!");
            Logger.debug(LOG_TAG, "loadAd.txId : " + txId);

            // A new transaction key on every normal load, so each load gets its own InReadManager
            // entry.
            txId = UUID.randomUUID().toString();
            Logger.debug(LOG_TAG, "loadAd.1.current txId is : " + txId);

            // Only a document without a transaction id gets one. A second loadAd on the same
            // instance keeps the first id on the document even though txId changes.
            if (vastDocument !=null && vastDocument.getTransactionId() == null) {
                vastDocument.setTransactionId(txId);
            }

            // Created before the validity checks below, so even a rejected request has a status
            // handler.
            statusListener = new InReadTrackingHub().new OutStreamStatusHandler(activityRef.get(), vastDocument, adUnitId);
            this.adRequest = adRequest;

            // A missing activity or an empty unit id is rejected before any network work is done.
            if (activityRef == null || activityRef.get() == null
                    || adUnitId == null || adUnitId.isEmpty()) {
                Logger.wtf(LOG_TAG, "loadAd fail due to mActivity is null...");
                notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
                return;
            }

            // RequestChecker can veto the request; a veto is reported as INVALID_REQUEST.
            if (!RequestChecker.canRequest(activityRef.get())) {
                notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST);
                return;
            }

            // Loads the advertising id on a separate thread whose failures are only logged. The
            // thread is not awaited, so the ad request below can go out before it finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdProvider.getInstance().load(activityRef.get());
                    } catch (Exception e) {
                        Logger.info(LOG_TAG, e.getMessage(), e);
                    }
                }
            }).start();

            // The JSON reply is handled by jsonCallback. The named TLS setup exceptions are
            // reported as INTERNAL_ERROR.
            HttpRequester httpRequester = new HttpRequester();
            try {
                httpRequester.requestAd(activityRef.get()
                        , "https://api-ssp.adnetwork.example/mob"
                        , this.adUnitId, jsonCallback);
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                Logger.info(LOG_TAG, e.getMessage(), e);
                notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Without the activated flag, it first gives the status handler the VAST duration in
     * milliseconds, then creates, registers and prepares a new player. With the flag, it reuses
     * the stored player and status listener. In both cases it then attaches the container view and
     * starts any out-stream session that the VAST settings describe.
     */
    private void setupPlayback(VastAd vastDocument) {
        // setup playback
        if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
            // setup MediaPlayer

            if (statusListener != null) {
                ((InReadTrackingHub.OutStreamStatusHandler) statusListener).updateDuration((int) vastDocument.toMilliseconds(vastDocument.getDuration()));
            }

            // The player and its context are stored in one entry under txId, so mediaListener and
            // other holders of the key can find the player through getMediaPlayer(txId).
            TrackedMediaPlayer mediaPlayer = new TrackedMediaPlayer();
            InReadManager.InReadStatusListener statusListener = InReadManager.getInstance().new InReadStatusListener();
            statusListener.put("_vpon_in_read_media_player", mediaPlayer);
            statusListener.put("_vpon_in_read_vast-", vastDocument);
            statusListener.put("_vpon_in_read_ad_request", adRequest);

            // The listener and this ad are stored only when a listener exists, so an ad whose
            // listener is set later is missing from the entry.
            if (adListener != null) {
                statusListener.put("_vpon_pelvarix_ad_listener", adListener);
                statusListener.put("_pelvarix_ad_", this);
            }

            // Registered before preparation starts, so the lookup by txId already works when the
            // preparation callbacks arrive.
            InReadManager.getInstance().put(txId, statusListener);

            try {
                // prepareAsync returns at once. Completion reaches mediaListener.onPrepared, and
                // errors reach onError.
                mediaPlayer.setDataSource(vastDocument.getMediaFile().getUrl());
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(mediaListener);
                mediaPlayer.setOnErrorListener(mediaListener);
                mediaPlayer.setOnBufferingUpdateListener(mediaListener);

            } catch (IOException e) {
                // A bad data source is tracked as a linear error. The method then returns before
                // any view is attached, and the entry stays under txId.
                Logger.debug(LOG_TAG, e.getMessage(), e);
                if (this.statusListener != null) {
                    ((VastErrorTracker) this.statusListener).trackError(VastAd.VastErrorCode.GENERAL_LINEAR_ERROR);
                }

                notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                return;
            }

        } else {
            // setup resumed AdActivity
            TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
            // The stored player is already prepared, so onPrepared is called directly to size the
            // view and notify. Its notifyAdReceived does not report the ad twice for the same
            // entry.
            mediaListener.onPrepared(mediaPlayer);


            // Takes over the status listener that was stored for this transaction, if one was
            // stored.
            InReadManager.InReadStatusListener statusListener = (InReadManager.InReadStatusListener) InReadManager.getInstance().get(txId);
            if (statusListener.contains("_vpon_out_stream_status_listener")) {
                this.statusListener = (VideoEventListener) statusListener.get("_vpon_out_stream_status_listener");
            }
        }


        // The checks are made in this order: ListView, then RecyclerView, then any other
        // container. An exception thrown by the list or recycler handler leaves the method here.
        this.container = adRequest.getContainer();

        if (container instanceof ListView) {
            // specially handle ListView
            handleListContainer();

        } else if (container instanceof RecyclerView) {
            // specially handle RecyclerView
            handleRecyclerContainer();

        } else {
            // otherwise, handle below
            handleGeneralContainer();
        }

        // Runs only after the container is attached. The session is configured with key, URL and
        // parameters from the VAST settings, and only if it reports itself enabled is it prepared,
        // given the container and started, in that order.
        if (statusListener != null) {
            InReadTrackingHub.OutStreamStatusHandler handler = (InReadTrackingHub.OutStreamStatusHandler) statusListener;
            // apply the out-stream settings of the VAST document
            if (vastDocument.getOutStreamSettings() != null && handler.getAdSession() != null) {
                InReadTrackingHub.OutStreamStatusHandler.OutStreamAdSession adSession = (InReadTrackingHub.OutStreamStatusHandler.OutStreamAdSession) handler.getAdSession();
                adSession.setKey(vastDocument.getOutStreamSettings().getKey());
                adSession.setUrl(vastDocument.getOutStreamSettings().getUrl());
                adSession.setParameters(vastDocument.getOutStreamSettings().getParameters());

                if (adSession.isEnabled()) {
                    adSession.prepare();
                    adSession.setAdView(container);
                    adSession.start();
                }
            }
        }
    }

    /**
     * A null argument is ignored, so this cannot clear the listener; destroy does that.
     */
    @Override
    public void setAdListener(PelvarixAdListener adListener) {
        if (adListener != null) {
            this.adListener = adListener;
        }
    }


    /**
     * One object receives the player, surface, adapter, visibility and scroll callbacks for this
     * ad. It holds the surface, view, aspect ratio and duration, and looks the player up by txId
     * each time. Most of its methods do nothing to the player while the activated flag is present.
     */
    class VideoMediaListener
            implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener
            , MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener
            , AdapterViewListener, VideoEventListener.VisibilityListener {
        /**
         * One handler serves the audio, learn-more, replay and video views. It tells them apart by
         * their tags.
         */
        private ClickHandler clickHandler = new ClickHandler();
        /**
         * Wraps the current SurfaceTexture. It is replaced when a new texture arrives and released
         * when the texture goes away or on destroy.
         */
        private Surface surface = null;
        private ViewCandidate viewCandidate = null;
        /**
         * Ratio of height to width, used by adjustLayoutHeight. It defaults to 1 until onPrepared
         * reads the player's value.
         */
        private double aspectRatio = 1;
        /**
         * Duration in milliseconds. It is 0 until onPrepared or resume reads it from the player.
         */
        private int duration = 0;

        private VideoMediaListener() {
        }

        /**
         * With no player for txId, nothing happens. An invalid surface is reported as an error.
         * Otherwise the player is reattached to the surface and resumed according to its position.
         */
        void resume() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "resume invoked!!");
            Logger.debug(LOG_TAG + ".VideoMediaListener", "current txId : " + txId);
            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity is shown, skip resume here!!");
            } else {
                TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "currentPosition : " + currentPosition);

                    duration = mediaPlayer.getDuration();
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "mediaPlayerDuration : " + duration);
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "surface is null ? " + (surface == null));
                    if (surface == null || !surface.isValid()) {
                        Logger.wtf(LOG_TAG + ".VideoMediaListener", "Surface is no longer available...");
                        if (statusListener != null) {
                            ((VastErrorTracker) statusListener).trackError(VastAd.VastErrorCode.UNDEFINED_ERROR);
                        }
                        notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);
                        return;
                    }
                    mediaPlayer.setSurface(this.surface);
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "surface is valid ? " + surface.isValid());

                    // For example, with a duration of 15000 ms: position 0 does nothing and waits
                    // for visibility, position 15000 seeks to the end and shows the complete UI,
                    // and position 4200 restarts playback if paused and reports onResume.
                    if (currentPosition == 0 || currentPosition == duration) {
                        if (currentPosition >= duration) {
                            mediaPlayer.seekTo(duration);
                            handleCompleteUI();
                        }
                    } else {
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();

                            if (statusListener != null) {
                                statusListener.onResume();
                            }
                        }
                    }

                    if (activityRef != null && activityRef.get() != null
                            && !activityRef.get().isFinishing() && viewCandidate != null) {
                        // Passes false to the view when the player is muted and true when it is
                        // not.
                        boolean isMute = mediaPlayer.isMuted();
                        if (isMute) {
                            viewCandidate.a(false);
                        } else {
                            viewCandidate.a(true);
                        }
                    }

                    // Listeners are set again on every resume, so this object handles completion
                    // and errors for the player after a pause.
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);

                    if (viewCandidate != null) {
                        // The video click is re-enabled only if the player has not completed.
                        if (viewCandidate.getTextureView() != null && !mediaPlayer.isCompleted()) {
                            viewCandidate.getTextureView().setOnClickListener(clickHandler);
                        }
                    }

                }
            }
        }

        /**
         * Pauses and reports onPause only when the player is actually playing. It is skipped while
         * the activated flag is present.
         */
        void pause() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "pause invoked!!");

            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity is shown, skip pause here!!");
            } else {
                TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();

                    if (statusListener != null) {
                        statusListener.onPause();
                    }
                }
            }
        }

        /**
         * Without the activated flag, it reports onDestroy, releases the player, clears the entry
         * and removes txId. With the flag, the player and entry stay for the screen that owns
         * them. In both cases the surface and view listeners are released.
         */
        void destroy() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "destroy invoked!!");

            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity not activated ..... clean resources");

                if (statusListener != null) {
                    statusListener.onDestroy();
                }

                // recycle the AdActivity registration pool
                if (InReadManager.getInstance().contains(txId)) {
                    // The player is released before the entry is cleared, because the lookup by
                    // txId needs the entry.
                    InReadManager.InReadStatusListener inReadStatusListener = (InReadManager.InReadStatusListener) InReadManager.getInstance().get(txId);
                    TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                    if (mediaPlayer != null) {
                        mediaPlayer.releaseAll();
                    }
                    inReadStatusListener.clear();
                }

                // Only this ad's entry is removed, whether or not txId had one.
                InReadManager.getInstance().remove(txId);
            } else {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity activated ..... do skip jobs");
            }

            // The surface is always released, even while the activated flag keeps the player
            // alive.
            if (surface != null) {
                surface.release();
            }

            // Each listener is removed only when its view exists, so the ad view stops calling
            // into this ad after destroy.
            if (viewCandidate != null) {
                if (viewCandidate.getLearnMore() != null) {
                    viewCandidate.getLearnMore().setOnClickListener(null);
                }

                if (viewCandidate.getReplayPanel() != null) {
                    viewCandidate.getReplayPanel().setOnClickListener(null);
                }

                if (viewCandidate.getLearnMorePanel() != null) {
                    viewCandidate.getLearnMorePanel().setOnClickListener(null);
                }

                if (viewCandidate.getAudioSwitcher() != null) {
                    viewCandidate.getAudioSwitcher().setOnClickListener(null);
                }

                if (viewCandidate.getTextureView() != null) {
                    viewCandidate.getTextureView().setSurfaceTextureListener(null);
                    viewCandidate.getTextureView().setOnClickListener(null);
                }

                if (viewCandidate.getViewTreeObserver() != null) {
                    // Undoes the registration made by handleGeneralContainer.
                    viewCandidate.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                }
            }

            // Undoes the list or recycler scroll registration. For a ListView this also clears any
            // scroll listener set by other code.
            if (container != null) {
                if (container instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) container;
                    recyclerView.removeOnScrollListener(scrollListener);
                }
                if (container instanceof ListView) {
                    ListView listView = (ListView) container;
                    listView.setOnScrollListener(null);
                }
            }
        }


        /**
         * Called only by startVideo in mode 1, before it seeks back to 0.
         */
        private void handleStartUI() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "handleStartUI invoked!!");
            if (viewCandidate != null) {
                viewCandidate.b();
            }
        }

        /**
         * Called when playback is at its end: from resume, from startVideo mode 2 on a completed
         * player, and from onCompletion.
         */
        private void handleCompleteUI() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "handleCompleteUI invoked!!");
            if (viewCandidate != null) {
                viewCandidate.c();
            }
        }

        /**
         * Mode 1 is a replay: it returns if the player is playing, otherwise runs the start UI and
         * seeks to 0. Mode 2 is the visibility start: a completed player only shows the complete
         * UI, and a playing one is left alone. Any other mode skips both checks. Nothing happens
         * unless the surface is valid and the player is prepared.
         */
        void startVideo(int startMode) {
            Logger.debug(LOG_TAG + ".VideoMediaListener", "startVideo(" + startMode + ") invoked!!");

            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity is shown, skip start here!!");
                return;
            }

            TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);

            Logger.info(LOG_TAG + ".VideoMediaListener", "surface is null ? " + (surface == null));

            if (surface != null && surface.isValid() && mediaPlayer != null && mediaPlayer.isPrepared()) {

                Logger.info(LOG_TAG + ".VideoMediaListener", "mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
                Logger.info(LOG_TAG + ".VideoMediaListener", "mediaPlayer.getCurrentPosition : " + mediaPlayer.getCurrentPosition());
                Logger.info(LOG_TAG + ".VideoMediaListener", "isCompleted ? " + mediaPlayer.isCompleted());

                if (startMode == 1) {
                    if (mediaPlayer.isPlaying()) {
                        return;
                    }

                    handleStartUI();
                    mediaPlayer.seekTo(0);
                } else if (startMode == 2) {
                    if (mediaPlayer.isCompleted()) {
                        handleCompleteUI();
                        return;
                    }

                    if (mediaPlayer.isPlaying()) {
                        return;
                    }
                }


                // The video click is enabled again each time playback starts, including after a
                // replay.
                if (viewCandidate.getTextureView() != null) {
                    viewCandidate.getTextureView().setOnClickListener(clickHandler);
                }

                Logger.debug(LOG_TAG + ".VideoMediaListener", "mediaPlayer.isSurfaceSet(startPlayVideo) ? " + mediaPlayer.isSurfaceSet());

                // The surface is set only when the player has none, so a surface already attached
                // is not set again.
                if (!mediaPlayer.isSurfaceSet()) {
                    mediaPlayer.setSurface(this.surface);
                } else {
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "skip setSurface");
                }

                // onStart is reported only before the first start, so resuming from a pause does
                // not count as a new start.
                if (!mediaPlayer.isStarted() && statusListener != null) {
                    statusListener.onStart();
                }
                mediaPlayer.start();

            } else {
                Logger.info(LOG_TAG + ".VideoMediaListener", "not all ready then");
            }
        }

        /**
         * Used when the view falls below half visibility. It pauses a playing player and is
         * skipped while the activated flag is present.
         */
        void pausePlayVideo() {
            Logger.info(LOG_TAG + ".VideoMediaListener", "pausePlayVideo invoked!!");

            if (InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "AdActivity is shown, skip pausePlayVideo here!!");
                return;
            }

            TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);

            // An unprepared player is left alone, so a scroll during preparation has no effect.
            if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                Logger.debug(LOG_TAG + ".VideoMediaListener", "pausePlayVideo.mediaPlayer.isPlaying : " + mediaPlayer.isPlaying());
                Logger.debug(LOG_TAG + ".VideoMediaListener", "pausePlayVideo.mediaPlayer.getCurrentPosition : " + mediaPlayer.getCurrentPosition());

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    // A started player stopped at position 0 is moved to the end, at duration, with
                    // the surface attached again. An unstarted player is left at 0.
                    if (!mediaPlayer.isPlaying() && mediaPlayer.isStarted() && mediaPlayer.getCurrentPosition() == 0) {
                        Logger.info(LOG_TAG + ".VideoMediaListener", "pausePlayVideo.mediaPlayer.isCompleted ? " + mediaPlayer.isCompleted());

                        if (surface != null && surface.isValid()) {
                            mediaPlayer.setSurface(surface);
                            mediaPlayer.seekTo(duration);
                        }
                    }
                }
            }
        }

        /**
         * Only 100 counts as done. For example, 42 reports onBuffering and 100 reports
         * onBufferingComplete.
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            Logger.debug(LOG_TAG + ".VideoMediaListener", "onBufferingUpdate(" + percent + ") invoked!!");
            if (statusListener != null) {
                if (percent == 100) {
                    statusListener.onBufferingComplete();
                } else {
                    statusListener.onBuffering();
                }
            }
        }

        /**
         * Completion counts only for a prepared player, so a completion event from an unprepared
         * player is ignored.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.info(LOG_TAG + ".VideoMediaListener", "onCompletion invoked!!");
            Logger.info(LOG_TAG + ".VideoMediaListener", "mediaPlayer.currentPosition : " + mp.getCurrentPosition());

            if (((TrackedMediaPlayer) mp).isPrepared()) {
                if (statusListener != null) {
                    statusListener.onComplete();
                }

                handleCompleteUI();
            }
        }

        /**
         * Reports INTERNAL_ERROR and the error code. Returning true tells MediaPlayer that the
         * error was handled, so it does not also call the completion listener.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.warn(LOG_TAG + ".VideoMediaListener", "onError(" + what + "/" + extra + ") invoked!!");

            notifyFailure(PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR);

            if (statusListener != null) {
                statusListener.onError(what);
            }

            return true;
        }

        /**
         * The height is set in a posted task so the view's width has been measured first. For
         * example, a width of 1080 with ratio 0.5625 and 120 px of ad chrome gives 607 + 120 = 727
         * px. The progress bar's range is also set to the duration in milliseconds.
         */
        private void adjustLayoutHeight() {
            if (viewCandidate != null) {
                Logger.info(LOG_TAG + ".VideoMediaListener", "viewCandidate.width@prepared : " + viewCandidate.getWidth());

                if (viewCandidate.getProgressBar() != null) {
                    viewCandidate.getProgressBar().setMax(duration);
                }

                viewCandidate.post(new Runnable() {
                    @Override
                    public void run() {
                        int newHeight = (int) (viewCandidate.getWidth() * aspectRatio) + viewCandidate.getAdHeightInPixel();
                        Logger.debug(LOG_TAG + ".VideoMediaListener", "newHeight : " + newHeight);

                        ViewGroup.LayoutParams vcLayoutParams = viewCandidate.getLayoutParams();
                        vcLayoutParams.height = newHeight;
                        viewCandidate.setLayoutParams(viewCandidate.getLayoutParams());
                    }
                });
            }
        }

        /**
         * Records the duration and aspect ratio, resizes the view and notifies the listener once.
         * Completion and error listeners are set only when the activated flag is absent. In mode 1
         * it checks visibility at once; in list and recycler modes no check is made here.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.info(LOG_TAG + ".VideoMediaListener", "onPrepared invoked!!");
            Logger.debug(LOG_TAG + ".VideoMediaListener", "*** mediaPlayer.getDuration : " + mp.getDuration());
            duration = mp.getDuration();
            Logger.debug(LOG_TAG + ".VideoMediaListener", "*** mediaPlayer.getCurrentPosition : " + mp.getCurrentPosition());
            Logger.info(LOG_TAG + ".VideoMediaListener", "isCompleted ? " + ((TrackedMediaPlayer) mp).isCompleted());

            aspectRatio = ((TrackedMediaPlayer) mp).getAspectRatio();

            adjustLayoutHeight();

            if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                mp.setOnCompletionListener(this);
                mp.setOnErrorListener(this);
            }

            notifyAdReceived();

            Logger.debug(LOG_TAG + ".VideoMediaListener", "parent_layout_mode : " + parentLayoutMode);
            if (parentLayoutMode == 1) {
                Logger.debug(LOG_TAG + ".VideoMediaListener", "check if were visible when mediaplayer is prepared");
                onVisibilityChange(this.getVisibleFraction());
            }
        }

        /**
         * Reads the entry stored under txId. It runs on every onPrepared, including the direct
         * call on the reuse path.
         */
        private void notifyAdReceived() {
            InReadManager.InReadStatusListener statusListener = (InReadManager.InReadStatusListener) InReadManager.getInstance().get(txId);
            if (statusListener != null) {
                // The flag lives in the manager entry for txId. A second onPrepared, as on the
                // resumed path, does not call onPelvarixReceiveAd again. Without an entry nothing is
                // notified.
                boolean adReceived = statusListener.contains("__pelvarix_ad_received") && (boolean) statusListener.get("__pelvarix_ad_received");
                if (!adReceived) {
                    statusListener.put("__pelvarix_ad_received", true);
                    Logger.error(LOG_TAG + ".VideoMediaListener", ">>>>> RECEIVED_AD");

                    if (adListener != null) {
                        adListener.onPelvarixReceiveAd(PelvarixInReadAd.this);
                    }
                }
            }
        }

        /**
         * Returns the share of the view's height that is on screen, or 0 when there is no view or
         * it is not visible. For example, a 600 px view whose visible rect runs from 200 to 600
         * gives 400 / 600 = 0.67, which is enough to start playback.
         */
        double getVisibleFraction() {

            double result = 0;
            if (this.viewCandidate != null) {

                ViewGroup rootView = (ViewGroup) this.viewCandidate.getRootView();

                Rect rootRect = new Rect();

                // The local visible rect is then clipped against the root view, so parts scrolled
                // out of the window are excluded.
                this.viewCandidate.getLocalVisibleRect(rootRect);

                boolean viewCandidateRectVisible = rootView.getChildVisibleRect(this.viewCandidate, rootRect, null);

                if (viewCandidateRectVisible) {
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "getCurrentGlobalVisibility.viewCandidate.getHeight : " + this.viewCandidate.getHeight());
                    Logger.debug(LOG_TAG + ".VideoMediaListener", "getCurrentGlobalVisibility.(bottom-top) : " + (rootRect.bottom - rootRect.top));

                    result = (double) (rootRect.bottom - rootRect.top) / (double) this.viewCandidate.getHeight();
                }
            }

            return result;
        }

        /**
         * Any earlier surface is released before a new one is wrapped. A prepared, idle player
         * gets the new surface unless the activated flag is present, and mode 1 checks visibility
         * here because the view may already be on screen.
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.info(LOG_TAG + ".VideoMediaListener", ">>>>>onSurfaceTextureAvailable(" + width + "/" + height + ") invoked!!");
            // set surface to SurfaceTexture
            if (this.surface != null) {
                this.surface.release();
            }
            this.surface = new Surface(surface);

            TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
            if (mediaPlayer != null && mediaPlayer.isPrepared() && !mediaPlayer.isPlaying()) {
                Logger.debug(LOG_TAG + ".VideoMediaListener", "mediaPlayer.isSurfaceSet(onSurfaceTextureAvailable) ? " + mediaPlayer.isSurfaceSet());
                Logger.debug(LOG_TAG + ".VideoMediaListener", "isActivityActivated ? " + InReadManager.getInstance().contains("_vpon_out_stream_activity_activated"));

                if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                    mediaPlayer.setSurface(this.surface);
                }
            }

            // isReady reports true from this point on, whether or not the player is prepared yet.
            ready = true;

            if (parentLayoutMode == 1) {
                Logger.debug(LOG_TAG + ".VideoMediaListener", "check if were visible when surface available");
                onVisibilityChange(this.getVisibleFraction());
            }


        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.debug(LOG_TAG + ".VideoMediaListener", "onSurfaceTextureSizeChanged(" + width + "/" + height + ") invoked!!");
        }

        /**
         * Without the activated flag, the player is paused and detached so it does not draw to a
         * dead surface. Returning false leaves releasing the SurfaceTexture to this listener, and
         * it does so below.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.debug(LOG_TAG + ".VideoMediaListener", ">>>>>onSurfaceTextureDestroyed invoked!!");
            TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
            if (mediaPlayer != null) {
                if (!InReadManager.getInstance().contains("_vpon_out_stream_activity_activated")) {
                    mediaPlayer.pause();
                    mediaPlayer.setSurface(null);
                } else {
                    Logger.wtf(LOG_TAG + ".VideoMediaListener", "isSurfaceSet(onSurfaceTextureDestroyed) ? " + mediaPlayer.isSurfaceSet());
                }
            }
            if (this.surface != null) {
                this.surface.release();
                this.surface = null;
            }
            if (surface != null) {
                surface.release();
            }

            return false;
        }

        /**
         * Runs for every new frame. It recreates a missing surface, moves the progress bar, shows
         * Learn More once a playing video passes 3000 ms (3001 ms shows it, 3000 does not), and
         * reports progress while playing before the end.
         */
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (this.surface == null) {
                this.surface = new Surface(surface);
            }
            // Invoked every time there's a new video frame
            if (viewCandidate != null) {
                TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null) {
                    int currentPosition = mediaPlayer.getCurrentPosition();

                    Logger.debug(LOG_TAG + ".VideoMediaListener", ">>mediaPlayer.currentPosition : " + currentPosition);
                    Logger.debug(LOG_TAG + ".VideoMediaListener", ">>mediaPlayer.duration : " + duration);
                    Logger.debug(LOG_TAG + ".VideoMediaListener", ">>mediaPlayer.isPlaying ? " + mediaPlayer.isPlaying());

                    if (viewCandidate.getProgressBar() != null) {
                        viewCandidate.getProgressBar().setProgress(currentPosition);
                    }

                    if (viewCandidate.getLearnMore() != null && viewCandidate.getLearnMore().getVisibility() != View.VISIBLE) {
                        if (mediaPlayer.isPlaying() && currentPosition > 3000) {
                            viewCandidate.getLearnMore().setVisibility(View.VISIBLE);
                        }
                    }

                    // Progress is reported only while playing and before the duration, so no
                    // progress event follows the end of the video.
                    if (statusListener != null && mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() < duration) {
                        statusListener.onProgress(mediaPlayer.getCurrentPosition());
                    }
                }
            }
        }

        /**
         * Shrinks the view to 1 px and binds the texture and click listeners. The four subview
         * getters must return views here. If the player was prepared before the view existed, the
         * height is set at once instead of waiting for onPrepared.
         */
        @Override
        public void noticeViewCreated(ViewCandidate viewCandidate) {
            Logger.info(LOG_TAG + ".VideoMediaListener", "noticeAdapterViewCreated invoked!!");
            this.viewCandidate = viewCandidate;
            if (viewCandidate != null) {
                viewCandidate.getLayoutParams().height = 1;
                viewCandidate.setLayoutParams(viewCandidate.getLayoutParams());

                // bind the view candidate with texture view
                viewCandidate.getTextureView().setSurfaceTextureListener(this);
                viewCandidate.getAudioSwitcher().setOnClickListener(clickHandler);
                viewCandidate.getLearnMore().setOnClickListener(clickHandler);
                viewCandidate.getReplayPanel().setOnClickListener(clickHandler);
                viewCandidate.getLearnMorePanel().setOnClickListener(clickHandler);

                TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                if (mediaPlayer != null && mediaPlayer.isPrepared()) {
                    adjustLayoutHeight();
                }
            } else {
                Logger.wtf(LOG_TAG + ".VideoMediaListener", "viewCandidate is null ");
            }
        }

        /**
         * The threshold includes 0.5: 0.5 starts or continues playback in visibility mode, while
         * 0.49 pauses.
         */
        @Override
        public void onVisibilityChange(double visibleFraction) {
            Logger.info(LOG_TAG + ".VideoMediaListener", "onVisibilityChange(" + visibleFraction + ") invoked!!");
            if (visibleFraction >= 0.5) { // >=50%
                startVideo(2);
            } else {
                pausePlayVideo();
            }
        }
    }


    /**
     * Dispatches on the clicked view's String tag. Views without a tag, and tags not listed, do
     * nothing.
     */
    class ClickHandler implements View.OnClickListener {
        private ClickHandler() {
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String tag = (String) v.getTag();
                Logger.info("ClickHandler", "tag(" + tag + ").click invoked!!");

                switch (tag) {
                    case "vpon_video_content":
                        // A video click counts only when at least half the view is visible,
                        // measured at the moment of the click.
                        if (statusListener != null && mediaListener.getVisibleFraction() >= 0.5) { // >=50%
                            statusListener.onVideoClick();
                        }
                        break;

                    // Reports the learn-more event, then tells the app listener that a screen is
                    // being presented.
                    case "learnMore":
                        if (statusListener != null) {
                            statusListener.onLearnMore();
                        }
                        if (adListener != null) {
                            adListener.onPelvarixPresentScreen(PelvarixInReadAd.this);
                        }
                        break;

                    // Replay restarts from position 0 through startVideo mode 1, which does
                    // nothing if the video is already playing.
                    case "replay":
                        if (statusListener != null) {
                            statusListener.onReplay();
                        }
                        if (mediaListener != null) {
                            mediaListener.startVideo(1);
                        }
                        break;

                    case "audioSwitcher":
                        // isMute is the state before the toggle. The clicked view's grandparent
                        // must be the ViewCandidate. The view is updated only when a status
                        // listener exists, and gets false after muting and true after unmuting.
                        TrackedMediaPlayer mediaPlayer = InReadManager.getInstance().getMediaPlayer(txId);
                        if (mediaPlayer != null) {
                            boolean isMute = mediaPlayer.isMuted();

                            Logger.debug("ClickHandler", "mediaPlayer.isMuted ? " + isMute);

                            mediaPlayer.setMuted(!isMute);

                            ViewCandidate vcView = (ViewCandidate) v.getParent().getParent();
                            if (statusListener != null) {
                                if (!isMute) {
                                    statusListener.onMute();
                                    vcView.a(false);
                                } else {
                                    vcView.a(true);
                                    statusListener.onUnmute();
                                }
                            }
                        }
                        break;
                }

            }
        }
    }
}
