/*
 * Handles JPush broadcasts. It logs each intent's extras, posts a registration id as a sticky
 * MsgEvent.PushToken on EventBus, and turns custom messages into a system notification. For a
 * custom message it first copies apstype and cardid from the JSON extra into fields.
 * sendNotification then puts those fields into a broadcast PendingIntent that fires when the
 * notification is tapped. Notification-received and notification-opened actions are only logged,
 * and any exception during handling is logged rather than thrown.
 */
package com.pridelix.schoolbus.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pridelix.schoolbus.R;
import com.symetia.basemapsdk.MsgEvent;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJpushReceiver extends BroadcastReceiver {

    private static final String TAG = MyJpushReceiver.class.getSimpleName();
    /**
     * Message type sent with the tap broadcast; stays 0, or whatever an earlier message set, when
     * the extra JSON lacks apstype or fails to parse.
     */
    private int apstype=0;
    /**
     * Card id sent with the tap broadcast, with the same fallback rule as apstype.
     */
    private String cardid="12345";
    @Override
    public void onReceive(Context context, Intent intent) {
       try{
           Bundle bundle = intent.getExtras();
           Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
           if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
               String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
               // postSticky keeps the latest token on the bus, so subscribers that register later
               // still receive it.
               EventBus.getDefault().postSticky(new MsgEvent.PushToken(regId));
               Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
           } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
               Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
               try{
                   // A missing or malformed extra throws here. The catch keeps the current apstype
                   // and cardid, and the notification is still posted with them.
                   JSONObject jsonObject=new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                   if(jsonObject.has("apstype")){
                       apstype=jsonObject.getInt("apstype");
                   }
                   if(jsonObject.has("cardid")){
                       cardid=jsonObject.getString("cardid");
                   }
               }catch (Exception e){
                   e.printStackTrace();
               }
               sendNotification(context, bundle.getString("cn.jpush.android.MESSAGE"));

           } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
               Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
               // Bundle.getInt gives 0 when the id is missing.
               int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
               Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

           } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
               Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
           }
       }catch (Exception ex){
           // Catches everything, including the NullPointerException that printBundle throws when
           // the intent carries no extras, so a bad broadcast only logs an error.
           Log.e(TAG, "[MyReceiver] onReceive failed", ex);
       }
    }

    /**
     * Builds one log line per bundle key, reading each key with the getter that matches its known
     * type. The notification id is read as int and the connection flag as boolean, and the extra
     * JSON is expanded key by key.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra is skipped with an info log instead of being parsed.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each JSON key becomes its own line, and optString renders numbers as
                        // text; for example {"apstype":2} logs "value: [apstype - 2]".
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }
            } else {
                // Other keys are read with getString, which yields null for non-string values, so
                // those show as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    private void sendNotification(Context context, String messageBody) {

        // Tapping the notification sends this broadcast action with the message type and card id
        // taken from the most recent parsed extra.
        Intent intent = new Intent("com.pridelix.schoolbus.reciver");
        intent.putExtra("msg_type", apstype);
               intent.putExtra("msg_cardid",cardid );
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the newest message. FLAG_ONE_SHOT lets it be sent only
        // once.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification notification = null;

        // From Android O a notification needs a channel id, so a channel is created first; older
        // versions build through NotificationCompat without one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("",context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            notification = (new Notification.Builder(context)).setChannelId(channel.getId())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(contentIntent).build();
        } else
            notification = (new NotificationCompat.Builder(context))
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(contentIntent)
                    .build();




        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        manager.notify(0, notification);
    }
}
