// Stand-in for the host platform's view-model property subscriber.
package com.garvozo.ignition.designer.mvvm;

import java.util.function.Consumer;

public interface PropertySubscriber<T> {
    void onSubscribe(Runnable unsubscribe);

    void onNext(T value);

    static <T> PropertySubscriber<T> create(Consumer<Runnable> onSubscribe, Consumer<T> onNext) {
        return new PropertySubscriber<T>() {
            public void onSubscribe(Runnable unsubscribe) { onSubscribe.accept(unsubscribe); }
            public void onNext(T value) { onNext.accept(value); }
        };
    }
}
