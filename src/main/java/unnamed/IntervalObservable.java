/*
 * Counts from start to end inclusive, one value per tick of a scheduler's periodic task.
 * subscribeActual gives the IntervalObserver to the observer first, then schedules it, then stores
 * the task's Disposable in it. The observer is itself an AtomicReference holding that Disposable,
 * so disposing it from downstream reaches the periodic task. Each run emits the current count, and
 * on reaching end the observer disposes itself and completes.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Periodically emits increasing numbers from start to end, spaced by a time interval.
 */
public final class IntervalObservable extends Observable<Long> {

    final Scheduler scheduler;

    final long start;

    final long end;

    final long initialDelay;

    final long period;

    final TimeUnit unit;

    public IntervalObservable(long start, long end, long initialDelay, long period, TimeUnit unit, Scheduler scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
        this.start = start;
        this.end = end;
    }

    @Override
    public void subscribeActual(Observer<? super Long> observer) {
        IntervalObserver is = new IntervalObserver(observer, start, end);
        // onSubscribe comes before scheduling, so downstream holds the dispose handle before any
        // tick can run.
        observer.onSubscribe(is);

        Disposable d = scheduler.schedulePeriodicallyDirect(is, initialDelay, period, unit);

        // A tick that runs before setResource still sees a non-DISPOSED reference in isDisposed
        // and emits normally.
        is.setResource(d);
    }

    static final class IntervalObserver extends AtomicReference<Disposable>
            implements Disposable, Runnable {

        private static final long serialVersionUID = 1891866368734007884L;

        final Observer<? super Long> downstream;

        final long end;

        long count;

        IntervalObserver(Observer<? super Long> actual, long start, long end) {
            this.downstream = actual;
            this.count = start;
            this.end = end;
        }

        public void setResource(Disposable d) {
            DisposableHelper.set(this, d);
        }

        @Override
        public boolean isDisposed() {
            return get() == DisposableHelper.DISPOSED;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void run() {
            if (!isDisposed()) {
                long c = count;
                downstream.onNext(c);

                // With start 3 and end 5, the values 3, 4 and 5 are emitted, then completion
                // follows. If start is above end, the equality never holds and emission does not
                // stop on its own.
                if (c == end) {
                    // Disposing before onComplete cancels the periodic task, so any later run sees
                    // isDisposed and emits nothing.
                    DisposableHelper.dispose(this);
                    downstream.onComplete();
                    return;
                }

                count = c + 1;
            }
        }
    }
}
