package pelvarix;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractPelvarixController implements AdController, ResponseListener
{
    /**
     * This is static, so the daily throttle is shared by all controllers in the process.
     */
    private static long lastAccountsSent;
    protected Context context;
    protected long connectTimeout;
    protected long readTimeout;
    protected String locationUrl;
    protected String clickUrl;
    protected JSONObject params = new JSONObject();
    protected boolean ready = false;
    protected long startTime = -1;
    protected String userAgent;
    /**
     * Each put and get is synchronized, and a put replaces any earlier URL of the same type.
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
    public Object onResponse(String s, Object obj)
    {
        Logger.info("AbstractPelvarixController", (new StringBuilder("vpon api server response, current timestamp: ")).append(System.currentTimeMillis()).append(" milliseconds.").toString());
        // s must be non-null. Statuses other than "Success" and "Fail" are ignored, and the return
        // value is always null.
        if(s.equals("Success"))
        {
            onSuccess(obj);
        } else
        if(s.equals("Fail"))
        {
            onFail(obj);
        }
        return null;
    }

    protected abstract void onSuccess(Object obj);

    protected abstract void onFail(Object obj);

    protected boolean isNetworkAvailable()
    {
        ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService("connectivity");
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        // A network that is still connecting counts as available.
        return networkinfo != null && networkinfo.isConnectedOrConnecting();
    }

    private void initUserAgent()
    {
        // The agent is built once per process and then reused from GlobalStore. Example: a WebView
        // agent "X" becomes "X(Mobile; pelvarix-sdk-a-v4.9.1)", with no space before the parenthesis.
        if(GlobalStore.getInstance().get("user-agent") == null)
        {
            WebView webview = new WebView(context);
            userAgent = (new StringBuilder()).append(webview.getSettings().getUserAgentString()).append("(Mobile; pelvarix-sdk-").append("a").append("-v").append("4.9.1").append(")").toString();
            GlobalStore.getInstance().put("user-agent", new String(userAgent));
        } else
        {
            userAgent = (String)GlobalStore.getInstance().get("user-agent");
        }
    }

    /**
     * Until this runs, both timeout getters return 0.
     */
    protected void loadConfig()
    {
        SdkConfig config = SdkConfig.getInstance();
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
     * when more than 0x5265c00 ms (86,400,000, one day) have passed since the last true. An
     * interval of exactly one day still returns false.
     */
    protected static boolean shouldSendAccounts()
    {
        long l;
        if(lastAccountsSent == 0L)
        {
            lastAccountsSent = System.currentTimeMillis();
            return true;
        }
        l = System.currentTimeMillis();
        Logger.debug("AbstractPelvarixController", (new StringBuilder("accs info: sendAccountsToServerTimestamp:")).append(lastAccountsSent).append(" current:").append(l).toString());
        if(l - lastAccountsSent > 0x5265c00L)
        {
            lastAccountsSent = l;
            return true;
        } else
        {
            return false;
        }
    }

    public void setLocationUrl(String s)
    {
        locationUrl = s;
    }

    public void setClickUrl(String s)
    {
        clickUrl = s;
    }

    @Override
    public void putAdLocationUrl(String s)
    {
        urlTypes.put("url_type_adLocation", s);
    }

    @Override
    public void putClickUrl(String s)
    {
        urlTypes.put("url_type_click", s);
    }

    @Override
    public void putImpressionUrl(String s)
    {
        urlTypes.put("url_type_impression", s);
    }
}
