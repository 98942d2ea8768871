// Stand-in for the host platform's read-only view-model property.
package com.garvozo.ignition.designer.mvvm;

public interface PropertyPublisherReadOnly<T> {
    T lastEmission();

    /** The kind of the last emission: a value, a loading state, a warning or a prompt. */
    PropertyPublisher.Kind lastKind();

    /** The text of the last warning or prompt, or null. */
    String lastMessage();

    void subscribe(PropertySubscriber<T> subscriber);
}
