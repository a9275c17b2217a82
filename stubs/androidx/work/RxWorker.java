// Stand-in for androidx.work's RxJava 2 worker (work-rxjava2, which no registry here serves): the
// work is the Single that createWork() builds; startWork() subscribes to it and settles its future
// with the Single's result.
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

public abstract class RxWorker extends ListenableWorker {
    private Disposable subscription;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<Result> createWork();

    @Override
    public ListenableFuture<Result> startWork() {
        SettableFuture<Result> future = SettableFuture.create();
        // Subscribes on the caller's thread; androidx RxWorker subscribes on a background
        // scheduler.
        subscription = createWork().subscribe(future::set, future::setException);
        return future;
    }

    @Override
    public void onStopped() {
        if (subscription != null)
            subscription.dispose();
    }
}
