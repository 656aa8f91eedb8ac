/*
 * Turns a push payload carried in the "com.parse.Data" extra into a system notification for
 * incoming messages. onReceive first parses the JSON and checks its action type, and any other
 * type, or a payload that fails to parse, ends the call with nothing shown. For an incoming
 * message it requires a logged-in session whose stored user id equals the payload's user id. It
 * then looks up a contact saved by that user for the sender's number, and that lookup decides the
 * title, the large icon, the notification id and the mobile number extra passed on to
 * LoginActivity.
 */
package com.garbera.app.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.androidquery.AQuery;
import com.activeandroid.query.Select;
import com.garbera.app.R;
import com.garbera.app.activities.LoginActivity;
import com.garbera.app.b.AppUtils;
import com.garbera.app.b.UserSession;
import com.garbera.app.models.Contact;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between broadcasts apart from the AppUtils helper.
 */
public class CustomParseBroadcastReceiver extends BroadcastReceiver {
     
    /**
     * Used only to pick a notification id for senders with no saved contact.
     */
    private AppUtils helper = new AppUtils();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final JSONObject data;
        final boolean isIncomingMessage;
        try {
            // receive data and convert to JSON object
            final Bundle extras = intent.getExtras();
            // The raw JSON text comes from the extras Bundle; if it is not a JSON object, the
            // JSONException handler below ends the broadcast without a notification.
            data = new JSONObject(extras.getString("com.parse.Data"));
            
            // check if data is an incoming message
            final String actionTypeField = context.getResources().getString(R.string.field_action_type);
            final String actionTypeMessageIncoming = context.getResources().getString(R.string.event_message_incoming);
            // getString throws JSONException when the action type field is absent, so such a
            // payload is dropped the same way.
            final String dataType = data.getString(actionTypeField);
            isIncomingMessage = dataType.equals(actionTypeMessageIncoming);
        } catch (JSONException e) { 
            e.printStackTrace();
            return;
        }
        try {
            if(isIncomingMessage) {
                // get message data
                final String userIdField = context.getResources().getString(R.string.field_user_id);
                final String fromField = context.getResources().getString(R.string.field_from);
                final String textField = context.getResources().getString(R.string.field_text);
                // Each of these getters throws JSONException when its field is missing, which
                // jumps to the empty catch at the end, so a message lacking a user id, sender or
                // text shows nothing.
                final int userId = data.getInt(userIdField);  
                final String mobileNo = data.getString(fromField);  
                String message = data.getString(textField); 
                // limit message to 25 characters
                if(message != null && !message.isEmpty()) {
                    // Texts of 25 characters or more are cut to their first 22 characters plus
                    // "...", so the result is exactly 25 long; e.g. a 40-character text shows 22
                    // characters and the ellipsis, while a 24-character text is kept whole.
                    if(message.length() >= 25) {
                        message = message.subSequence(0, 22).toString() + "...";
                    }
                } else {
                    // An empty text falls back to the generic incoming-message string.
                    message =  context.getResources().getString(R.string.msg_sms_incoming_generic);
                }
                
                // get session detail
                final UserSession session = new UserSession(context);
                // check that user is currently logged in
                if(session.isLoggedIn()) {
                    // get current user id
                    final String idField = context.getResources().getString(R.string.field_id);
                    // A stored user without this id field throws JSONException here, which the
                    // outer catch swallows as well.
                    final int currentUserId = session.getUser().getInt(idField);
                    // check that user id of the current user and user who received the message match
                    if(currentUserId == userId) {
                        // set up activity to send user to 
                        final String redirectToKey = context.getResources().getString(R.string.other_redirect_to);
                        final String redirectToValue = context.getResources().getString(R.string.title_activity_conversation);
                        // Tapping the notification opens LoginActivity, not the conversation
                        // screen, and passes the conversation title under the redirect key.
                        final Intent resultIntent = new Intent(context, LoginActivity.class); 
                        resultIntent.putExtra(redirectToKey, redirectToValue);
                        // get contact matching the mobile no
                        final Contact contact = new Select()
                                                    .from(Contact.class)
                                                    .where("contact_mobile_no = ? AND contact_user_id = ?", 
                                                            mobileNo, userId)
                                                    .executeSingle();  
                        // The sender's number stays the title unless a contact matches it; the
                        // query filters on both mobile number and the recipient user id, so
                        // contacts of another account are not used.
                        String title = mobileNo;
                        // Default large icon, replaced below only when the contact's picture is
                        // already in the AQuery file cache.
                        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.garbera_profile_pic_default);
                        // pass required extras
                        final String mobileNoField = context.getResources().getString(R.string.field_mobile_no);
                        if(contact != null) {
                            // pass contact name to title
                            title = contact.name;
                            // pass mobile no
                            resultIntent.putExtra(mobileNoField, contact.mobileNo);
                            // display photo
                            AQuery imageLoader = new AQuery(context);
                            // getCachedFile only looks in the local cache for the contact's
                            // picture key, so a picture not yet cached keeps the default icon.
                            File contactPicFile = imageLoader.getCachedFile(contact.contactPic);
                            if (contactPicFile != null) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Asks the decoder for 32-bit ARGB pixels.
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                                largeIcon = BitmapFactory.decodeFile(contactPicFile.getAbsolutePath(), options);
                            }
                        } else {
                            // pass mobile no
                            resultIntent.putExtra(mobileNoField, mobileNo);
                        }
                        // make the activity intent unique
                        resultIntent.setAction(Long.toString(System.currentTimeMillis()));
                        // PendingIntents are matched by action, data and component but not by
                        // extras, so the timestamp action set above makes each one distinct; with
                        // request code 0 and FLAG_UPDATE_CURRENT alone, a new message would
                        // overwrite the extras of the intents behind earlier notifications.
                        final PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // construct push notification
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                                                                    .setSmallIcon(R.drawable.ic_launcher)
                                                                    .setLargeIcon(largeIcon)
                                                                    .setContentTitle(title)
                                                                    .setContentText(message)
                                                                    .setContentIntent(resultPendingIntent)
                                                                    .setAutoCancel(true);
                        // Plays the device's default notification sound.
                        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                        NotificationManager mNotificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Notifications with the same id replace each other: a known contact's
                        // contactId gives one notification per contact that each new message
                        // updates, while unknown senders get whatever helper.randomInt(0, 10)
                        // returns, and any two with equal ids replace one another.
                        int notificationId = 0;
                        if(contact != null) {
                            notificationId = contact.contactId;
                        } else {
                            // no known contact: use a random id
                            notificationId = helper.randomInt(0, 10);
                        }
                        // getNotification builds the Notification the same way build() does;
                        // setAutoCancel removes it from the shade once tapped.
                        mNotificationManager.notify(notificationId, mBuilder.getNotification()); 
                    }
                }
            }
        } catch (JSONException e) {
            // incomplete message data is ignored
        }
    }
}
