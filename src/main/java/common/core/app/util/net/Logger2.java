package common.core.app.util.net;

import com.cydarex.qkvideo.utils.network.ActivityLifeCycleEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Rx helpers of the HTTP client.
 */
public class Logger2 {

    /**
     * Binds a request to a lifecycle: the request runs on the io scheduler, its results arrive on
     * the main thread, and it stops (completes, results dropped) once {@code lifecycleSubject}
     * emits {@code event}. A failure of the connection (an IOException: refused, timed out, host
     * unknown, reset) is retried up to {@code maxRetries} times, {@code waitSeconds} apart; any
     * other error, and the last failure, reach the observer.
     *
     * @param event            the lifecycle event that ends the request
     * @param lifecycleSubject lifecycle events of the page that made the request
     * @param waitSeconds      wait before each retry, in seconds
     * @param maxRetries       most retries after the first attempt
     */
    public static <T> ObservableTransformer<T, T> bindUntilEvent(final ActivityLifeCycleEvent event,
                                                                 final PublishSubject<ActivityLifeCycleEvent> lifecycleSubject,
                                                                 final int waitSeconds,
                                                                 final int maxRetries) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                Observable<ActivityLifeCycleEvent> until = lifecycleSubject
                        .filter(new Predicate<ActivityLifeCycleEvent>() {
                            @Override
                            public boolean test(ActivityLifeCycleEvent e) {
                                return e == event;
                            }
                        })
                        .take(1);
                return upstream
                        .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                            @Override
                            public ObservableSource<?> apply(Observable<Throwable> errors) {
                                // One counter per subscription, since apply runs for each.
                                final int[] retries = {0};
                                return errors.flatMap(new Function<Throwable, ObservableSource<?>>() {
                                    @Override
                                    public ObservableSource<?> apply(Throwable throwable) {
                                        if (throwable instanceof IOException && retries[0] < maxRetries) {
                                            retries[0]++;
                                            return Observable.timer(waitSeconds, TimeUnit.SECONDS);
                                        }
                                        return Observable.error(throwable);
                                    }
                                });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .takeUntil(until);
            }
        };
    }
}
