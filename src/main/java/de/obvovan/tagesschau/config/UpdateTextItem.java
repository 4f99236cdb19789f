/*
 * Texts for one update dialog: title, message and two button labels. parseConfig fills them from
 * alert_update or alert_bridge, and UpdateDialog shows them.
 */
package de.obvovan.tagesschau.config;

/** This object contain the texts for the dialog 
 * 
 * 
 */
public class UpdateTextItem {

    private String mTitle = "";

    private String mMessage = "";
    
    private String mButtonPositive = "";
    
    /**
     * Set with optString, so an absent button2 gives an empty label; a missing title, message or
     * button1 makes the whole config parse fail.
     */
    private String mButtonNegative = "";

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String _title) {
        mTitle = _title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String _message) {
        mMessage = _message;
    }

    public String getButtonPositive() {
        return mButtonPositive;
    }
    
    public void setButtonPositive(String _buttonPositive) {
        mButtonPositive = _buttonPositive;
    }
    
    public String getButtonNegative() {
        return mButtonNegative;
    }
    
    public void setButtonNegative(String _buttonNegative) {
        mButtonNegative = _buttonNegative;
    }
    
}
