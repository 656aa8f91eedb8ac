/*
 * Links an app user to the id of a push-service installation, stored in the installations table
 * through ActiveAndroid.
 */
package com.garbera.app.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Installation Model
 */
@Table(name = "installations")
public class Installation extends Model {
    
    // Table Columns 
    @Column(name = "installation_id")
    public int installationId;
    
    @Column(name = "installation_user_id")
    public int userId;
    
    /**
     * Text id of the push installation, separate from the numeric installationId.
     */
    @Column(name = "installation_parse_installation_id")
    public String parseInstallationId;
    
    /**
     * Default constructor
     */
    public Installation()
    {
        super();
    }
    
    /**
     * Custom constructor
     * @param installationId
     * @param userId
     * @param parseInstallationId
     */
    public Installation(int installationId, 
            int userId, 
            String parseInstallationId)
    {
        this.installationId = installationId;
        this.userId = userId;
        this.parseInstallationId = parseInstallationId;
    }
    
}
