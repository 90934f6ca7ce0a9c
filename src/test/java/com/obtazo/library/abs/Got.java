package com.obtazo.library.abs;

import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

/** records what a task called back, in order: "complete", "more", "failed msg code" with the results */
public class Got<T> implements OnTaskCompleteListener<T> {
    public final List<String> calls = new ArrayList<>();
    public final List<T> results = new ArrayList<>();

    @Override
    public void onTaskComplete(T result) {
        calls.add("complete");
        results.add(result);
    }

    @Override
    public void onTaskLoadMoreComplete(T result) {
        calls.add("more");
        results.add(result);
    }

    @Override
    public void onTaskFailed(String error, int state) {
        calls.add("failed " + error + " " + state);
    }

    @Override
    public void onTaskCancel() {
        calls.add("cancel");
    }

    public T last() {
        return results.get(results.size() - 1);
    }
}
