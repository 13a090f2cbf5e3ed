/*
 * Emits only the item at a zero-based position of the upstream sequence and then completes, or
 * falls back to a default value or an error when the upstream ends first. subscribeActual wraps
 * each downstream observer in an ElementAtObserver. That observer counts items and disposes the
 * upstream once the wanted item arrives. Its done flag makes later upstream items get ignored and
 * later errors go to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.NoSuchElementException;

public final class ObservableElementAt<T> extends UpstreamObservable<T, T> {

    final long index;

    final T defaultValue;

    final boolean errorIfEmpty;

    public ObservableElementAt(ObservableSource<T> source, long index,
            T defaultValue, boolean errorIfEmpty) {
        super(source);
        this.index = index;
        this.defaultValue = defaultValue;
        this.errorIfEmpty = errorIfEmpty;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new ElementAtObserver<T>(observer, index, defaultValue, errorIfEmpty));
    }

    /**
     * Holds per-subscription state, so each subscriber counts from zero with its own done flag,
     * independently of other subscribers to the same operator.
     */
    static final class ElementAtObserver<T> implements Observer<T>, Disposable {
        Disposable upstream;
        final Observer<? super T> downstream;
        final long index;
        final T defaultValue;
        final boolean errorIfEmpty;
        long count;
        boolean done;

        ElementAtObserver(Observer<? super T> actual, long index, T defaultValue, boolean errorIfEmpty) {
            this.downstream = actual;
            this.index = index;
            this.defaultValue = defaultValue;
            this.errorIfEmpty = errorIfEmpty;
        }

        @Override
        public void onError(Throwable t) {
            // An error after the terminal signal goes to RxJavaPlugins.onError instead of downstream,
            // so the downstream sees at most one terminal event.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            // count is the number of items already passed over. With index 2 and items a, b, c,
            // the counts seen are 0, 1 and 2, so c is emitted. A negative index never equals a
            // count, so the stream then behaves as if the upstream had too few items.
            long c = count;
            if (c == index) {
                // done is set and the upstream is disposed before emitting, so any item that still
                // arrives returns early above and onComplete does nothing.
                done = true;
                upstream.dispose();
                downstream.onNext(t);
                downstream.onComplete();
                return;
            }
            count = c + 1;
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                T c = defaultValue;
                // A null default with errorIfEmpty signals NoSuchElementException. A null default
                // without it completes empty. A non-null default is emitted and then completed,
                // whether errorIfEmpty is set or not.
                if (c == null && errorIfEmpty) {
                    downstream.onError(new NoSuchElementException());
                } else {
                    if (c != null) {
                        downstream.onNext(c);
                    }
                    downstream.onComplete();
                }
            }
        }
    }
}
