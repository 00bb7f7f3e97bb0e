/*
 * Checked exception that AdvancedAsyncTask.get() throws when execute() has not yet submitted any
 * work.
 */
package com.wellarix.epubreader.business.async;

public class TaskNotExecutedException extends Exception{

    /**
     * Creates the exception
     */
    public TaskNotExecutedException() {
        super("Task not executed before calling get()");
    }
}
