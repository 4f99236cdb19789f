package de.obvovan.lib.kompost.task;

/**
 * Receives the result of a task once the task has finished, on the UI thread.
 */
public interface ResultReceiver<T> {

	void onResult(T _result);
}
