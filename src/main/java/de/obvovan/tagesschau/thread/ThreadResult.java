package de.obvovan.tagesschau.thread;

/**
 * Holds what a loader thread hands to its {@link ThreadResultListener}: the loaded object and the
 * type of the result. A new result starts as {@link LoaderThreadGeneric#LOAD_FAILED}.
 */
public class ThreadResult {

	private Object mObject;

	private byte mType = LoaderThreadGeneric.LOAD_FAILED;

	public ThreadResult() {
	}

	public ThreadResult(Object _object, byte _type) {
		mObject = _object;
		mType = _type;
	}

	public Object getObject() {
		return mObject;
	}

	public void setObject(Object _object) {
		mObject = _object;
	}

	public byte getType() {
		return mType;
	}

	public void setType(byte _type) {
		mType = _type;
	}
}
