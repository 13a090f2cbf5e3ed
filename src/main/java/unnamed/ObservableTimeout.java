/*
 * Relays items from the source b_3 and either fails or switches to a fallback when no item arrives
 * within the timeout. subscribeActual chooses one of two nested subscribers depending on whether a
 * fallback publisher was supplied. Each keeps a volatile index that counts items and an
 * AtomicReference to the pending timer. onSubscribe and every onNext restart the timer on the
 * scheduler's worker with the current index, and a TimeoutTask acts only if that index is still
 * current when it runs. The plain variant then signals a TimeoutException; the fallback variant
 * cancels upstream and subscribes to the fallback through the arbiter.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.subscribers.SerializedSubscriber;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public final class ObservableTimeout<T> extends xo2<T, T> {
    public final long timeout;
    public final TimeUnit unit;
    public final Scheduler scheduler;
    public final Publisher<? extends T> fallback;

    /**
     * Passes itself to downstream as the Subscription, so request and cancel from downstream go
     * through it.
     */
    public final static class TimeoutSubscriber<T> implements FlowableSubscriber<T>, Disposable, Subscription {
        public final Subscriber<? super T> downstream;

        public final long timeoutValue;

        public final TimeUnit timeUnit;

        public final Scheduler.Worker worker;

        public Subscription upstream;
        @Override
        public void onSubscribe(Subscription s) {
            // The first timer is started only after downstream has received onSubscribe, and it
            // uses index 0.
            if (f73.a(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                startTimeout(0L);
            }
        }

        @Override
        public void request(long n) {
            this.upstream.request(n);
        }

        @Override
        public void cancel() {
            dispose();
        }


        /**
         * This counts the items seen so far. A timer fires its error only if no onNext has moved
         * the count on since that timer was scheduled.
         */
        public volatile long index;
        public final AtomicReference<Disposable> task = new AtomicReference<Disposable>();

        /**
         * Set on completion, on error or on timeout; once set, any further onNext or onComplete is
         * ignored.
         */
        public volatile boolean done;

        public TimeoutSubscriber( Subscriber<? super T> downstream,
                          long timeoutValue, TimeUnit  timeUnit, Scheduler.Worker
                worker) {
            this.downstream = downstream;
            this.timeoutValue = timeoutValue;
            this.timeUnit = timeUnit;
            this.worker = worker;
        }

        @Override
        public void dispose() {
            // Cancelling upstream and disposing the worker also stops any pending timer.
            this.upstream.cancel();
            this.worker.dispose();
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            downstream.onComplete();

            worker.dispose();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            // The new index makes every timer scheduled earlier stale. For example, the timer
            // started in onSubscribe carries 0, and after the first item the index is 1, so that
            // timer does nothing when it runs.
            long idx = index + 1;
            index = idx;

            downstream.onNext(t);

            startTimeout(idx);
        }

        /**
         * Disposes the current timer and then swaps the reference to DISPOSED. A new task is
         * scheduled only if no other thread replaced the reference in the meantime.
         */
        public void startTimeout(final long idx) {
            Disposable d = task.get();
            if (d != null) {
                d.dispose();
            }
            if (task.compareAndSet(d, DISPOSED)) {
                d = worker.schedule(new TimeoutTask(idx), timeoutValue, timeUnit);
                il2.a(task, d);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                // Downstream has already received a terminal signal, so a late error goes to the
                // global RxJava error handler.
                RxJavaPlugins.onError(e);
                return;
            }

            done = true;

            downstream.onError(e);

            worker.dispose();
        }

        public boolean isDisposed() {
            return worker.isDisposed();
        }

        public final class TimeoutTask implements Runnable {
            public final long expected;

            public TimeoutTask(long expected) {
                this.expected = expected;
            }

            @Override
            public void run() {
                // Matches only when no item arrived during the whole timeout period.
                if (expected == index) {
                    done = true;
                    dispose();

                    // done is set and upstream is cancelled before the error is sent, so later
                    // upstream signals are ignored.
                    downstream.onError(new TimeoutException());
                }
            }
        }
    }

    /**
     * Same timer scheme as TimeoutSubscriber, but items and terminal signals go through the
     * arbiter, and a timeout switches to the fallback publisher.
     */
    public final static class TimeoutFallbackSubscriber<T>
    implements FlowableSubscriber<T>, Disposable
    {
        public final Subscriber<? super T> downstream;

        public final long timeoutValue;

        public final TimeUnit timeUnit;

        public final Scheduler.Worker worker;

        public final Publisher<? extends T> fallback;

        public Subscription upstream;

        public volatile long index;
        public final AtomicReference<Disposable> task = new AtomicReference<Disposable>();

        /**
         * Built from the original downstream, this subscriber and 8. Downstream receives the
         * arbiter as its Subscription.
         */
        public final x63<T> arbiter;

        public volatile boolean done;

        public TimeoutFallbackSubscriber( Subscriber<? super T> actual,
                                  long timeout, TimeUnit unit, Scheduler.Worker
                worker, Publisher<? extends T> fallback) {
            this.downstream = actual;
            this.timeoutValue = timeout;
            this.timeUnit = unit;
            this.worker = worker;
            this.fallback = fallback;
            this.arbiter = new x63<T>(actual, this, 8);
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (f73.a(this.upstream, s)) {
                this.upstream = s;
                // Downstream gets onSubscribe, and the first timer starts, only when arbiter.b
                // accepts the subscription.
                if (this.arbiter.b(s)) {
                    downstream.onSubscribe(this.arbiter);

                    startTimeout(0L);
                }
            }
        }

        public void switchToFallback() {
            // The fallback's signals reach downstream through a c63 that wraps the same arbiter.
            fallback.subscribe(new c63<T>(arbiter));
        }

        @Override
        public void dispose() {
            this.upstream.cancel();
            this.worker.dispose();
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            arbiter.a(upstream);

            worker.dispose();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            long idx = index + 1;
            index = idx;

            // The timer is restarted only when arbiter.a returns true for the item.
            if (arbiter.a(t, upstream)) {
                startTimeout(idx);
            }
        }

        public void startTimeout(final long idx) {
            Disposable d = task.get();
            if (d != null) {
                d.dispose();
            }
            if (task.compareAndSet(d, DISPOSED)) {
                d = worker.schedule(new TimeoutTask(idx), timeoutValue, timeUnit);
                il2.a(task, d);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxJavaPlugins.onError(e);
                return;
            }

            done = true;

            arbiter.a(e, upstream);

            worker.dispose();
        }

        public boolean isDisposed() {
            return worker.isDisposed();
        }

        public final class TimeoutTask implements Runnable {
            public final long expected;

            public TimeoutTask(long expected) {
                this.expected = expected;
            }

            @Override
            public void run() {
                if (expected == index) {
                    done = true;

                    // Cancels the source before the fallback is subscribed.
                    upstream.cancel();

                    il2.a(task);
                    switchToFallback();

                    // The worker is disposed after the fallback subscription, which ends the
                    // timers for this subscriber.
                    worker.dispose();
                }
            }
        }
    }

    public ObservableTimeout(Flowable<T> source,
                             long timeout, TimeUnit unit, Scheduler scheduler, Publisher<? extends T>
                                     fallback) {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> observer) {
        // Without a fallback, downstream is wrapped in SerializedSubscriber. The fallback variant
        // hands the observer to the arbiter instead.
        if (fallback == null) {
            b_3.subscribe(new TimeoutSubscriber<T>(

                    new SerializedSubscriber<T>(observer),
                    timeout, unit, scheduler.createWorker()));
        } else {
            b_3.subscribe(new TimeoutFallbackSubscriber<T>(observer, timeout, unit, scheduler.createWorker(), fallback));
        }
    }

    /**
     * Marker disposable; isDisposed() always returns true.
     */
    public static final Disposable DISPOSED = new EmptyDisposable();

    /**
     * isDisposed returns true and dispose does nothing, so DISPOSED can sit in the task reference
     * while a new timer is being scheduled.
     */
    public static final class EmptyDisposable implements Disposable {

        @Override
        public void dispose() { }

        @Override
        public boolean isDisposed() {
            return true;
        }

    }

}
