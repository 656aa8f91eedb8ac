/*
 * Stores one message of a conversation in the conversations table, keeping its date both as the
 * server text and as epoch milliseconds so that queries can order rows by time.
 */
package com.garbera.app.models;

import android.content.Context;
import android.text.format.DateUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Conversation Model
 */
@Table(name = "conversations")
public class Conversation extends Model {
    
    // Table Columns 
    @Column(name = "conversation_id")
    public int conversationId;
    
    @Column(name = "conversation_user_id")
    public int userId;
    
    @Column(name = "conversation_mobile_no")
    public String mobileNo;
    
    @Column(name = "conversation_text")
    public String text;
    
    @Column(name = "conversation_date_added")
    public String dateAdded;
    
    /**
     * The recent-conversation queries sort on this column, newest first.
     */
    @Column(name = "conversation_timestamp")
    public long timestamp;
    
    @Column(name = "conversation_status")
    public String status;
    
    @Column(name = "conversation_type")
    public String type;
    
    @Column(name = "conversation_pic")
    public String pic;
    
    /**
     * Default constructor
     */
    public Conversation()
    {
        super();
    }
    
    /**
     * Custom constructor
     * @param conversationId
     * @param userId
     * @param mobileNo
     * @param text
     * @param dateAdded
     * @param status
     * @param type
     * @param pic
     */
    public Conversation(int conversationId, 
            int userId, 
            String mobileNo, 
            String text, 
            String dateAdded, 
            String status,
            String type,
            String pic)
    {
        this.conversationId = conversationId;
        this.userId = userId;
        this.mobileNo = mobileNo;
        this.text = text;
        this.dateAdded = dateAdded;
        // dateAdded must match this pattern (four-digit year, two-digit month and day, 24-hour
        // time with seconds), or Joda throws IllegalArgumentException and no object is built; the
        // text is read in the default time zone.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime d = formatter.parseDateTime(dateAdded);
        this.timestamp = d.getMillis();
        this.status = status;
        this.type = type;
        this.pic = pic;
    }
    
    /**
     * Get relative time
     * @param context
     * @return String
     */
    public final String getRelativeTime(Context context){
        // relative time
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // Parses dateAdded again instead of reading timestamp, so the shown time depends only on
        // that text.
        DateTime d = formatter.parseDateTime(this.dateAdded);
        long time = d.getMillis();
        // Measured against the current time; true asks for the prepositional form of the phrase.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(context, 
                time,
                true);
        return relativeTime.toString();
    }
}
