/*
 * Carries the status and message of a breaking-news push response on top of BasicDO.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.lib.backend.dataset.BasicDO;

public class DOPushBreakingNews extends BasicDO {

	public static final String STATUS_FAILED 	= "failed";
	public static final String STATUS_OK 		= "ok";
	
	/**
	 * Starts as STATUS_FAILED, so a response whose status is never set reads as failed.
	 */
	private String mStatus = STATUS_FAILED;
	
	private String mMessage;
	
	public String getStatus(){
		return mStatus;
	}
	
	public void setStatus(final String _status){
		mStatus = _status;
	}
	
	public String getMessage(){
		// Never returns null: an unset message yields an empty string.
		return mMessage != null ? mMessage : "";
	}
	
	public void setMessage(final String _message){
		mMessage = _message;
	}
	
}
