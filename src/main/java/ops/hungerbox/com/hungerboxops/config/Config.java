/*
 * Holds app-wide settings as a single ORMLite table row. A newly built Config carries its field
 * initializers until values are set. Each getter and setter pair maps to one column, although
 * several accessor names differ from the field they touch. The nested CMS settings live in the
 * same row as one serialized object, not in a table of their own.
 */
package ops.hungerbox.com.hungerboxops.config;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "c_config ")
public class Config implements Serializable {

    private static final long serialVersionUID = -9101085459063432816L;

    /**
     * Primary key column: ORMLite finds, updates and deletes the row by this value. Saving two
     * Config objects with the same id therefore targets the same row.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String update_link = "https://play.google.com/store/apps/details?id=ops.hungerbox.com.hungerboxops";

    @DatabaseField
    private int last_supported_version = 24;

    @DatabaseField
    private boolean user_registration_location_spinner = true;

    @DatabaseField
    private int location_feed_interval = 30 ;

    @DatabaseField
    private int sso_company_id = 64 ;

    @DatabaseField
    private int max_comp_off_count = 4;

    @DatabaseField
    private int allowed_attendance_time = 15;

    /**
     * DataType.SERIALIZABLE writes the whole object as Java-serialized bytes into one column.
     * CmsConfiguration must therefore stay Serializable, and changing its fields affects whether
     * stored rows can be read back. No initializer is given, so getCmsConfiguration returns null
     * until setCmsConfiguration is called or a stored value is loaded.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private CmsConfiguration cms_configuration;

    @DatabaseField
    private long qr_expire_time = 900000;

    public long getQr_expire_time() {
        return qr_expire_time;
    }

    public void setQr_expire_time(long qr_expire_time) {
        this.qr_expire_time = qr_expire_time;
    }

    /**
     * Despite the Vendor prefix, this reads and writes the plain last_supported_version column.
     */
    public int getVendor_last_supported_version() {
        return last_supported_version;
    }

    public void setVendor_last_supported_version(int last_supported_version) {
        this.last_supported_version = last_supported_version;
    }

    /**
     * Backed by the update_link column; the name differs from the field.
     */
    public String getVendorUpdateLink(){
        return update_link;
    }

    public void setVendorUpdateLink(String update_link) {
        this.update_link = update_link;
    }

    public boolean getUser_registration_location_spinner() {
        return user_registration_location_spinner;
    }

    public void setUser_registration_location_spinner(boolean user_registration_location_spinner) {
        this.user_registration_location_spinner = user_registration_location_spinner;
    }

    public int getLocation_feed_interval() {
        return location_feed_interval;
    }

    public void setLocation_feed_interval(int location_feed_interval) {
        this.location_feed_interval = location_feed_interval;
    }

    public int getSso_company_id() {
        return sso_company_id;
    }

    public void setSso_company_id(int sso_company_id) {
        this.sso_company_id = sso_company_id;
    }

    public int getMax_comp_off_count() {
        return max_comp_off_count;
    }

    public void setMax_comp_off_count(int max_comp_off_count) {
        this.max_comp_off_count = max_comp_off_count;
    }

    public int getAllowed_attendance_time() {
        return allowed_attendance_time;
    }

    public void setAllowed_attendance_time(int allowed_attendance_time) {
        this.allowed_attendance_time = allowed_attendance_time;
    }

    public CmsConfiguration getCmsConfiguration() {
        return cms_configuration;
    }

    public void setCmsConfiguration(CmsConfiguration cms_configuration) {
        this.cms_configuration = cms_configuration;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Config and is created
     * through one. Its state is kept only as the serialized value of cms_configuration.
     */
    public class CmsConfiguration implements Serializable {

        private static final long serialVersionUID = -9101085459063432816L;

        /**
         * Both fields have no initializer and start as false and 0.0 on a new instance.
         */
        boolean is_amount_editable ;

        double min_percent_transfer;

        public boolean isIs_amount_editable() {
            return is_amount_editable;
        }

        public void setIs_amount_editable(boolean is_amount_editable) {
            this.is_amount_editable = is_amount_editable;
        }

        public double getMin_percent_transfer() {
            return min_percent_transfer;
        }

        public void setMin_percent_transfer(double min_percent_transfer) {
            this.min_percent_transfer = min_percent_transfer;
        }
    }
    
}
