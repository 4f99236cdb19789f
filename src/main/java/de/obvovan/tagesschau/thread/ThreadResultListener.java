/*
 * Receives each finished task's ThreadResult, delivered from the tasks' onPostExecute.
 */
package de.obvovan.tagesschau.thread;

public interface ThreadResultListener {

    public void onResult(ThreadResult _resultObject);
    
}
