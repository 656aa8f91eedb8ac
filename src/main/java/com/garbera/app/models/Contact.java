/*
 * Stores a contact saved by an app user in the contacts table through ActiveAndroid; the push
 * receiver finds one by mobile number and owning user to title, illustrate and identify its
 * notification.
 */
package com.garbera.app.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Contact Model
 */
@Table(name = "contacts")
public class Contact extends Model {
    
    // Table columns
    @Column(name = "contact_id")
    public int contactId;
    
    /**
     * Id of the app user who owns this contact; lookups filter on it together with the mobile
     * number.
     */
    @Column(name = "contact_user_id")
    public int userId;
    
    @Column(name = "contact_name")
    public String name;
    
    /**
     * Compared exactly with the sender number of an incoming push.
     */
    @Column(name = "contact_mobile_no")
    public String mobileNo;
    
    @Column(name = "contact_notes")
    public String notes;
    
    @Column(name = "contact_date_updated")
    public String dateUpdated;
    
    /**
     * Key handed to the AQuery file cache to find the notification's large icon.
     */
    @Column(name = "contact_contact_pic")
    public String contactPic;
    
    /**
     * Default constructor
     */
    public Contact()
    {
        super();
    }
    
    /**
     * Custom constructor
     */
    public Contact(int contactId, 
            int userId, 
            String name, 
            String mobileNo, 
            String notes, 
            String dateUpdated,
            String contactPic)
    {
        // Sets every column, but the row is written only when ActiveAndroid's save() is called.
        this.contactId = contactId;
        this.userId = userId;
        this.name = name;
        this.mobileNo = mobileNo;
        this.notes = notes;
        this.dateUpdated = dateUpdated;
        this.contactPic = contactPic;
    }
}
