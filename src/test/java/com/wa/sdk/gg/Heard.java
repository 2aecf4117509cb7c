package com.wa.sdk.gg;

import com.wa.sdk.common.model.WACallback;

import java.util.ArrayList;
import java.util.List;

/** A callback that keeps what it hears ("success 200", "error 400 msg", "cancel") and the last result. */
public final class Heard<T> implements WACallback<T> {

    public final List<String> calls = new ArrayList<>();
    public T result;

    @Override
    public void onSuccess(int code, String msg, T result) {
        this.result = result;
        calls.add("success " + code);
    }

    @Override
    public void onCancel() {
        calls.add("cancel");
    }

    @Override
    public void onError(int code, String msg, T result, Throwable throwable) {
        calls.add("error " + code + " " + msg);
    }

    public String last() {
        return calls.get(calls.size() - 1);
    }
}
