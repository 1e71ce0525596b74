/*
 * Holds two shared thread pools for background work: a one-thread executor that runs tasks one
 * after another in submission order, and a pool sized from the CPU count for parallel work. Both
 * have queues bounded at 128 and, when full, drop the oldest waiting task instead of rejecting the
 * new one. Callers submit through executeSingle and executeMulti or take the executors directly.
 * cancelAllTask shuts both down and puts fresh pools into the same static fields.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseBiz implements IBaseBiz {
    private static final String TAG = "BaseBiz";

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 processors the multi pool keeps 5 core threads and may grow to 9.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private final static int MAXIMUM_POOL_SIZE = (CPU_COUNT * 2) + 1;
    private final static int KEEP_ALIVE = 1;

    /**
     * Names threads of both pools "MdvrTask #n". Because this factory is static, n keeps counting
     * up across both pools and across the pools that cancelAllTask recreates.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "MdvrTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * ThreadPoolExecutor adds threads beyond the core size only when this queue is full, so the
     * multi pool grows past CORE_POOL_SIZE only after a backlog of 128 tasks. cancelAllTask hands
     * this same queue object to each recreated multi pool.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(128);

    /**
     * A single worker runs tasks strictly in order; once 128 tasks are waiting, each new one
     * silently evicts the oldest waiting task.
     */
    private static ExecutorService mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(128), sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    public static ExecutorService mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE
            , KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void executeSingle(Runnable runnable) {
        mExecutorServiceSingle.execute(runnable);
    }

    public static void executeMulti(Runnable runnable) {
        mExecutorServiceMulti.execute(runnable);
    }

    public static ExecutorService getSingleExe() {
        return mExecutorServiceSingle;
    }

    public static ExecutorService getMultiExe() {
        return mExecutorServiceMulti;
    }

    /**
     * shutdown() lets running and queued tasks finish but takes no new ones. Executors obtained
     * earlier through getSingleExe or getMultiExe still point at the old pools, so holders must
     * fetch them again, because the discard-oldest policy silently drops work sent to a shut-down
     * pool.
     */
    public static void cancelAllTask() {
        LogUtils.INSTANCE.d(TAG, "cancelAllTask()");
        mExecutorServiceSingle.shutdown();
        mExecutorServiceMulti.shutdown();
        mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(128)
                , sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE
                , KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory,
                new ThreadPoolExecutor.DiscardOldestPolicy());
        LogUtils.INSTANCE.d(TAG, "cancelAllTask(void)");
    }

}
