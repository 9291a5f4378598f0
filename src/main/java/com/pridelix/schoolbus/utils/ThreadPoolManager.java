/*
 * Provides two executors: an instance pool for tasks that may run in parallel, and a process-wide
 * single-thread executor for tasks that must run one at a time. getInstance creates the pool on
 * first use. stopExecute shuts the pool down and clears the singleton, so the next getInstance
 * builds a fresh pool. The static single executor is never shut down here.
 */
package com.pridelix.schoolbus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义线程池
 */
public class ThreadPoolManager {

    private static ThreadPoolManager mInstance;

    /**
     * 单例模式获取ThreadPoolManager
     */
    public static ThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }
        return mInstance;
    }

    private ThreadPoolManager() {
        /*
        getRuntime().availableProcessors()当前系统的CPU 的数目 表示能够同时执行的任务
        数量，这不一定是很准确，可能会动态发生变化(超频
        BlockingQueue<Runnable> workQueue 当前待执行的任务队列，这儿需要注意的是offer的用法
        ThreadFactory threadFactory 创建线程的工厂用来批量创建线程，统一在创建线程时设置一些参数，如是否守护线程、线程的优先级等。
        RejectedExecutionHandler handler 是一个拒绝策略，意思是当我们添加的任务超出了线程池的承载能力，线程池要对超出能力的任务采取拒绝策略
        ThreadPoolExecutor类有几个内部实现类来处理这类情况：
        AbortPolicy 丢弃任务，并抛出拒绝执行 RejectedExecutionException 异常信息。
        DiscardPolicy 丢弃任务，但是不抛出异常。
        DiscardOldestPolicy 抛弃队列中等待最久的任务，然后把当前任务加入队列中。
        CallerRunsPolicy 由提交任务的调用者线程直接执行该任务。

         */
        int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;

        // Example: 4 CPUs give 9 core threads. Because the queue is unbounded, the pool never
        // grows past its core size and extra tasks wait in the queue. So the maximum of 128 and
        // the one-hour keep-alive for extra threads do not come into play, and AbortPolicy rejects
        // tasks only after shutdown.
        executor = new ThreadPoolExecutor(corePoolSize, 128, 1,
                TimeUnit.HOURS, new LinkedBlockingQueue<Runnable>(),
                Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    /**
     * 单例线程池
     * static ExecutorService  newSingleThreadExecutor()
     */
    private static final ExecutorService mExecutorServiceSingle =
            new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<>(128),
                    new ThreadFactory() {
                        // Numbers the threads "Task #1", "Task #2" and so on. A new thread is made
                        // only if the previous one died.
                        private final AtomicInteger mCount = new AtomicInteger(1);

                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "Task #" + mCount.getAndIncrement());
                        }
                    },
                    new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * The queue holds 128 waiting tasks. When it is full, the oldest waiting task is dropped
     * silently to make room, so this call does not throw but earlier work may be lost.
     */
    public static void executeSingle(Runnable runnable) {
        mExecutorServiceSingle.execute(runnable);
    }

    /**
     * 线程池对象
     */
    private final ThreadPoolExecutor executor;

    /**
     * 执行多个任务
     *
     * @param runnable
     */
    public void mutilExecute(Runnable runnable) {

        // A null task is ignored here, because execute would throw NullPointerException on it.
        if (runnable == null) {
            return;
        }
        executor.execute(runnable);
    }

    public ThreadPoolExecutor getMutilExecute() {
        return executor;
    }

    /**
     * 从线程池中移除加入的runnable对象
     */
    public void remove(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Only tasks still waiting in the queue can be removed. A task already running keeps
        // running.
        executor.remove(runnable);
    }

    /**
     * 退出线程池
     */
    public void stopExecute() {
        // Only the instance's pool is shut: the static single executor serves the whole process
        // (the device-server calls after every login) and stays.
        executor.shutdownNow();
        // shutdownNow interrupts running tasks and drops queued ones. The old executor then
        // rejects new tasks, so the singleton is cleared and the next getInstance creates a
        // working pool.
        mInstance = null;
    }
}
