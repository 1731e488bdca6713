/*
 * Base ad controller that holds the context, network timeouts, tracking URLs and an HTTP user
 * agent shared across the process. The constructor builds or reuses the user agent through
 * GlobalStore and then calls ASYNC.init. loadConfig copies timeouts from SdkConfig, and onResponse
 * routes server results to the abstract onSuccess or onFail. A static timestamp limits account
 * reporting to once a day across all instances.
 */
package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractPelvarixController implements AdController, ResponseListener
{
    /**
     * Static, so the once-a-day limit is shared by every controller in the process; 0 means
     * accounts were never sent.
     */
    private static long lastAccountsSent;
    protected Context context;
    /**
     * Both timeouts stay 0 until loadConfig runs.
     */
    protected long connectTimeout;
    protected long readTimeout;
    protected String locationUrl;
    protected String clickUrl;
    protected JSONObject params = new JSONObject();
    protected boolean ready = false;
    protected long startTime = -1;
    protected String userAgent;
    /**
     * Keyed by fixed type names, so a second put for the same type replaces the earlier URL. The
     * synchronizedMap wrapper makes each single get or put lock the map.
     */
    protected Map<String, String> urlTypes = Collections.synchronizedMap(new HashMap<String, String>());

    public AbstractPelvarixController(Context context)
    {
        this.context = context;
        initUserAgent();
        ASYNC.init(this.context);
    }

    @Override
    public Activity getActivity2()
    {
        // Returns the context only when it is an Activity; an application or service context gives
        // null.
        if(context instanceof Activity)
        {
            return ((Activity)context);
        }
        else
        {
            Logger.debug("AbstractPelvarixController", "Call getActivity() return null");
        }
        return null;
    }

    @Override
    public Object onResponse(String status, Object response)
    {
        Logger.info("AbstractPelvarixController", (new StringBuilder("vpon api server response, current timestamp: ")).append(System.currentTimeMillis()).append(" milliseconds.").toString());
        // status must be non-null. Statuses other than "Success" and "Fail" are ignored, and the return
        // value is always null.
        if(status.equals("Success"))
        {
            onSuccess(response);
        } else
        if(status.equals("Fail"))
        {
            onFail(response);
        }
        return null;
    }

    protected abstract void onSuccess(Object response);

    protected abstract void onFail(Object response);

    protected boolean isNetworkAvailable()
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        // True when the active network is connected or still connecting, false when there is no
        // active network.
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    private void initUserAgent()
    {
        // The agent is built once per process and then reused from GlobalStore. Example: a WebView
        // agent "X" becomes "X(Mobile; pelvarix-sdk-a-v4.9.1)", with no space before the parenthesis.
        if(GlobalStore.getInstance().get("user-agent") == null)
        {
            // A WebView is built only to read its default agent string, and only for the first
            // controller in the process.
            WebView webview = new WebView(context);
            userAgent = (new StringBuilder()).append(webview.getSettings().getUserAgentString()).append("(Mobile; pelvarix-sdk-").append("a").append("-v").append("4.9.1").append(")").toString();
            // Stored in GlobalStore so later controllers skip creating a WebView.
            GlobalStore.getInstance().put("user-agent", new String(userAgent));
        } else
        {
            userAgent = (String)GlobalStore.getInstance().get("user-agent");
        }
    }

    protected void loadConfig()
    {
        SdkConfig config = SdkConfig.getInstance();
        // Values are copied, so later SdkConfig changes are not seen until loadConfig runs again.
        connectTimeout = config.getConnectTimeout();
        readTimeout = config.getReadTimeout();
    }

    protected long getConnectTimeout()
    {
        return connectTimeout;
    }

    protected long getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * The first call always returns true and records the time. After that it returns true only
     * when more than DateUtils.DAY_IN_MILLIS ms (86,400,000, one day) have passed since the last true. An
     * interval of exactly one day still returns false.
     */
    protected static boolean shouldSendAccounts()
    {
        long now;
        if(lastAccountsSent == 0L)
        {
            lastAccountsSent = System.currentTimeMillis();
            return true;
        }
        now = System.currentTimeMillis();
        Logger.debug("AbstractPelvarixController", (new StringBuilder("accs info: sendAccountsToServerTimestamp:")).append(lastAccountsSent).append(" current:").append(now).toString());
        if(now - lastAccountsSent > DateUtils.DAY_IN_MILLIS)
        {
            lastAccountsSent = now;
            return true;
        } else
        {
            return false;
        }
    }

    public void setLocationUrl(String url)
    {
        locationUrl = url;
    }

    public void setClickUrl(String url)
    {
        clickUrl = url;
    }

    @Override
    public void putAdLocationUrl(String url)
    {
        // Kept in urlTypes, apart from the locationUrl field that setLocationUrl sets.
        urlTypes.put("url_type_adLocation", url);
    }

    @Override
    public void putClickUrl(String url)
    {
        urlTypes.put("url_type_click", url);
    }

    @Override
    public void putImpressionUrl(String url)
    {
        urlTypes.put("url_type_impression", url);
    }
}
