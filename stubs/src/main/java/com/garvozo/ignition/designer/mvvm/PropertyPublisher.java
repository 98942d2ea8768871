// Stand-in for the host platform's view-model property that publishes its values to subscribers.
package com.garvozo.ignition.designer.mvvm;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class PropertyPublisher<T> implements PropertyPublisherReadOnly<T> {
    public enum Kind { VALUE, LOADING, WARNING, PROMPT }

    private final List<PropertySubscriber<T>> subscribers = new CopyOnWriteArrayList<>();
    private volatile T value;
    private volatile Kind kind = Kind.VALUE;
    private volatile String message;
    private T stash;

    public PropertyPublisher(T initial) {
        this.value = initial;
    }

    public T lastEmission() { return value; }

    public Kind lastKind() { return kind; }

    public String lastMessage() { return message; }

    public void subscribe(PropertySubscriber<T> subscriber) {
        subscribers.add(subscriber);
        subscriber.onSubscribe(() -> subscribers.remove(subscriber));
        subscriber.onNext(value);
    }

    public PropertyPublisherReadOnly<T> readOnly() {
        return this;
    }

    private void emit(T v, Kind k, String msg) {
        value = v;
        kind = k;
        message = msg;
        for (PropertySubscriber<T> s : subscribers) {
            s.onNext(v);
        }
    }

    public void submit(T v) { emit(v, Kind.VALUE, null); }

    /** Submits only a changed value; true if it was submitted. */
    public boolean submitDistinct(T v) {
        if (kind == Kind.VALUE && Objects.equals(v, value)) {
            return false;
        }
        submit(v);
        return true;
    }

    public void submitLoading(T v) { emit(v, Kind.LOADING, null); }

    public void submitWarning(String warning) { emit(value, Kind.WARNING, warning); }

    public void submitPrompt(String prompt) { emit(null, Kind.PROMPT, prompt); }

    /** Submits a changed value along with the prompt shown while nothing is chosen; true if submitted. */
    public boolean submitDistinctWithPrompt(T v, String prompt) {
        if (kind == Kind.PROMPT && Objects.equals(v, value) && Objects.equals(prompt, message)) {
            return false;
        }
        emit(v, Kind.PROMPT, prompt);
        return true;
    }

    public void resubmit() { emit(value, kind, message); }

    public void stashExisting() { stash = value; }

    public void unstashDistinct() {
        if (stash != null) {
            submitDistinct(stash);
            stash = null;
        }
    }
}
