/*
 * Holds process-wide state. onCreate publishes the instance and context statically and reloads
 * subscriberId, deviceId and the access end date from the "TtyPrefs" preferences. Each setter for
 * those three values writes all of them back. The class also builds push notifications on a lazily
 * created channel and posts the push token in the background when a subscriber id is set after a
 * token is known. It loads products, then creates and connects the in-app purchase service.
 */
package com.lorsavia.android.TheDirector;

import androidx.core.app.NotificationCompat;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.data.InAppProducts;
import com.lorsavia.android.TheDirector.services.GtxInAppPurchaseService;
import com.lorsavia.android.TheDirector.services.ProductService;
import com.lorsavia.android.TheDirector.services.PushTokenService;
import com.lorsavia.android.TheDirector.services.WSBase;
import com.lorsavia.android.TheDirector.utils.BackgroundTask;
import com.lorsavia.android.TheDirector.utils.LoginHelper;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class GtxApplication extends Application {


    /**
     * Set in onCreate; static callers that run before onCreate see null here and in instance.
     */
    public static Context appContext;
    public static GtxApplication instance;
    public String subscriberId;
    public String deviceId;
    public String pushToken;
    public LoginHelper loginHelper;
    public int statusbarColor = 0;
    public Date refUrlAccessEndDate;
    public Message resultMessage;
    public GtxInAppPurchaseService gtxInAppPurchaseService;
    public NotificationChannel notificationChannel;

    // properties from strings.xml
    public String getAppScheme() {
        return appContext.getString(R.string.appScheme) + "://";
    }

    public String getAppType() {
        return appContext.getString(R.string.appType);
    }

    public String getCollection() {
        return appContext.getString(R.string.collectionName);
    }

    public String getFirebaseId() {
        return appContext.getString(R.string.fireBaseSenderId);
    }

    public Message getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(Message message) {
        resultMessage = message;
    }

    public int getStatusbarColor() {
        return statusbarColor;
    }

    public void setStatusbarColor(int color) {
        statusbarColor = color;
    }

    public NotificationChannel getNotificationChannel() {
        // Channels exist only from API 26 on, so older devices get null and show notifications
        // without one.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return null;
        }

        // The channel is created and registered with the system once, then cached for later calls.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && notificationChannel == null) {
            String channelId = GtxApplication.getAppContext().getString(R.string.channelId);
            CharSequence name = getString(R.string.channelName);
            String description = getString(R.string.channelDescription);
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
            notificationChannel = mChannel;
        }

        return notificationChannel;
    }

    public void showPushNotification(Map<String, String> data) {
        String msg = getString(R.string.new_issue_default_message);
        String msgDefault = data.get("default");
        if (msgDefault != null)
            msg = msgDefault;
        // The message hash serves as the PendingIntent request code. FLAG_CANCEL_CURRENT then
        // replaces a pending intent only for the same message, while notify() always uses id 1, so
        // each notification replaces the previous one.
        int notificationId = msg.hashCode();

        String customPushUrl = data.get("custom_push_url");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String title = getString(R.string.title);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.putExtra("notification_msg", msg);
        final int notificationIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notifyIntent, notificationIntentFlags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
        builder.setSmallIcon(R.drawable.push_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon));
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);
        builder.setStyle(bigTextStyle);
        builder.setContentText(msg);
        builder.setAutoCancel(true);

        // On API 26+ getNotificationChannel never returns null, so reading its id here is safe
        // from a null result.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = getNotificationChannel();
            builder.setChannelId(channel.getId());
        }

        builder.setContentIntent(pendingIntent);
        notificationManager.notify(1, builder.build());
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static GtxApplication getInstance() {
        return instance;
    }

    /**
     * Each call opens a new editor on the same file; edits are stored only when the caller applies
     * or commits them.
     */
    public SharedPreferences.Editor getPreferenceEditor() {
        return getSharedPreferences("TtyPrefs", Context.MODE_PRIVATE).edit();
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    /**
     * Saving runs first. If a push token was set earlier, it is sent again, now that a subscriber
     * id exists.
     */
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
        savePreferences();

        if (this.pushToken != null) {
            sendPushToken(this.pushToken);
        }
    }

    // Named apart from Context.getDeviceId() (API 34), which returns the virtual device's int id.
    public String getAppDeviceId() {
        // The first call generates a random UUID and persists it. Later calls, and later runs
        // after loadPreferences, return that same value.
        if (this.deviceId != null) {
            return this.deviceId;
        }
        else {
            String deviceId = UUID.randomUUID().toString();
            setDeviceId(deviceId);
            return deviceId;
        }
    }

    public void setDeviceId(String deviceid) {
        this.deviceId = deviceid;
        savePreferences();
    }

    public void setFirebaseId(String id) {}


    public String getPushToken() {
        return pushToken;
    }

    /**
     * Only keeps the token in memory; it is neither saved nor sent until setSubscriberId runs.
     */
    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * The server call runs on an AsyncTask background thread. A failure is logged and leaves the
     * task result null.
     */
    public void sendPushToken(final String token) {
        AsyncTask<String, Void, WSBase> task = new AsyncTask<String, Void, WSBase>() {

            @Override
            protected WSBase doInBackground(String... params) {
                WSBase result = null;
                String token = params[0];
                try {
                    PushTokenService svc = new PushTokenService();
                    result = svc.sendPushToken(token);
                } catch (Exception e) {
                    Log.e("GtxApplication", "Error sending push token to server ", e);
                }
                return result;
            }
        };
        task.execute(token);
    }

    public LoginHelper getLoginHelper() {
        return loginHelper;
    }

    public void setLoginHelper(LoginHelper loginHelper) {
        this.loginHelper = loginHelper;
    }

    public GtxInAppPurchaseService getGtxInAppPurchaseService() {
        return this.gtxInAppPurchaseService;
    }

    public void setGtxInAppPurchaseService(GtxInAppPurchaseService gtxInAppPurchaseService) {
        this.gtxInAppPurchaseService = gtxInAppPurchaseService;
    }

    public Date getRefUrlAccessEndDate() {
        return this.refUrlAccessEndDate;
    }

    public void setRefUrlAccessEndDate(Date endDate) {
        this.refUrlAccessEndDate = endDate;
        savePreferences();
    }



    /**
     * appContext and instance are assigned before the preferences load and Firebase setup, and
     * Firebase receives that appContext.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        loadPreferences();
        FirebaseApp.initializeApp(appContext);
    }

    public void loadPreferences() {
        SharedPreferences prefs = getSharedPreferences("TtyPrefs", Context.MODE_PRIVATE);
        this.subscriberId = prefs.getString("subscriberId", null);
        this.deviceId = prefs.getString("deviceid", null);

        // The end date is stored as epoch milliseconds in a string, so "1000" becomes a Date one
        // second after the epoch. A malformed value leaves the field unset.
        String endDate = prefs.getString("rfaEnd", null);
        if (endDate != null) {
            try {
                this.refUrlAccessEndDate = new Date(Long.parseLong(endDate));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * putString with a null value removes that key. "rfaEnd" is written only when a date exists,
     * so a null date leaves any stored value untouched.
     */
    public void savePreferences() {
        SharedPreferences.Editor edit = getPreferenceEditor();
        edit.putString("deviceid", this.deviceId);
        edit.putString("subscriberId", this.subscriberId);

        if (this.refUrlAccessEndDate != null) {
            edit.putString("rfaEnd", String.valueOf(this.refUrlAccessEndDate.getTime()));
        }

        edit.apply();
        Log.d("GtxApplication", "deviceId:" + deviceId);
        Log.d("GtxApplication", "subscriberId:" + subscriberId);
    }

    /**
     * Fetches products in the background, then on the UI thread appends them into the caller's
     * productsArray. It then creates the purchase service with the activity, the web view and that
     * array, and starts its connection.
     */
    public void loadProducts(Activity activity, WebView webView, JSONArray productsArray) {
        Log.i("GtxApplication", "lookupProductList");
        BackgroundTask task = new BackgroundTask(activity) {
            public InAppProducts result = null;

            @Override
            public void onPostExecute() {
                if (result != null) {
                    Log.i("GtxApplication", "onPostExecute" + " status: " + result.getStatus() + " message: " + result.getMessage() + " products: " + result.getProducts());
                }
                JSONArray prodArr = null;
                // The service is created only when the result, its product list and its JSON form
                // are all non-null; otherwise only a warning is logged.
                if (result != null && result.getProducts() != null) {

                    prodArr = result.toJson();
                    Log.i("GtxApplication", "onPostExecute: prodArr: " + prodArr);
                    if(prodArr != null) {
                        Log.i("GtxApplication", prodArr.toString());

                        // A JSON error stops the copy at the failing element, but the service
                        // below is still created with whatever was appended.
                        try {
                            Log.i("GtxApplication", "looping over prodArr with length " + prodArr.length());
                            for (int i = 0; i < prodArr.length(); i++) {
                                productsArray.put(prodArr.getJSONObject(i));
                            }

                        } catch (JSONException e) {
                            Log.w("GtxApplication", e);
                            e.printStackTrace();
                        } catch (Exception e) {
                            Log.w("GtxApplication", e);
                            e.printStackTrace();
                        }
                        // Create a new instance of our new GtxInAppPurchaseService
                        gtxInAppPurchaseService = new GtxInAppPurchaseService(activity, webView, productsArray);
                        setGtxInAppPurchaseService(gtxInAppPurchaseService);
                        gtxInAppPurchaseService.startConnection();
                    } else {
                        Log.w("GtxApplication", "onPostExecute: prodArr is null " + result);
                    }
                }
                else {
                    Log.w("GtxApplication", "onPostExecute: result or products is null");
                }
            }

            @Override
            public void doInBackground() {
                try {
                    Log.i("GtxApplication", "doInBackground (ProductService) ");
                    ProductService svc = new ProductService();
                    result = svc.fetchProducts();

                } catch (Exception e) {
                    Log.e("GtxApplication", "Error getting products", e);
                }
            }
        };
        task.execute();
    }

}
