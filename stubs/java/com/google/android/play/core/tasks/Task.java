/*
 * Stand-in for Play Core's Task (com.google.android.play.core.tasks): a task that has succeeded
 * when it is handed out; a listener added is called at once.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {

    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
