/*
 * Runs as a WorkManager RxWorker that uploads analytics batches. The work input data names a
 * handler class, a shared-preferences file, a segment key and the expected analytics API class.
 * From these, createWork builds the handler, a LinkRetrofit client, secure storage and a v
 * instance. A callable built from the handler, storage and preferences feeds an upload function on
 * v, and every emitted item is checked by a preferences-based predicate. WorkResults then maps the
 * combined boolean to the worker result.
 */
package com.pelleza.core.analytics.batch

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.pelleza.internal.BatchReadCallable
import com.pelleza.internal.BatchTakenPredicate
import com.pelleza.internal.BatchUploadFunction
import com.pelleza.internal.Clock
import com.pelleza.internal.LinkRetrofit
import com.pelleza.internal.SecureStorage
import com.pelleza.internal.WorkResults
import com.pelleza.internal.v
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AnalyticsBatchUploadWorker constructor(@JvmField val appContext: Context, workerParams: WorkerParameters) :
    RxWorker(appContext, workerParams) {

    override fun createWork(): Single<ListenableWorker.Result> {
        val className = inputData.getString("analyticsBatchHandlerClass")
        // Without a handler class name, the worker returns failure at once instead of building
        // anything.
        if (className != null) {
            // The batch handler implementation is instantiated by name from the work input data
            val handler = Class.forName(className).newInstance() as AnalyticsBatchHandler
            val plaidRetrofit = LinkRetrofit.create(
                context = appContext,
                shouldSendMetrics = false
            )
            val plaidSecureStorage = SecureStorage.create(appContext)
            val sharedPreferences = appContext.getSharedPreferences(
                inputData.getString("analyticsFileNames"),
                Context.MODE_PRIVATE
            )
            // A missing segment key throws out of createWork instead of returning a failure
            // result.
            val segmentKey = inputData.getString("segmentKey") ?: throw IllegalArgumentException("No segment key provided")
            val analyticsApiClass = inputData.getString("analyticsApiClass")
            // Only the v class is accepted, matched by simple name, so input naming any other
            // class, or no class, throws.
            if (analyticsApiClass != v::class.java.simpleName) {
                throw IllegalArgumentException("Unknown analytics api class: $analyticsApiClass")
            }
            val analyticsApi = v(
                plaidRetrofit,
                appContext,
                Clock(),
                segmentKey,
                inputData.getString("libraryNameKey"),
                inputData.getString("libraryVersionKey")
            )
            return Observable.fromCallable(
                BatchReadCallable(
                    handler,
                    plaidSecureStorage,
                    sharedPreferences
                )
            )
                .flatMap(
                    BatchUploadFunction(
                        analyticsApi
                    )
                )
                .all(
                    BatchTakenPredicate(
                        sharedPreferences
                    )
                )
                .map(WorkResults.fromBatchTaken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } else {
            return Single.just(ListenableWorker.Result.failure())
        }
    }
}
