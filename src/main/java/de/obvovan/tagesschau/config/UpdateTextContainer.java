package de.obvovan.tagesschau.config;

/**
 * In this container one language depending text could be stored 
 * 
 * The language depending part is handled from the key, which is stored inside 
 * DatasetConfig in a HashMap
 * 
 */
public class UpdateTextContainer {

    /**
     * Text from "alert_update" for one locale. It stays null if the JSON omitted it.
     */
    private UpdateTextItem mTextUpdate;
    
    /**
     * Text from "alert_bridge", used by the run dialog. It stays null if omitted.
     */
    private UpdateTextItem mTextBridge;
    
    public UpdateTextItem getTextUpdate() {
        return mTextUpdate;
    }
    
    public void setTextUpdate(UpdateTextItem _textUpdate) {
        mTextUpdate = _textUpdate;
    }
    
    public UpdateTextItem getTextBridge() {
        return mTextBridge;
    }
    
    public void setTextBridge(UpdateTextItem _textBridge) {
        mTextBridge = _textBridge;
    }
    
}
