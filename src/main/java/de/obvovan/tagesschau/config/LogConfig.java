/*
 * Logging settings from the config's logging section, which ConfigController copies into their own
 * preference keys after each load.
 */
package de.obvovan.tagesschau.config;

public class LogConfig {

    private String mLogSendUrl;

    /**
     * Read with optBoolean, so it is false when absent.
     */
    private boolean mSendLogAfterException;

    /**
     * Read with optInt, so a missing entry gives 0.
     */
    private int mSendLogAfterNumberOfErrors;

    public String getLogSendUrl() {
        return mLogSendUrl;
    }

    public void setLogSendUrl(String _logSendUrl) {
        mLogSendUrl = _logSendUrl;
    }

    public boolean getSendLogAfterException() {
        return mSendLogAfterException;
    }

    public void setSendLogAfterException(boolean _sendLogAfterException) {
        mSendLogAfterException = _sendLogAfterException;
    }

    public int getSendLogAfterNumberOfErrors() {
        return mSendLogAfterNumberOfErrors;
    }

    public void setSendLogAfterNumberOfErrors(int _sendLogAfterNumberOfErrors) {
        mSendLogAfterNumberOfErrors = _sendLogAfterNumberOfErrors;
    }

}
