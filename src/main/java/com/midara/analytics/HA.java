/*
 * Collects device and app details into static fields and runs blocking HTTP requests for callers
 * that pass in strings and get strings back. SetActivity must be called first, because
 * connectionStatus, fillDeviceInfo and the advertising-ID lookup all read mActivity.
 * doHttpsRequest creates a Downloader thread, registers it in the shared downloaders list and
 * waits on a latch with a timeout that grows with payload size. The thread stores the status and
 * body in atomics, which the caller reads once the wait ends. terminateAll walks the same list to
 * cut off every request still in flight.
 */
package com.midara.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class HA {
  public static String appVersion = "";
  public static String osVersion = "";
  public static String architecture = "";
  public static String manufacturer = "";
  public static String model = "";
  /**
   * Set by getDisplayMetrics to "tablet" or "phone"; null until fillDeviceInfo has run.
   */
  public static String deviceType;
  public static String language = "";
  public static String gaid = "";
  public static String carrier = "";
  public static String androidId = "";
  public static String uuid = "";
  public static int screenHeight;
  public static int screenWidth;
  /**
   * Free space on the data partition in whole mebibytes, truncated.
   */
  public static int freeSpace;
  /**
   * fillDeviceInfo always resets this to "".
   */
  public static String location = "";
  /**
   * The package name; null if the package lookup fails before it is ever set.
   */
  public static String bundleId;

  public static final String TAG = "AppAnalytics";

  /**
   * Worker thread for one request. Its connection and streams are fields so that terminate, called
   * from another thread, can close them mid-request.
   */
  private static class Downloader extends Thread {
    /**
     * Stays 404 unless the server answers with a status. Any exception before that leaves this
     * value.
     */
    public AtomicInteger statusCode = new AtomicInteger(404);
    /**
     * Body text; stays null if reading never completes, and doHttpsRequest turns that into "".
     */
    public AtomicReference<String> response = new AtomicReference<String>();
    public String endpoint, location, protocol;
    /**
     * Both arrays hold flat name/value pairs, with the name at an even index and its value at the
     * next index, e.g. {"Accept", "text/plain"}. An odd length throws on the last name; run
     * catches this, so the request is not made and the status stays 404.
     */
    public String[] params, headers;
    /**
     * Non-null selects POST, null selects GET.
     */
    public byte[] postPayload;
    public HttpURLConnection con = null;
    public InputStream in;
    public OutputStream os;
    /**
     * Shared with the caller and counted down once, when run ends.
     */
    public CountDownLatch latch;

    public Downloader(CountDownLatch latch, String endpoint, String location, String protocol, String[] params,
        String[] headers, byte[] postPayload) {
      this.latch = latch;
      this.endpoint = endpoint;
      this.location = location;
      this.protocol = protocol;
      this.params = params;
      this.headers = headers;
      this.postPayload = postPayload;
    }

    private void fillHeaders(HttpURLConnection con) {
      for (int i = 0; i < headers.length; i += 2) {
        String name = headers[i];
        String value = headers[i + 1];
        con.setRequestProperty(name, value);
      }
    }

    private URL makeUrl() throws Exception {
      Uri.Builder b = new Uri.Builder();
      // appendEncodedPath takes location as already encoded, while appendQueryParameter encodes
      // each name and value itself.
      b.scheme(protocol).authority(endpoint).appendEncodedPath(location);
      for (int i = 0; i < params.length; i += 2) {
        String name = params[i];
        String value = params[i + 1];
        b.appendQueryParameter(name, value);
      }
      return new URL(b.build().toString());
    }

    private String read(InputStream in) throws Exception {
      // Collects raw bytes in 128-byte chunks until read returns -1 at end of stream.
      byte[] buffer = new byte[128];
      ByteArrayOutputStream responsePayloadBuilder = new ByteArrayOutputStream();

      while (true) {
        int n = in.read(buffer);
        if (n < 0) {
          break;
        }
        responsePayloadBuilder.write(buffer, 0, n);
      }

      // Decoded once, as UTF-8, so a character split across two chunks stays whole.
      return responsePayloadBuilder.toString("UTF-8");
    }

    @Override
    public void run() {
      try {
        log("httpsGet " + endpoint + " " + location);
        URL url = makeUrl();
        log("url is " + url.toString());
        con = (HttpURLConnection) url.openConnection();
        // Allows up to 60 s to connect; after that, each read may block 10 s without data before
        // it times out.
        int connectionTimeoutMillis = 60000;

        con.setConnectTimeout(connectionTimeoutMillis);
        con.setReadTimeout(10000);
        con.setRequestMethod(postPayload != null ? "POST" : "GET");
        fillHeaders(con);

        // The body is written only after all headers are set. os is cleared after closing so that
        // terminate does not close it again.
        if (postPayload != null) {
          log("post payload size is " + postPayload.length);
          con.setDoOutput(true);
          os = con.getOutputStream();
          os.write(postPayload);
          os.close();
          os = null;
        } else {
          log("no payload");
        }

        con.connect();

        // getResponseCode blocks until the status line arrives; storing it at once keeps it even
        // if reading the body fails later.
        int status = con.getResponseCode();
        statusCode.set(status);
        // An error status (400 and up) has its body in the error stream.
        in = status < 400 ? con.getInputStream() : con.getErrorStream();

        // The body is decoded as UTF-8 whatever charset the server declares.
        response.set(read(in));

        log("err code " + statusCode);
        log("payload " + response);
        log("done");
      } catch (Exception e) {
        log("ERROR " + e.getMessage());
        e.printStackTrace();
      } finally {
        // Runs on success and on failure; the latch is counted down after it, so the waiting
        // caller wakes only once cleanup is done.
        terminate();
      }
      latch.countDown();
    }

    /**
     * Called from run's finally, from doHttpsRequest after the wait, and from terminateAll, so it
     * can run more than once for one request; errors on close are ignored.
     */
    public void terminate() {
      log("terminating ");
      if (con != null) {
        con.disconnect();
        con = null;
      }

      if (os != null) {
        try {
          os.close();
        } catch (Exception e) {
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
        }
      }
    }

  }

  /**
   * Gates every log call; it is off by default, so nothing is logged.
   */
  public static boolean DEBUG = false;

  /**
   * Must be set through SetActivity before any method that reads device state.
   */
  public static Activity mActivity;

  /**
   * Requests in flight, guarded by synchronizing on the list itself.
   */
  public static ArrayList<Downloader> downloaders = new ArrayList<Downloader>();

  /**
   * Carries the advertising ID from the lookup thread to getGaid; each lookup creates a new holder
   * and clears it afterwards.
   */
  private static AtomicReference<String> gaidHolder;

  public static void SetActivity(Activity activity) {
    mActivity = activity;
  }

  /**
   * Returns 1 if Wi-Fi is connected or connecting, otherwise 2 if mobile data is, otherwise 0.
   * Wi-Fi is checked first, so a device with both reports 1. A SecurityException from either
   * lookup leaves that network null, which counts as not connected.
   */
  public static int connectionStatus() {
    int connectionType;

    ConnectivityManager connManager = (ConnectivityManager) mActivity
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    if (connManager != null) {
      NetworkInfo wifi = null;
      NetworkInfo mobile = null;
      try {
        wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      } catch (SecurityException e) {
      }
      try {
        mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      } catch (SecurityException e) {
      }

      if (wifi != null && wifi.isConnectedOrConnecting()) {
        connectionType = 1;
      } else if (mobile != null && mobile.isConnectedOrConnecting()) {
        connectionType = 2;
      } else {
        connectionType = 0;
      }
    } else {
      connectionType = 0;
    }

    return connectionType;
  }

  /**
   * Blocks the calling thread until the worker finishes or the timeout passes, and closes the
   * request in either case.
   */
  public static String[] doHttpsRequest(String endpoint, String location, String protocol,
      String[] params, String[] headers, byte[] postPayload) {
    log("doHttps " + endpoint + " " + location);
    CountDownLatch latch = new CountDownLatch(1);
    // Timeout in seconds: 60 plus 10 for each full KiB of body. A 5000-byte payload gives 5000 /
    // 1024 = 4, so 60 + 40 = 100; a GET waits 60.
    int timeout = 60 + (null == postPayload ? 0 : (postPayload.length / 1024) * 10);

    Downloader downloader = new Downloader(latch, endpoint, location, protocol, params, headers,
        postPayload);

    synchronized (downloaders) {
      log("doHttps pendings " + downloaders.size());
      downloaders.add(downloader);
    }

    downloader.start();

    try {
      // Whether the wait ends by countdown or by timeout, terminate runs next. On timeout it
      // aborts the worker, and the status and body stored so far are returned.
      latch.await(timeout, TimeUnit.SECONDS);
      downloader.terminate();
    } catch (InterruptedException e) {
    }

    log("doHttps finished waiting");

    synchronized (downloaders) {
      downloaders.remove(downloader);
      log("doHttps remaining pendings " + downloaders.size());
    }

    int status = downloader.statusCode.get();
    String payload = downloader.response.get();

    if (payload == null) {
      payload = "";
    }

    log("doHttps " + status + " " + payload);

    // Result is {status code, body}. The code stays "404" if no status arrived, and the body is ""
    // if it was not read.
    return new String[] { Integer.toString(status), payload};
  }

  /**
   * Refreshes every static device field and returns 16 strings that callers read by position: app
   * version, OS version, manufacturer, model, carrier, location, language, advertising ID, Android
   * ID, uuid, width, height, device type, bundle ID, free MB, architecture.
   */
  public static String[] fillDeviceInfo() {
    log("fillDeviceInfo");

    try {
      PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(
          mActivity.getPackageName(), 0);
      // If the package lookup fails, appVersion and bundleId keep their earlier values.
      appVersion = packageInfo.versionName;
      bundleId = packageInfo.packageName;
    } catch (PackageManager.NameNotFoundException e) {
    }

    osVersion = Build.VERSION.RELEASE;
    architecture = System.getProperty("os.arch");
    manufacturer = Build.MANUFACTURER;
    model = Build.MODEL;

    TelephonyManager telephonyManager = (TelephonyManager) mActivity
        .getSystemService(Context.TELEPHONY_SERVICE);
    carrier = telephonyManager.getNetworkOperatorName();

    location = "";
    language = Locale.getDefault().getLanguage();

    // The advertising-ID lookup is skipped for one manufacturer, and gaid keeps its earlier value;
    // otherwise this can block for up to one second.
    if (!"Amazon".equals(manufacturer)) {
      gaid = getGaid();
    }

    androidId = Settings.Secure.getString(mActivity.getContentResolver(),
        Settings.Secure.ANDROID_ID);

    // Falls back to the older System setting when the Secure value is null or empty; null becomes
    // "" so this slot of the array is never null.
    if (androidId == null || androidId.length() == 0) {
      androidId = Settings.System.getString(mActivity.getContentResolver(),
          Settings.System.ANDROID_ID);

      if (androidId == null) {
        androidId = "";
      }
    }

    getDisplayMetrics();
    getFreeSpace();

    // A new random value on every call, so it does not stay the same across calls.
    uuid = UUID.randomUUID().toString();

    String[] arr = new String[] {appVersion, osVersion, manufacturer, model, carrier, location,
        language, gaid, androidId, uuid, "" + screenWidth, "" + screenHeight, deviceType, bundleId,
        "" + freeSpace, architecture};

    downloaders = new ArrayList<Downloader>();

    log("fillDeviceInfo done!");

    return arr;
  }

  /**
   * Computes the diagonal in inches from pixels over dpi on each axis; 6.5 inches or more counts
   * as a tablet. For example, 1600x2560 at 320 dpi gives 5 by 8 inches, a diagonal of about 9.4,
   * so "tablet"; 1080x1920 at 440 dpi gives about 2.45 by 4.36, a diagonal of about 5.0, so
   * "phone".
   */
  private static void getDisplayMetrics() {
    DisplayMetrics dm = new DisplayMetrics();
    Display display = mActivity.getWindowManager().getDefaultDisplay();
    display.getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;

    float yInches = dm.heightPixels / dm.ydpi;
    float xInches = dm.widthPixels / dm.xdpi;
    double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
    deviceType = diagonalInches >= 6.5 ? "tablet" : "phone";
  }

  /**
   * Reports free bytes on the data partition in whole mebibytes, e.g. 3,221,225,472 / 1024 / 1024
   * = 3072.
   */
  private static void getFreeSpace() {
    StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
    long bytesAvailable;

    // Below API 18 only the int getters exist; casting the first factor to long keeps the product
    // from overflowing int.
    if (Build.VERSION.SDK_INT < 18) {
      bytesAvailable = (long) stat.getAvailableBlocks() * stat.getBlockSize();
    } else {
      bytesAvailable = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    freeSpace = (int) (bytesAvailable / 1024L / 1024L);
  }

  /**
   * Reads the advertising ID by reflection on a separate thread and waits at most one second. If
   * the class is absent or any call fails, the exception is caught and nothing is stored. The
   * latch is then never released, so the caller waits out the full second and returns "".
   */
  private static String getGaid() {
    final CountDownLatch latch = new CountDownLatch(1);
    gaidHolder = new AtomicReference<String>();

    Thread t = new Thread(new Runnable() {

      @Override
      public void run() {
        try {
          Class<?> advertisingIdClientClass = Class
              .forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

          Method method = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
          Object advertisingInfo = method.invoke(null, mActivity);

          method = advertisingInfo.getClass().getMethod("getId");
          String advertisingId = (String) method.invoke(advertisingInfo);

          log("got gaid " + advertisingId);
          gaidHolder.set(advertisingId);
          latch.countDown();
          return;
        } catch (ClassNotFoundException e) {
          log("gaid ClassNotFound ");
        } catch (InvocationTargetException e) {
          log("gaid invokeException");
        } catch (Exception e) {
          log("exception");
        }
      }

    });

    try {
      t.start();
      latch.await(1, TimeUnit.SECONDS);
    } catch (InterruptedException e) {
    }

    // Null means no ID arrived in time or the lookup failed.
    String ret = gaidHolder.get();
    if (ret == null) {
      ret = "";
    }

    gaidHolder = null;
    return ret;
  }

  private static void log(String msg) {
    if (DEBUG) {
      Log.d(TAG, msg);
    }
  }

  /**
   * Closing the connections makes each pending thread fail and release its caller early, with code
   * 404 unless its status had arrived.
   */
  public static void terminateAll() {
    log("terminate all");

    // Synchronizing on the list keeps requests from being added or removed while it is walked.
    if (downloaders != null) {
      synchronized (downloaders) {
        for (Downloader downloader : downloaders) {
          downloader.terminate();
        }
      }
    }

    log("terminate all done!");
  }
}
