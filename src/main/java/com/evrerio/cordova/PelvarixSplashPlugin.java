/*
 * Lets JavaScript in an ad web view ask native code to fetch a splash ad or store a viewability
 * setting. execute is the bridge entry point: it sends load_sdk_constants to doLoadSdkConstants,
 * which copies viewable_rate into the shared SdkConstants, and ad_req to doAdReq, which checks the
 * calling web view and the URL before requestAd. requestAd waits for the HTTP fetch on the calling
 * thread and treats a redirect as success. applyResponseHeaders then rebuilds splashAdData from
 * the Location query string and the impression and click headers, pushes those URLs to the splash
 * controller, and the web view is sent the data; other outcomes send it a failure. Context, web
 * view and controller are held weakly and read through get() at each use.
 */
package com.evrerio.cordova;

import android.content.Context;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

import pelvarix.HttpRequester;
import pelvarix.Logger;
import pelvarix.SdkConstants;
import pelvarix.SplashAdData;
import pelvarix.StringUtils;
import pelvarix.PelvarixAdWebView;
import pelvarix.PelvarixController;
import pelvarix.PelvarixSplashController;

public class PelvarixSplashPlugin {

	/**
	 * Weak references keep the plugin from holding these objects alive, so any of them may read as
	 * null later.
	 */
	private WeakReference<Context> contextRef;

	private WeakReference<PelvarixAdWebView> webViewRef;

	private WeakReference<PelvarixController> controllerRef;

	/**
	 * Replaced on every successful response, so impression and click URLs of earlier ads are not
	 * reported again.
	 */
	private SplashAdData splashAdData = new SplashAdData();

	/**
	 * Only stores the three references; no request starts here.
	 */
	public PelvarixSplashPlugin(Context context, PelvarixAdWebView webView,
			PelvarixController controller) {
        super();
		this.contextRef = new WeakReference<Context>(context);
		this.webViewRef = new WeakReference<PelvarixAdWebView>(webView);
		this.controllerRef = new WeakReference<PelvarixController>(controller);
	}

	/**
	 * Exposed to page JavaScript through the JavascriptInterface annotation. Unknown actions are
	 * ignored and still return true; false is returned only when an exception reaches this catch.
	 */
	@JavascriptInterface
	public boolean execute(final String action, final String args) {
		try {
			if ("load_sdk_constants".equals(action)) {
			    doLoadSdkConstants(args);
			}else if ("ad_req".equals(action)) {
			    doAdReq(args);
            }
			return true;
		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin", "execute throw exception", e);
			return false;
		}
	}

    /**
     * Expects a JSON object with a numeric viewable_rate, for example {"viewable_rate":0.5}, and
     * stores it as a Double in the shared SdkConstants instance. Malformed JSON or a missing key
     * throws JSONException, which is logged and leaves the stored value as it was.
     */
    public void doLoadSdkConstants(final String args) {
        try {
            Logger.info("PelvarixSplashPlugin", "call doLoadSdkConstants args:" + args);

            // The thread check only chooses the log message.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // UI Thread
                Logger.info("PelvarixSplashPlugin", "[Main ui thread] current thread id: " + Thread.currentThread());
            } else {
                // work thread.
                Logger.info("PelvarixSplashPlugin", "[work thread] current thread id: " + Thread.currentThread());
            }

            JSONObject jsonObject = new JSONObject(args);
            SdkConstants sdkConstants = SdkConstants.getInstance();

            double coverRate = jsonObject.getDouble("viewable_rate");
            Logger.info("PelvarixSplashPlugin", "cover rate:" + coverRate);

            sdkConstants.put("viewable_rate", Double.valueOf(coverRate));

        }catch (Exception e) {
            Logger.error("PelvarixSplashPlugin", "throw exception at doAdReq Exception:" + e.getMessage(), e);
        }
    }

	/**
	 * Accepts the request only from a web view whose id is "init" or "init-finish"; if that web
	 * view has been collected, the check is skipped. A missing, empty or non-http(s) URL is logged
	 * and dropped without notifying the page, and the fetch runs only for a splash controller.
	 */
	public void doAdReq(final String args) {
        try {
            // Used only in the log line below.
            Long currentTimeStamp = System.currentTimeMillis();
			Logger.info("PelvarixSplashPlugin", "call doAdReq args:" + args);
            Logger.verbose("PelvarixSplashPlugin",
                        "combine ad url finish, current timeStamp: " + currentTimeStamp + " milliseconds.");

            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // UI Thread
                Logger.info("PelvarixSplashPlugin", "[Main ui thread] current thread id: " + Thread.currentThread());
            } else {
                // work thread.
                Logger.info("PelvarixSplashPlugin", "[work thread] current thread id: " + Thread.currentThread());
            }

			PelvarixAdWebView pelvarixAdWebView = this.webViewRef.get();
			if (pelvarixAdWebView != null) {
				if (pelvarixAdWebView.getPelvarixWebViewId().equals("init")
						|| pelvarixAdWebView.getPelvarixWebViewId().equals(
								"init-finish")) {
					// it is OK.
				} else {
					// it is illegal call doAdReq.
					Logger.warn("PelvarixSplashPlugin",
							"ERROR!, call doAdReq from PelvarixAdWebView ID:"
									+ pelvarixAdWebView.getPelvarixWebViewId());
					return;
				}
			}

			JSONObject jsonObject = new JSONObject(args);
			String url = null;
			// has() guards getString, which throws on a missing key; without the key url stays
			// null and the emptiness check rejects it.
			if (jsonObject.has("u")) {
				url = jsonObject.getString("u");
			}
			if (StringUtils.isEmpty(url)) {
				Logger.warn("PelvarixSplashPlugin", "ERROR!, cannot get url!");
				return;
			}
			if (!url.toLowerCase().startsWith("http://")
					&& !url.toLowerCase().startsWith("https://")) {
				Logger.warn("PelvarixSplashPlugin", "ERROR!, url format error!");
				return;
			}

			// instanceof is false for a collected controller as well as for other controller
			// types, so both end in the warning.
			PelvarixController pelvarixController = this.controllerRef.get();
			if (pelvarixController instanceof PelvarixSplashController) {
			    requestAd(url, (PelvarixSplashController) pelvarixController);
			}else {
				Logger.warn("PelvarixSplashPlugin", "phoneGap instanceof PelvarixControllerInterface is false at doAdReq");
			}
		} catch (Exception e) {
			Logger.error("PelvarixSplashPlugin", "throw exception at doAdReq Exception:" + e.getMessage(), e);
		}
	}

    /**
     * fetch returns the response itself, so the calling thread waits for the network. Without a
     * context nothing is fetched and Fail is posted to the UI thread. A 301, 302 or 303 applies
     * the headers and sends Success with the new splashAdData; other codes go to
     * handleErrorStatus, and an exception from the fetch sends Fail on the current thread. finally
     * closes any body received, since the result comes from headers alone.
     */
    private void requestAd(final String url, final PelvarixSplashController pelvarixSplashController){
        HttpRequester httpRequester = new HttpRequester();
        Context context = this.contextRef.get();
        // No fetch can be made without a context, so the failure is posted through the
        // controller's activity instead.
        if (context == null) {
            Runnable notifyFailRunnable = new Runnable() {

                @Override
                public void run() {
                    if (PelvarixSplashPlugin.this.webViewRef.get() != null) {
                        PelvarixSplashPlugin.this.webViewRef.get().notifyResult("Fail", null);
                    }
                }
            };

            PelvarixController pelvarixController = this.controllerRef.get();
            if (pelvarixController.getActivity() != null) {
                pelvarixController.getActivity().runOnUiThread(notifyFailRunnable);
            }

            return;
        }

        // Declared outside the try so finally can close it.
        ResponseBody responseBody = null;

        try {
            Response<ResponseBody> response = httpRequester.fetch(this.contextRef.get(), url);
            responseBody = response.body();

            int statusCode = response.code();
            Logger.verbose("PelvarixSplashPlugin",
                    "HTTP-STATUS-CODE:" + statusCode);
            // A redirect is the success answer here: the ad is described by its Location and Pelvarix
            // headers, not by the body. Any other status counts as a failure.
            if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || statusCode == HttpURLConnection.HTTP_MOVED_PERM
                    || statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
                applyResponseHeaders(response.headers(),pelvarixSplashController);
                // Success is sent on the current thread, not posted to the UI thread, and is
                // skipped if the controller no longer has an activity.
                PelvarixController pelvarixController = this.controllerRef.get();
                if (pelvarixController.getActivity() != null) {
                    PelvarixSplashPlugin.this.webViewRef.get().notifyResult(
                            "Success", this.splashAdData);
                }
            }else
                handleErrorStatus(statusCode,response.headers());
        } catch (Exception e) {
            Logger.error("PelvarixSplashPlugin", e.getMessage(), e);
            if (PelvarixSplashPlugin.this.webViewRef.get() != null) {
                PelvarixSplashPlugin.this.webViewRef.get().notifyResult("Fail", null);
            }
        } finally {
            if (responseBody != null) {
                responseBody.close();
            }
        }
    }

    /**
     * Logs the HTTP status, then posts Fail to the web view on the UI thread through the
     * controller's activity; if that activity is null, the page is never told.
     */
    private void handleErrorStatus(final int statusCode, Headers headers){
        Logger.warn("PelvarixSplashPlugin",
                "doAdReq return status code:" + statusCode);
        // The Pelvarix status headers are only logged, and absent ones are skipped.
        String pelvarixStatusCode = headers.get("Pelvarix-Status-Code");
        if (pelvarixStatusCode != null) {
            Logger.warn("PelvarixSplashPlugin",
                    "doAdReq return error status code:" + pelvarixStatusCode);
        }
        String pelvarixStatus = headers.get("Pelvarix-Status");
        if (pelvarixStatus != null) {
            Logger.warn("PelvarixSplashPlugin",
                    "doAdReq return error status:" + pelvarixStatus);
        }
        String pelvarixStatusDesc = headers.get("Pelvarix-Status-Desc");
        if (pelvarixStatusDesc != null) {
            Logger.warn("PelvarixSplashPlugin",
                    "doAdReq return error status description:" + pelvarixStatusDesc);
        }

        // The web view is read again when the runnable runs, since it may have been collected
        // after posting.
        Runnable notifyFailRunnable = new Runnable() {

            @Override
            public void run() {
                if (PelvarixSplashPlugin.this.webViewRef.get() != null) {
                    PelvarixSplashPlugin.this.webViewRef.get().notifyResult("Fail", null);
                }
            }
        };

        PelvarixController pelvarixController = this.controllerRef.get();
        if (pelvarixController.getActivity() != null) {
            pelvarixController.getActivity().runOnUiThread(notifyFailRunnable);
        }
    }

    /**
     * The Location query fills the ad fields; the impression and click URLs are both set on the
     * controller and appended to the fresh splashAdData, so the page receives exactly what this
     * response carried.
     */
    private void applyResponseHeaders(Headers headers, final PelvarixSplashController pelvarixSplashController){
        this.splashAdData = new SplashAdData();
        // get location url.
        String locationUrl = headers.get("Location");
        Logger.verbose("PelvarixSplashPlugin",
                "locationUrl:" + locationUrl);
        // Null or empty headers are skipped, leaving earlier values in the controller.
        if (locationUrl != null && !locationUrl.isEmpty()) {
            // The controller keeps this URL even if parsing its query below fails.
            pelvarixSplashController.setLocationUrl(locationUrl);
            // init splash ad data with location url.
            parseSplashAdData(locationUrl);
        }
        // get impression url.
        String impressionUrl = headers.get("Pelvarix-Imp");
        Logger.verbose("PelvarixSplashPlugin",
                "impressionUrl:" + impressionUrl);
        if (impressionUrl != null && !impressionUrl.isEmpty()) {
            pelvarixSplashController.setImpressionUrl(impressionUrl);
            // append impression url.
            this.splashAdData.addImpressionUrl(impressionUrl);
        }
        // get click url.
        String clickUrl = headers.get("Pelvarix-Clk");
        Logger.verbose("PelvarixSplashPlugin",
                "clickUrl:" + clickUrl);
        if (clickUrl != null && !clickUrl.isEmpty()) {
            pelvarixSplashController.setClickUrl(clickUrl);
            this.splashAdData.addClickUrl(clickUrl);
        }
        Logger.verbose("PelvarixSplashPlugin",
                "splash ad data content: " + this.splashAdData);
    }

    /**
     * Copies known query parameters of the location URL into splashAdData: u image URL, clk_u
     * landing URL, clk_a click action, ex expiry parsed as long, cd countdown parsed as int, and
     * ca cacheable only when exactly "1". An absent key is logged and leaves that field as the new
     * SplashAdData had it. A number that fails to parse, or a null map from parseQueryParams,
     * throws into the catch, so fields after that point stay unset and the tracking list is not
     * stored.
     */
    private void parseSplashAdData(String locationUrl){
        try {
            URL url = new URL(locationUrl);
            Map<String, String> queryMap = parseQueryParams(url);

            if (queryMap.containsKey("u")) {
                this.splashAdData.setImageUrl(queryMap.get("u"));
            }else {
                Logger.warn("PelvarixSplashPlugin",
                        "Cannot get image URL (cannot find key:u in query url parameters)");
            }

            if (queryMap.containsKey("clk_u")) {
                this.splashAdData.setLandingUrl(queryMap.get("clk_u"));
            } else {
                Logger.warn("PelvarixSplashPlugin",
                        "Cannot get landing page URL (cannot find key:clk_u in query url parameters)");
            }

            if (queryMap.containsKey("clk_a")) {
                this.splashAdData.setClickAction(queryMap.get("clk_a"));
            } else {
                Logger.warn("PelvarixSplashPlugin",
                        "Cannot get to touch event after click action (cannot find key:clk_a in query url parameters)");
            }

            if (queryMap.containsKey("ex")) {
                String expire = queryMap.get("ex");
                this.splashAdData.setExpireTime(Long.valueOf(expire));
            } else {
                Logger.warn("PelvarixSplashPlugin", "Cannot get expire time (cannot find key:ex in query url parameters)");
            }

            if (queryMap.containsKey("cd")) {
                this.splashAdData.setCountDownSeconds(Integer.valueOf(queryMap.get("cd")).intValue());
            } else {
                Logger.warn("PelvarixSplashPlugin",
                        "Cannot get count down second (cannot find key:cd in query url parameters)");
            }

            if (queryMap.containsKey("ca")) {
                String cacheFlag = queryMap.get("ca");
                boolean isCacheable = false;
                if (cacheFlag.equals("1")) {
                    isCacheable = true;
                } else {
                    isCacheable = false;
                }
                this.splashAdData.setCacheable(isCacheable);
            } else {
                Logger.warn("PelvarixSplashPlugin",
                        "Cannot get cache capability (cannot find key:ca in query url parameters)");
            }

            // Collected in order tr0 to tr9, skipping absent keys, so a missing tr1 only shortens
            // the list; keys past tr9 are ignored.
            ArrayList<String> trackingUrlList = new ArrayList<String>();
            if (queryMap.containsKey("tr0")) {
                trackingUrlList.add(queryMap.get("tr0"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_0(cannot find key:tr0 in query url parameters)");
            }
            if (queryMap.containsKey("tr1")) {
                trackingUrlList.add(queryMap.get("tr1"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_1(cannot find key:tr1 in query url parameters)");
            }
            if (queryMap.containsKey("tr2")) {
                trackingUrlList.add(queryMap.get("tr2"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_2(cannot find key:tr2 in query url parameters)");
            }
            if (queryMap.containsKey("tr3")) {
                trackingUrlList.add(queryMap.get("tr3"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_3(cannot find key:tr3 in query url parameters)");
            }
            if (queryMap.containsKey("tr4")) {
                trackingUrlList.add(queryMap.get("tr4"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_4(cannot find key:tr4 in query url parameters)");
            }
            if (queryMap.containsKey("tr5")) {
                trackingUrlList.add(queryMap.get("tr5"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_5(cannot find key:tr5 in query url parameters)");
            }
            if (queryMap.containsKey("tr6")) {
                trackingUrlList.add(queryMap.get("tr6"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_6(cannot find key:tr6 in query url parameters)");
            }
            if (queryMap.containsKey("tr7")) {
                trackingUrlList.add(queryMap.get("tr7"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_7(cannot find key:tr7 in query url parameters)");
            }
            if (queryMap.containsKey("tr8")) {
                trackingUrlList.add(queryMap.get("tr8"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_8(cannot find key:tr8 in query url parameters)");
            }
            if (queryMap.containsKey("tr9")) {
                trackingUrlList.add(queryMap.get("tr9"));
            }else {
                Logger.verbose("PelvarixSplashPlugin",
                        "Cannot get third party tracking_9(cannot find key:tr9 in query url parameters)");
            }
            this.splashAdData.setTrackingUrls(trackingUrlList);
        }catch (Exception e) {
            Logger.error("PelvarixSplashPlugin", "setPelvarixSplashAdData throw Exception: "
                    + e.getMessage(), e);
        }

    }

	/**
	 * Splits the raw query on & and each pair at its first =, URL-decoding both sides as UTF-8
	 * into an insertion-ordered map in which a repeated key keeps its later value; a=1&b=x%20y
	 * gives {a=1, b=x y}. A pair without = makes indexOf return -1 and substring throw, and a URL
	 * without a query makes split throw; either way a warning is logged and null is returned.
	 */
	private Map<String, String> parseQueryParams(URL url) {
		try {
			Map<String, String> map = new LinkedHashMap<String, String>();
			String query = url.getQuery();
			String[] pairs = query.split("&");
			for (String pair : pairs) {
				int idx = pair.indexOf("=");
				map.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"),
						URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
			}
			return map;
		} catch (Exception e) {
			Logger.warn("PelvarixSplashPlugin", "url: " + url.getHost() + "/"
					+ url.getPath() + ", parseUrlParameter throw Exception: " + e.getMessage());
			return null;
		}
	}
}
