/*
 * Resubscribes to the same source after an error while the retry budget lasts and the predicate
 * accepts that error. subscribeActual gives downstream a SequentialDisposable and then starts the
 * first subscription. Each new upstream Disposable replaces the previous one in that handle, so
 * disposing downstream cancels the current attempt and ends the retry loop. RetryObserver's
 * AtomicInteger counter makes resubscription loop instead of recurse when an error arrives during
 * subscribe.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Retries at most times or until the predicate returns false, whichever happens first.
 *
 * @param <T> the value type
 */
public final class RetryObservable<T> extends UpstreamObservable<T, T> {

    final Predicate<? super Throwable> predicate;

    final long times;

    public RetryObservable(Observable<T> source,
                           long times, Predicate<? super Throwable> predicate) {
        super(source);
        this.predicate = predicate;
        this.times = times;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        SequentialDisposable sd = new SequentialDisposable();
        observer.onSubscribe(sd);

        RetryObserver<T> rs = new RetryObserver<T>(observer, times, predicate, sd, source);
        rs.subscribeNext();
    }

    static final class RetryObserver<T>
            extends AtomicInteger
            implements Observer<T> {

        private static final long serialVersionUID = -7098360935104053232L;

        final Observer<? super T> downstream;

        final SequentialDisposable sd;

        final ObservableSource<? extends T> source;

        final Predicate<? super Throwable> predicate;

        /**
         * Long.MAX_VALUE means unlimited retries, because onError never decrements that value.
         */
        long remaining;

        RetryObserver(Observer<? super T> actual, long count,
                      Predicate<? super Throwable> predicate, SequentialDisposable sd,
                      ObservableSource<? extends T> source) {
            this.downstream = actual;
            this.sd = sd;
            this.source = source;
            this.predicate = predicate;
            this.remaining = count;
        }

        @Override
        public void onSubscribe(Disposable d) {
            sd.replace(d);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            // With times 2, the first error moves remaining from 2 to 1 and retries, and the
            // second moves it from 1 to 0 and retries. The third sees 0 and is delivered, so there
            // are at most times+1 subscriptions.
            long r = remaining;
            if (r != Long.MAX_VALUE) {
                remaining = r - 1;
            }
            if (r == 0) {
                downstream.onError(t);
            } else {
                boolean b;

                try {
                    b = predicate.test(t);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    // A throwing predicate ends the sequence with both the original error and the
                    // predicate's error, and no retry follows.
                    downstream.onError(new CompositeException(t, e));
                    return;
                }

                if (!b) {
                    downstream.onError(t);
                    return;
                }

                subscribeNext();
            }
        }

        @Override
        public void onComplete() {
            // Completion passes straight through, since only errors trigger a resubscription.
            downstream.onComplete();
        }

        void subscribeNext() {
            // Only the call that moves the counter from 0 runs the loop. A retry raised while
            // source.subscribe is still running only increments the counter. For example, an error
            // during subscribe raises it to 2, addAndGet(-1) leaves 1, and the loop subscribes
            // again once the current subscribe returns.
            if (getAndIncrement() == 0) {
                int missed = 1;
                for (; ; ) {

                    // Checked before every attempt, so a downstream dispose between attempts stops
                    // further subscriptions.
                    if (sd.isDisposed()) {
                        return;
                    }

                    source.subscribe(this);

                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        break;
                    }
                }
            }
        }
    }
}
