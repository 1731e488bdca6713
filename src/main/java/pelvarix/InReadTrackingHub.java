/*
 * Turns video player and scroll events for an in-read ad into outgoing tracking calls and
 * visibility ratios. OutStreamStatusHandler receives playback, buffering, volume, fullscreen,
 * click and error callbacks; for each it looks up the matching VAST tracking URLs on its VastAd,
 * fires them through HttpRequester via sendReport, and forwards the same event to its measurement
 * controller, a PlaybackCallback. Quartile and buffering reports are gated by sent flags that
 * onVideoPlaying and onVideoRewind clear, and progress offsets live in a map that only
 * onVideoPlaying builds, so progress reports fire only after it has run. ScrollVisibilityNotifier
 * listens to RecyclerView, AbsListView or view-tree scrolls and passes a VisibilityListener the
 * fraction of the ad container that is on screen.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.iab.omid.library.vpon.adsession.AdSession;
import com.iab.omid.library.vpon.adsession.video.InteractionType;
import com.iab.omid.library.vpon.adsession.video.PlayerState;
import com.pelvarix.ads.PelvarixAdRequest;
import com.pelvarix.widget.PelvarixActivity;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds only the two inner classes; both are non-static, so creating either needs an enclosing
 * InReadTrackingHub instance, as in hub.new OutStreamStatusHandler(context, vastAd, key).
 */
public class InReadTrackingHub {
    /**
     * Bridges one VastAd's playback to tracking: each player callback sends the VAST URLs for that
     * event and, where one applies, the matching call on the measurement controller held in
     * callback. Report state lives in the sent flags and the progressEvents map declared below.
     */
    public class OutStreamStatusHandler implements VideoEventListener,
            AdVideoInteractionListener {
        /**
         * Derives the quartile points from the VAST duration by integer division; a duration of
         * 30001 gives 7500, 15000 and 22500. The third point is firstQuartile times three, so a
         * duration of 10 gives 2, 5 and 6. The measurement controller is built here with the
         * advertising ID as its vendor parameter.
         */
        public OutStreamStatusHandler(Context context, VastAd vastAd, String vendorKey) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", "OutStreamStatusHandler created!!");
            this.context = context;
            this.vastAd = vastAd;
            this.vendorKey = vendorKey;
            int duration = (int) vastAd.parseTime(vastAd.getDuration());
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.getDuration : " + duration);
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "vast.getDuration : " + vastAd.parseTime(vastAd.getDuration()));
            this.firstQuartile = duration / 4;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.firstQ : " + firstQuartile);
            this.midpoint = duration / 2;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.midPoint : " + midpoint);
            this.thirdQuartile = firstQuartile * 3;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.thirdQ : " + thirdQuartile);
            this.txId = vastAd.getTxId();
            this.vendorParameters = AdvertisingIdProvider.getInstance().getAdvertisingId();
            callback = new OutStreamAdSession(context, vendorKey, vendorParameters);
        }

        /**
         * Returns the measurement controller, rebuilding it from the stored context, vendor key
         * and parameters only when the field is null; the constructor already creates one, so
         * normally the existing instance comes back.
         */
        public PlaybackCallback getHandler() {
            if (null == callback) {
                callback = new OutStreamAdSession(context, vendorKey, vendorParameters);
            }
            return callback;
        }

        /**
         * Rebuilds the progress map from the VAST progress events, each marked unsent with FALSE;
         * calling it again discards earlier sent marks, so every progress event can fire again.
         */
        private void initProgressEvents() {
            progressEvents = new HashMap<>();
            List<VastAd.VastTrackingEvent> list = this.vastAd.getTrackingEvents("progress");
            for (VastAd.VastTrackingEvent event : list) {
                progressEvents.put(event, Boolean.FALSE);
            }
        }

        /**
         * Returns the live map rather than a copy, so marks written through it persist; it is null
         * until onVideoPlaying first runs.
         */
        HashMap<VastAd.VastTrackingEvent, Boolean> getProgressEvents() {
            return progressEvents;
        }

        /**
         * Replaces the VAST-derived quartile points with ones from a player-reported duration,
         * using the same integer arithmetic as the constructor. The sent flags are left as they
         * are, so a quartile already reported is not sent again after the points move.
         */
        public void updateDuration(int duration) {
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.getDuration : " + duration);
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "vast.getDuration : " + this.vastAd.parseTime
                            (this.vastAd.getDuration()));
            this.firstQuartile = duration / 4;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.firstQ : " + this.firstQuartile);
            this.midpoint = duration / 2;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.midPoint : " + this.midpoint);
            this.thirdQuartile = this.firstQuartile * 3;
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "*** mediaPlayer.thirdQ : " + this.thirdQuartile);
        }

        /**
         * Fires one tracking URL asynchronously; trackingName is used only in log lines. The
         * checked security-setup exceptions from sendRequest are only logged, network failures are
         * only logged in onFailure, and nothing is retried.
         */
        private void sendReport(final String trackingName, final String url) {
            try {
                requester.sendRequest(this.context, url, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody>
                            response) {
                        Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                                "report." + trackingName + " : " + response.toString());
                        Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                                "report." + trackingName + " : " + response.code());
                        // The body is closed because OkHttp holds the underlying connection until
                        // a response body is closed; a failure while closing is ignored.
                        if (null != response.body()) {
                            try {
                                response.body().close();
                            } catch (Exception e) {
                                // Silent Exception
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                                "report(" + trackingName + ").onFailure : "
                                        + t.getMessage());
                    }
                });
            } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
                Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                        "report(" + trackingName + ").onFailure : "
                                + e.getMessage());
            }
        }

        /**
         * Forwards the start only to the controller; no VAST URLs are sent here, since start and
         * impression URLs go out in onVideoPlaying.
         */
        @Override
        public void onAdStart() {
            if (null != this.callback) {
                this.callback.adStart();
            }
        }

        /**
         * Sends bufferStart to the controller at most once until resetReportStatus clears
         * bufferStartSent; onBufferFinish guards its report with its own flag the same way.
         */
        @Override
        public void onBufferStart() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onBufferStart invoked!!");
            if (null != this.callback && !bufferStartSent) {
                this.callback.bufferStart();
                bufferStartSent = true;
            }
        }

        @Override
        public void onBufferFinish() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onBufferFinish invoked!!");
            if (null != this.callback && !bufferEndSent) {
                this.callback.bufferFinish();
                bufferEndSent = true;
            }
        }

        /**
         * Sends the fullscreen URLs, records this ad's txId as the active one in the InReadManager
         * registry and, when a status listener is registered under txId, attaches this handler to
         * it. It then moves the controller to FULLSCREEN and opens PelvarixActivity with adType
         * outStream; the registry entry is removed again in onVideoExitFullScreen.
         */
        @Override
        public void onVideoFullScreen() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoFullScreen invoked!!");
            List<VastAd.VastTrackingEvent
                    > list = vastAd.getTrackingEvents("fullscreen");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.warn("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "InReadManager is null ? " + (null == InReadManager
                            .getInstance()));
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "current txId : " + txId);
            InReadManager.getInstance().put("_vpon_out_stream_activity_activated", txId);
            // The cast assumes that whatever is stored under txId is an InReadStatusListener.
            if (InReadManager.getInstance().contains(txId)) {
                ((InReadManager.InReadStatusListener)
                        InReadManager.getInstance().get(txId)).put
                        ("_vpon_out_stream_status_listener", this);
            }
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler", ">>>>>txId : " + InReadManager
                    .getInstance()
                    .get("_vpon_out_stream_activity_activated"));
            if (null != callback) {
                callback.playerStateChange(PlayerState.FULLSCREEN);
            }
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity, such as an application context; NO_ANIMATION suppresses the transition.
            // With a null context no activity is opened, though the reports and registry updates
            // above still happen.
            if (null != context) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setClass(context, PelvarixActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("adType", "outStream");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }

        /**
         * Mirrors onVideoFullScreen: sends the exitFullscreen URLs, removes the active-txId entry
         * and returns the controller to NORMAL; the handler attached to the listener under txId is
         * left in place.
         */
        @Override
        public void onVideoExitFullScreen() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoExitFullScreen invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd
                    .getTrackingEvents("exitFullscreen");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            InReadManager.getInstance().remove("_vpon_out_stream_activity_activated");
            if (null != callback) {
                callback.playerStateChange(PlayerState.NORMAL);
            }
        }

        /**
         * After sending the rewind URLs, clears the quartile and buffering flags so those reports
         * fire again on the replay; progress marks are not cleared, since only initProgressEvents
         * resets them.
         */
        @Override
        public void onVideoRewind() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoRewind invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd.getTrackingEvents("rewind");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            this.resetReportStatus();
        }

        /**
         * Mute reports volume 0 to the controller and onVideoUnmute reports 1, so only those two
         * values are ever passed to volumeChange.
         */
        @Override
        public void onVideoMute() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoMute invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd.getTrackingEvents("mute");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            if (null != callback) {
                callback.volumeChange(0L);
            }
        }

        @Override
        public void onVideoUnmute() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoUnMute invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd.getTrackingEvents("unmute");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            if (null != callback) {
                callback.volumeChange(1L);
            }
        }

        /**
         * Sends the complete URLs, then every event from getProcessEvents, naming each report
         * event(offset) for the logs, and finally tells the controller. No sent flag guards this
         * method, so a second end callback sends everything again.
         */
        @Override
        public void onVideoEnded() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoEnded invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd.getTrackingEvents("complete");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "complete-event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event-end" + " : " + event.toString());
                this.sendReport(event.getEvent(), event.getUrl
                        ());
            }
            for (VastAd.VastTrackingEvent event : vastAd.getProcessEvents()) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event-process-end" + " : " + event.toString());
                this.sendReport(event.getEvent() + "(" +
                        event.getOffset() + ")", event
                        .getUrl());
            }
            if (null != callback) {
                callback.complete();
            }
        }

        /**
         * Pause and resume reach only the controller; no VAST URLs are sent for either.
         */
        @Override
        public void onVideoPause() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoPause invoked!!");
            if (null != callback) {
                callback.pause();
            }
        }

        @Override
        public void onVideoResume() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoResume invoked!!");
            if (null != callback) {
                callback.resume();
            }
        }

        /**
         * Receives the current playback time, compared in the same units as the quartile points
         * and the progress offsets. A progress event fires once when its offset lies strictly
         * within 100 of time; at time 5000 that covers offsets 4901 to 5099. Each quartile fires
         * once when time first exceeds its point.
         */
        @Override
        public void onVideoTimeUpdate2(double time) {
            Logger.debug("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoTimeUpdate(" + time + ") invoked!!");
            // Null until onVideoPlaying has built the map, in which case only the quartile checks
            // below run.
            HashMap<VastAd.VastTrackingEvent, Boolean> progressEvents = getProgressEvents();
            if (null != progressEvents) {
                Set<VastAd.VastTrackingEvent> keySet = progressEvents.keySet();
                for (VastAd.VastTrackingEvent key : keySet) {
                    // A missing value counts as already sent, so only entries explicitly marked
                    // FALSE are pending.
                    boolean isPending = null == progressEvents.get(key) ? false : !progressEvents.get
                            (key);
                    if (isPending && time - 100 < key.getOffsetMillis()) {
                        if (key.getOffsetMillis() < time + 100) {
                            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                                    "event" + " : " + key.toString());
                            this.sendReport(key.getEvent(), key
                                    .getUrl());
                            // Replacing the value of an existing key does not change the map's
                            // structure, so the iteration over keySet continues undisturbed.
                            progressEvents.put(key, Boolean.TRUE);
                        }
                    }
                }
            }
            // One update that jumps past several points fires each of them, first to third, in the
            // same call; for a duration of 30000, a time of 16000 after a seek sends firstQuartile
            // and midpoint together. Each flag is set before its report goes out.
            if (time > firstQuartile && !firstQuartileSent) {
                firstQuartileSent = true;
                fireTrackingEvent("firstQuartile");
                if (callback != null) {
                    callback.firstQuartile();
                }
            }
            if (time > midpoint && !midpointSent) {
                midpointSent = true;
                fireTrackingEvent("midpoint");
                if (callback != null) {
                    callback.midpoint();
                }
            }
            if (time > thirdQuartile && !thirdQuartileSent) {
                thirdQuartileSent = true;
                fireTrackingEvent("thirdQuartile");
                if (callback != null) {
                    callback.thirdQuartile();
                }
            }
        }

        /**
         * Treats every playing callback as a fresh start: rebuilds the progress map, sends the
         * start and impression URLs, clears the quartile and buffering flags, then tells the
         * controller impression followed by start with the VAST duration as a float and 0.0. A
         * repeated call repeats all of these reports.
         */
        @Override
        public void onVideoPlaying() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoPlaying invoked!!");
            initProgressEvents();
            List<VastAd.VastTrackingEvent> list = vastAd
                    .getTrackingEvents("start");
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "start.event.size" + " : " + list.size());
            for (VastAd.VastTrackingEvent event : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + event.toString());
                this.sendReport(event.getEvent(), event
                        .getUrl());
            }
            List<String> impressions = vastAd.getImpressions();
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "impressions.size" + " : " + impressions.size());
            for (String impressionUrl : impressions) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event.impressions.url" + " : " + impressionUrl);
                this.sendReport("impression", impressionUrl);
            }
            this.resetReportStatus();
            if (null != callback) {
                callback.impression();
            }
            if (null != callback) {
                callback.start((float) vastAd.parseTime
                        (vastAd.getDuration()), 0.0F);
            }
        }

        /**
         * Clears the five once-only flags; progress marks live in progressEvents and are untouched
         * here.
         */
        private void resetReportStatus() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "resetReportStatus invoked!!");
            this.thirdQuartileSent = false;
            this.firstQuartileSent = false;
            this.midpointSent = false;
            this.bufferStartSent = false;
            this.bufferEndSent = false;
        }

        /**
         * Sends the click-tracking URLs and reports a click to the controller, then opens the VAST
         * click-through URL with ACTION_VIEW. When there is no click-through nothing is opened,
         * and any exception from starting the activity, such as no app handling the URI, is
         * swallowed.
         */
        @Override
        public void onVideoClicks() {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoClicks invoked!!");
            List<String> videoTrackings = vastAd.getClickTrackings();
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "videoTrackings" + ".size" + " : " + videoTrackings.size
                            ());
            for (String url : videoTrackings) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + url);
                this.sendReport("clickTracking", url);
            }
            if (null != callback) {
                callback.adUserInteraction(InteractionType.CLICK);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (null != vastAd && null != vastAd.getClickThrough()) {
                intent.setData(Uri.parse(vastAd.getClickThrough()));
                try {
                    context.startActivity(intent);
                } catch (Exception activityNotFoundException) {
                    // Silent Exception
                }
            }
        }

        /**
         * Sends every VAST URL registered under the given event name, so a name with no events
         * sends nothing; onVideoTimeUpdate2 calls it with the three quartile names.
         */
        public void fireTrackingEvent(String event) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onTrackingEventFires(" + event + ") invoked!!");
            List<VastAd.VastTrackingEvent> list = vastAd.getTrackingEvents(event);
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "event" + ".size" + " : " + list.size());
            for (VastAd.VastTrackingEvent eventItem : list) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + " : " + eventItem.toString());
                this.sendReport(eventItem.getEvent(), eventItem
                        .getUrl());
            }
        }

        @Override
        public void onVideoError(int pelvarixErrorCode) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onVideoError invoked!!");
            // Maps player error codes to VAST errors: -110, -1007 and -1010 go to
            // MEDIA_FILE_NOT_SUPPORTED_RUNTIME, -1004 to MEDIA_FILE_TIMEOUT, and any other value
            // to GENERAL_LINEAR_ERROR.
            switch (pelvarixErrorCode) {
                case -110:
                    this.onError2(VastAd.VastErrorCode
                            .MEDIA_FILE_NOT_SUPPORTED_RUNTIME);
                    break;
                case -1004:
                    this.onError2(VastAd.VastErrorCode
                            .MEDIA_FILE_TIMEOUT);
                    break;
                case -1007:
                case -1010:
                    this.onError2(VastAd.VastErrorCode
                            .MEDIA_FILE_NOT_SUPPORTED_RUNTIME);
                    break;
                default:
                    this.onError2(VastAd.VastErrorCode
                            .GENERAL_LINEAR_ERROR);
                    break;
            }
        }

        /**
         * Sends each error URL the VastAd returns for this code, all reported under the name
         * error; the controller is not told about errors.
         */
        @Override
        public void onError2(VastAd.VastErrorCode errorCode) {
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "onError(" + errorCode + ") invoked!!");
            List<String> errors = vastAd
                    .getErrorUrls(errorCode);
            Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                    "errors" + ".size" + " : " + errors.size());
            for (String url : errors) {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "event" + ".errors.url" + " : " + url);
                this.sendReport("error", url);
            }
        }

        private Context context;
        /**
         * One requester instance serves every report this handler sends.
         */
        private HttpRequester requester = new HttpRequester();
        /**
         * Maps each VAST progress event to whether it has fired; stays null until onVideoPlaying
         * calls initProgressEvents.
         */
        private HashMap<VastAd.VastTrackingEvent, Boolean> progressEvents = null;
        private VastAd vastAd;
        private String vendorKey;
        /**
         * Measurement controller that mirrors player events; created in the constructor and
         * rebuilt by getHandler if null, and every use checks it for null first.
         */
        private PlaybackCallback callback;
        /**
         * Once-only report flags, cleared together by resetReportStatus.
         */
        private boolean firstQuartileSent = false;
        private boolean midpointSent = false;
        private boolean thirdQuartileSent = false;
        private boolean bufferStartSent = false;
        private boolean bufferEndSent = false;
        /**
         * Transaction ID from the VastAd, used as the registry key in onVideoFullScreen.
         */
        private String txId;
        /**
         * Quartile points set by the constructor and updateDuration and compared against playback
         * time in onVideoTimeUpdate2.
         */
        private int firstQuartile;
        private int midpoint;
        private int thirdQuartile;
        /**
         * Advertising ID read once in the constructor and passed to the controller as its vendor
         * parameter.
         */
        private String vendorParameters;

        /**
         * Measurement controller for this ad, creating its ad session through AdSessionFactory
         * from the vendor key, vendor parameter and verification URLs held by
         * AbsOpenMeasureController.
         */
        public class OutStreamAdSession extends AbsOpenMeasureController {
            OutStreamAdSession(Context context, String vendorKey, String vendorParam) {
                super(context, vendorKey, vendorParam);
            }

            /**
             * Stores the new session in the inherited adSession field as well as returning it, so
             * each call replaces the stored session.
             */
            @Override
            public AdSession createAdSession() {
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "vendorKey : " + vendorKey);
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "vendorParameters : " + vendorParam);
                Logger.info("PelvarixInReadAd.OutStreamStatusHandler",
                        "getVerificationResources.size : " + vendorUrls.size());
                adSession = AdSessionFactory.create(vendorKey, vendorParam, getVendorUrls());
                return adSession;
            }

            /**
             * Valid only when the vendor key and parameter are non-empty and at least one
             * verification URL is present; a null or empty advertising ID therefore makes the
             * controller invalid.
             */
            @Override
            public boolean isValid() {
                return null != vendorKey && !vendorKey.isEmpty()
                        && null != vendorParam && !vendorParam.isEmpty()
                        && null != vendorUrls && vendorUrls.size() > 0;
            }
        }
    }

    /**
     * Computes what fraction of the ad container is on screen and passes it to the
     * VisibilityListener. Which entry point runs depends on where the instance is registered:
     * onScrolled for a RecyclerView, onScroll for an AbsListView, onScrollChanged for a view-tree
     * observer with a scrolling ancestor.
     */
    public class ScrollVisibilityNotifier extends RecyclerView.OnScrollListener implements ViewTreeObserver
            .OnScrollChangedListener, AbsListView.OnScrollListener {
        /**
         * For a container that is neither a ListView nor a RecyclerView, looks up its nearest
         * ScrollView or ListView ancestor now, so onScrollChanged can measure against it; for list
         * containers scrollParent stays null.
         */
        public ScrollVisibilityNotifier(VideoEventListener.VisibilityListener visibilityListener, PelvarixAdRequest
                adRequest) {
            this.visibilityListener = visibilityListener;
            this.adRequest = adRequest;
            if (!(adRequest
                    .getContainer() instanceof ListView) && !(adRequest.getContainer
                    () instanceof RecyclerView)) {
                findScrollParent(adRequest.getContainer());
            }
        }

        /**
         * Walks up the parents recursively and stops at the first ScrollView or ListView or their
         * subclasses. It leaves scrollParent null on reaching a parent that is null or not a
         * ViewGroup, such as the view root, so a container without such an ancestor always reads
         * as 0.0 in onScrollChanged.
         */
        private void findScrollParent(View v) {
            ViewParent viewParent = v.getParent();
            if (null == viewParent) {
                return;
            }
            Logger.info("ScrollVisibilityNotifier",
                    "viewParent instanceOf ScrollView ? " + (viewParent instanceof ScrollView));
            if (viewParent instanceof ViewGroup) {
                if (viewParent instanceof ScrollView || viewParent instanceof ListView) {
                    scrollParent = (ViewGroup) viewParent;
                } else {
                    findScrollParent((ViewGroup) viewParent);
                }
            }
        }

        /**
         * Dispatches on the layout manager type; with any other layout manager, or none, no
         * visibility is reported at all.
         */
        @Override
        public void onScrolled(RecyclerView recycler, int dx, int dy) {
            super.onScrolled(recycler, dx, dy);
            Logger.debug("ScrollVisibilityNotifier", "dy : " +
                    dy); // Negative and positive numbers represent
            // scroll up and down.
            Logger.debug("ScrollVisibilityNotifier", "recycler.getTop : " +
                    recycler.getTop());
            Logger.debug("ScrollVisibilityNotifier", "recycler.getBottom : " +
                    recycler.getBottom());
            Logger.debug("ScrollVisibilityNotifier", "recycler.getHeight : " +
                    recycler.getHeight());
            RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                handleLinearLayoutManager(recycler);
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                handleStaggeredGridLayoutManager(recycler);
            }
        }

        /**
         * Compares the ad's adapter position with the first and last visible positions in four
         * cases: the ad is first visible, strictly between (reported as 1.0 or 0.0), last visible,
         * or off screen (0.0).
         */
        private void handleLinearLayoutManager(RecyclerView recycler) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
            if (null == layoutManager) {
                return;
            }
            final int childCount = layoutManager.getChildCount();
            final int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            final int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            Logger.info("ScrollVisibilityNotifier",
                    "handleLinearLayoutManager.findFirstVisibleItemPosition : "
                            + findFirstVisibleItemPosition);
            Logger.info("ScrollVisibilityNotifier",
                    "handleLinearLayoutManager.findLastVisibleItemPosition : "
                            + findLastVisibleItemPosition);
            // Child 0 is the first visible item's view, read only when the ad is that item.
            View v = recycler.getChildAt(0);
            int adPosition = adRequest.getAdPosition();
            if (findFirstVisibleItemPosition == adPosition) {
                Logger.debug("ScrollVisibilityNotifier", "case 1");
                Logger.debug("ScrollVisibilityNotifier", "v.getHeight : " +
                        v.getHeight());
                Logger.debug("ScrollVisibilityNotifier", "v.getTop : " +
                        v.getTop());
                // Top is negative when the view is scrolled partly off the top, so height plus top
                // is the visible part; height 400 and top -100 give 0.75.
                visibilityListener.onVisibilityChange((v.getHeight() + v.getTop()) / (double) v
                        .getHeight());
            } else if ((findFirstVisibleItemPosition < adPosition) && (adPosition <
                    findLastVisibleItemPosition)) {
                Logger.debug("ScrollVisibilityNotifier", "case 2");
                // Scans the attached children for a view tagged general whose height is not 1 and
                // reports 1.0 if one exists, otherwise 0.0; the result comes from this tag and
                // height check alone.
                for (int i = 0; i < childCount; i++) {
                    View child = recycler.getChildAt(i);
                    Logger.debug("ScrollVisibilityNotifier", "X2.tag : " +
                            child.getTag());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getHeight : " + child.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getTop : " + child.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "X2.getBottom : " + child.getBottom());
                    if (null != child.getTag() && (child.getTag
                            ().equals("general")) && child.getHeight() !=
                            1) {
                        visibilityListener.onVisibilityChange(1.0);
                        return;
                    }
                }
                visibilityListener.onVisibilityChange(0.0);
                return;
            } else if (findLastVisibleItemPosition == adPosition) {
                Logger.debug("ScrollVisibilityNotifier", "case 3");
                // The child index is the last position minus the first, since children are
                // attached in adapter order from the first visible item; first 3 and last 7 give
                // child 4.
                View lastVisibleView = recycler.getChildAt(findLastVisibleItemPosition -
                        findFirstVisibleItemPosition);
                if (null != lastVisibleView.getTag()) {
                    Logger.debug("ScrollVisibilityNotifier", "v2" +
                            ".tag" + " : " + lastVisibleView
                            .getTag());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getHeight : " + lastVisibleView.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getTop : " + lastVisibleView.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "v2.getBottom : " + lastVisibleView.getBottom());
                }
                // recycler.getBottom() is in the parent's coordinates, while lastVisibleView.getTop() is in the
                // RecyclerView's. The ratio holds as written when the RecyclerView's top is 0. For
                // example, bottom 1000, top 800 and height 400 give 0.5.
                visibilityListener.onVisibilityChange((recycler.getBottom() - lastVisibleView.getTop()) /
                        (double) lastVisibleView
                                .getHeight());
            } else {
                Logger.debug("ScrollVisibilityNotifier", "case 4");
                Logger.debug("ScrollVisibilityNotifier", "findFirstVisibleItemPosition : " +
                        findFirstVisibleItemPosition);
                Logger.debug("ScrollVisibilityNotifier", "findLastVisibleItemPosition : " +
                        findLastVisibleItemPosition);
                visibilityListener.onVisibilityChange(0.0);
                return;
            }
        }

        /**
         * Uses the same cases as the linear handler, but each span has its own first and last
         * visible positions; the overall first is taken from span 0 and the overall last from the
         * final span.
         */
        private void handleStaggeredGridLayoutManager(RecyclerView recycler) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recycler
                    .getLayoutManager();
            if (null == layoutManager) {
                return;
            }
            final int adPosition = adRequest.getAdPosition();
            final int childCount = layoutManager.getChildCount();
            // Passing null lets the layout manager allocate arrays sized to its span count.
            final int[] firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions
                    (null);
            final int[] lastVisibleItemPositions = layoutManager.findLastVisibleItemPositions
                    (null);
            Logger.info("ScrollVisibilityNotifier",
                    "handleStaggeredGridLayoutManager.fistVisibleItemPositions.length : " +
                            firstVisibleItemPositions.length);
            Logger.info("ScrollVisibilityNotifier",
                    "handleStaggeredGridLayoutManager.lastVisibleItemPositions.length : " +
                            lastVisibleItemPositions.length);
            final int findFirstVisibleItemPosition = firstVisibleItemPositions[0];
            final int findLastVisibleItemPosition = lastVisibleItemPositions[lastVisibleItemPositions
                    .length - 1];
            // Strictly between the overall first and last, the same tag and height check as the
            // linear case decides between 1.0 and 0.0.
            if (findFirstVisibleItemPosition < adPosition && adPosition <
                    findLastVisibleItemPosition) {
                Logger.debug("ScrollVisibilityNotifier", "case 10");
                for (int i = 0; i < childCount; i++) {
                    View child = recycler.getChildAt(i);
                    Logger.debug("ScrollVisibilityNotifier", "Z2.tag : " +
                            child.getTag());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getHeight : " + child.getHeight());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getTop : " + child.getTop());
                    Logger.debug("ScrollVisibilityNotifier", "Z2.getBottom : " + child.getBottom());
                    if (null != child.getTag() && child.getTag().equals
                            ("general") && child.getHeight() != 1) {
                        visibilityListener.onVisibilityChange(1.0);
                        return;
                    }
                }
                visibilityListener.onVisibilityChange(0.0);
                return;
            } else if (adPosition >= findFirstVisibleItemPosition && adPosition <=
                    findLastVisibleItemPosition) {
                // With the strictly-between case ruled out, the position here equals the overall
                // first or last, so one of the two searches below always finds it: the first
                // visible array holds it at index 0, or the last visible array at its final index.
                boolean hit = false;
                int index = 0;
                for (int i : firstVisibleItemPositions) {
                    if (i == adPosition) {
                        hit = true;
                        break;
                    }
                    index++;
                }
                if (hit) {
                    Logger.debug("ScrollVisibilityNotifier", "case 1");
                    // The index of the matching span is used directly as the child index, and the
                    // ratio is the same height-plus-top fraction as linear case 1.
                    View v = recycler.getChildAt(index);
                    visibilityListener.onVisibilityChange((v.getHeight() + v.getTop()) / (double)
                            v.getHeight());
                    return;
                }
                hit = false;
                index = 0;
                for (int i : lastVisibleItemPositions) {
                    if (i == adPosition) {
                        hit = true;
                        break;
                    }
                    index++;
                }
                if (hit) {
                    Logger.debug("ScrollVisibilityNotifier", "case 3");
                    // The child index is the matched last visible position minus the overall first
                    // position, as in the linear case.
                    View lastVisibleView = recycler.getChildAt(lastVisibleItemPositions[index] -
                            findFirstVisibleItemPosition);
                    if (null != lastVisibleView.getTag()) {
                        Logger.debug("ScrollVisibilityNotifier", "v2" +
                                ".tag" + " : " + lastVisibleView
                                .getTag());
                        Logger.debug("ScrollVisibilityNotifier", "v2.getHeight : " + lastVisibleView.getHeight());
                        Logger.debug("ScrollVisibilityNotifier", "v2.getTop : " + lastVisibleView.getTop());
                        Logger.debug("ScrollVisibilityNotifier", "v2.getBottom : " + lastVisibleView.getBottom());
                    }
                    // The same bottom-minus-top ratio as linear case 3; bottom 1000, top 900 and
                    // height 400 give 0.25.
                    visibilityListener.onVisibilityChange((recycler.getBottom() - lastVisibleView.getTop()) /
                            (double) lastVisibleView
                                    .getHeight());
                    return;
                }
            } else {
                // The ad is off screen entirely.
                visibilityListener.onVisibilityChange(0.0);
            }
        }

        /**
         * Nearest ScrollView or ListView ancestor of the container; null for list containers or
         * when none was found.
         */
        private ViewGroup scrollParent = null;
        private PelvarixAdRequest adRequest;
        private VideoEventListener.VisibilityListener visibilityListener;

        /**
         * getDrawingRect gives the container's full rect, and getChildVisibleRect clips it to the
         * part visible inside scrollParent, returning false when nothing is visible. Visible
         * height over full height is the ratio: 100 of 400 pixels gives 0.25, and no scroll parent
         * gives 0.0.
         */
        @Override
        public void onScrollChanged() {
            Logger.info("ScrollVisibilityNotifier", "onScrollChanged invoked!!");
            Rect originalRect = new Rect();
            ViewGroup mMainView = adRequest.getContainer();
            mMainView.getDrawingRect(originalRect);
            Logger.debug("ScrollVisibilityNotifier", "originalRect(" +
                    originalRect.left + "/" +
                    originalRect.top + "/" +
                    originalRect.right + "/" +
                    originalRect.bottom + ") ");
            if (null != scrollParent && scrollParent.getChildVisibleRect(mMainView,
                    originalRect, null)) {
                Logger.debug("ScrollVisibilityNotifier", "originalRect.width : " +
                        originalRect.width());
                Logger.debug("ScrollVisibilityNotifier", "originalRect.height : " +
                        originalRect.height());
                visibilityListener.onVisibilityChange(originalRect.height() / (double) mMainView
                        .getHeight());
            } else {
                visibilityListener.onVisibilityChange(0.0);
            }
        }

        /**
         * Works in adapter positions from the AbsListView callback; lastVisibleItem is one past
         * the last visible row, and nothing is reported while adRequest or visibilityListener is
         * null.
         */
        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            Logger.info("ScrollVisibilityNotifier",
                    "firstVisibleItem : " + firstVisibleItem);
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            Logger.info("ScrollVisibilityNotifier",
                    "lastVisibleItem : " + lastVisibleItem);
            if (null != adRequest && null != visibilityListener) {
                int adPosition = adRequest.getAdPosition();
                // The ad counts as fully visible only strictly between the first and the last
                // visible rows. For example, first 5 and count 4 give 1.0 for positions 6 and 7.
                if (adPosition > firstVisibleItem && lastVisibleItem - 1 > adPosition) {
                    visibilityListener.onVisibilityChange(1.0);
                } else if (firstVisibleItem == adPosition) {
                    // Child 0 is the first visible row; with height 200 and top -50 the ratio is
                    // 150 over 200, which is 0.75.
                    View viewAdEntity = v.getChildAt(0);
                    Logger.info("ScrollVisibilityNotifier",
                            "v.getHeight : " + viewAdEntity.getHeight());
                    Logger.info("ScrollVisibilityNotifier",
                            "v.getTop : " + viewAdEntity.getTop());
                    visibilityListener.onVisibilityChange((viewAdEntity.getHeight() +
                            viewAdEntity.getTop
                                    ()) / (double) viewAdEntity.getHeight());
                } else if (lastVisibleItem - 1 == adPosition) {
                    // The last visible row may run past the list's bottom edge.
                    View viewAdEntity = v.getChildAt(adPosition - firstVisibleItem);
                    // For a list height of 1000, a row top of 900 and a row height of 200 the
                    // ratio is 0.5; a row ending above the list's bottom would exceed 1.0 and is
                    // capped there.
                    visibilityListener.onVisibilityChange(Math.min(1.0, (v.getHeight()
                            - viewAdEntity.getTop()) / (double) viewAdEntity.getHeight()));
                } else {
                    visibilityListener.onVisibilityChange(0.0);
                }
            }
        }

        /**
         * Required by AbsListView.OnScrollListener; scroll state changes are ignored and
         * visibility is recomputed only in onScroll.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
