package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Signals TimeoutException, or switches to the fallback, when no item arrives within the timeout
 * after subscription or after the previous item.
 */
public final class ObservableTimeout<T> extends xo2<T, T> {
    public final long timeout;
    public final TimeUnit unit;
    public final nj2 scheduler;
    public final x34<? extends T> fallback;

    public final static class TimeoutSubscriber<T> implements wi2<T>, yj2, z34 {
        public final y34<? super T> downstream;

        public final long timeoutValue;

        public final TimeUnit timeUnit;

        public final nj2.c worker;

        public z34 upstream;
        @Override
        public void a(z34 s) {
            if (f73.a(this.upstream, s)) {
                this.upstream = s;

                downstream.a(this);

                // Arms the timer for the first item with index 0.
                startTimeout(0L);
            }
        }

        @Override
        public void b(long n) {
            this.upstream.b(n);
        }

        @Override
        public void cancel() {
            // Cancels upstream and stops any pending timer.
            dispose();
        }


        public volatile long index;
        public final AtomicReference<yj2> task = new AtomicReference<yj2>();

        public volatile boolean done;

        public TimeoutSubscriber( y34<? super T> downstream,
                          long timeoutValue, TimeUnit  timeUnit, nj2.c
                worker) {
            this.downstream = downstream;
            this.timeoutValue = timeoutValue;
            this.timeUnit = timeUnit;
            this.worker = worker;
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

            downstream.onComplete();

            worker.dispose();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void a(T t) {
            if (done) {
                return;
            }

            // Increments index before emitting. A pending TimeoutTask holding the old index then
            // does nothing. For example, after item 3 arrives, index is 3 and a task expecting 2
            // is ignored.
            long idx = index + 1;
            index = idx;

            downstream.a(t);

            startTimeout(idx);
        }

        /**
         * Disposes the previous timer. A new timer is scheduled only if the compare-and-set sees
         * the same task that was just read.
         */
        public void startTimeout(final long idx) {
            yj2 d = task.get();
            if (d != null) {
                d.dispose();
            }
            if (task.compareAndSet(d, DISPOSED)) {
                d = worker.a(new TimeoutTask(idx), timeoutValue, timeUnit);
                il2.a(task, d);
            }
        }

        @Override
        public void a(Throwable e) {
            if (done) {
                // Errors arriving after termination are not sent downstream.
                w83.b(e);
                return;
            }

            done = true;

            downstream.a(e);

            worker.dispose();
        }

        public boolean a() {
            return worker.a();
        }

        public final class TimeoutTask implements Runnable {
            public final long expected;

            public TimeoutTask(long expected) {
                this.expected = expected;
            }

            @Override
            public void run() {
                // Fires only if no item arrived since scheduling. Setting done first drops any
                // later upstream signals.
                if (expected == index) {
                    done = true;
                    // Upstream and the worker are stopped before the error is emitted.
                    dispose();

                    downstream.a(new TimeoutException());
                }
            }
        }
    }

    public final static class TimeoutFallbackSubscriber<T>
    implements wi2<T>, yj2
    {
        public final y34<? super T> downstream;

        public final long timeoutValue;

        public final TimeUnit timeUnit;

        public final nj2.c worker;

        public final x34<? extends T> fallback;

        public z34 upstream;

        public volatile long index;
        public final AtomicReference<yj2> task = new AtomicReference<yj2>();

        public final x63<T> arbiter;

        public volatile boolean done;

        public TimeoutFallbackSubscriber( y34<? super T> actual,
                                  long timeout, TimeUnit unit, nj2.c
                worker, x34<? extends T> fallback) {
            this.downstream = actual;
            this.timeoutValue = timeout;
            this.timeUnit = unit;
            this.worker = worker;
            this.fallback = fallback;
            this.arbiter = new x63<T>(actual, this, 8);
        }

        @Override
        public void a(z34 s) {
            if (f73.a(this.upstream, s)) {
                this.upstream = s;
                if (this.arbiter.b(s)) {
                    // Downstream gets the arbiter, not upstream, so requests and cancellation
                    // carry over when the fallback takes over.
                    downstream.a(this.arbiter);

                    startTimeout(0L);
                }
            }
        }

        public void switchToFallback() {
            fallback.a(new c63<T>(arbiter));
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
        public void a(T t) {
            if (done) {
                return;
            }

            long idx = index + 1;
            index = idx;

            // The timer is restarted only when the arbiter reports true.
            if (arbiter.a(t, upstream)) {
                startTimeout(idx);
            }
        }

        public void startTimeout(final long idx) {
            yj2 d = task.get();
            if (d != null) {
                d.dispose();
            }
            if (task.compareAndSet(d, DISPOSED)) {
                d = worker.a(new TimeoutTask(idx), timeoutValue, timeUnit);
                il2.a(task, d);
            }
        }

        @Override
        public void a(Throwable e) {
            if (done) {
                w83.b(e);
                return;
            }

            done = true;

            // Errors are routed through the arbiter together with the current upstream.
            arbiter.a(e, upstream);

            worker.dispose();
        }

        public boolean a() {
            return worker.a();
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

                    // Order matters. Upstream is cancelled and the task cleared before the
                    // fallback subscribes through the same arbiter; the worker is disposed last.
                    upstream.cancel();

                    il2.a(task);
                    switchToFallback();

                    worker.dispose();
                }
            }
        }
    }

    public ObservableTimeout(si2<T> source,
                             long timeout, TimeUnit unit, nj2 scheduler, x34<? extends T>
                                     fallback) {
        super(source);
        this.timeout = timeout;
        this.unit = unit;
        this.scheduler = scheduler;
        this.fallback = fallback;
    }

    @Override
    public void e(y34<? super T> observer) {
        // Without a fallback, downstream is wrapped in v93. The fallback variant hands the
        // observer to the arbiter instead.
        if (fallback == null) {
            b_3.a(new TimeoutSubscriber<T>(

                    new v93<T>(observer),
                    timeout, unit, scheduler.b()));
        } else {
            b_3.a(new TimeoutFallbackSubscriber<T>(observer, timeout, unit, scheduler.b(), fallback));
        }
    }

    /**
     * Marker disposable; a() always returns true.
     */
    public static final yj2 DISPOSED = new EmptyDisposable();

    public static final class EmptyDisposable implements yj2 {

        @Override
        public void dispose() { }

        @Override
        public boolean a() {
            return true;
        }

    }

}
