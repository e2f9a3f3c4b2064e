/*
 * Runs one callback task at a time on a new thread and delivers its result on the main looper,
 * keeping only the newest request that arrives meanwhile. The public execute replaces the waiting
 * request and calls the private execute, which starts a thread only when nothing is running. After
 * uiCallback, the posted runnable calls execute again, so a waiting request starts then. A
 * callback must be set before the first task runs; otherwise the worker throws.
 */
package com.ixvivik.qihua.contacts.names;

import android.os.Handler;
import android.os.Looper;

import java.util.Stack;

public class QihuaThreadUtil {

    /**
     * Holds at most one waiting task, because the public execute clears it before pushing.
     */
    private Stack<Runnable> workers = new Stack<>();
    private boolean isExecute = false;
    private QihuaThreadCallBack qihuaThreadCallBack;
    private Handler handler;



    public QihuaThreadUtil() {
        // Results are posted to the main looper, so uiCallback runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setQihuaThreadCallBack(QihuaThreadCallBack qihuaThreadCallBack) {
        this.qihuaThreadCallBack = qihuaThreadCallBack;
    }


    public void execute(Object o) {
        // If A is running and B then C arrive, C replaces B and only C runs after A.
        workers.clear();
        workers.push(generateRunnable(o));
        execute();
    }

    private Runnable generateRunnable(final Object generateParam) {
        return new Runnable() {
            @Override
            public void run() {
                // This flag is set before the worker thread starts and cleared on the main thread
                // before uiCallback runs.
                isExecute = true;
                if (qihuaThreadCallBack == null) {
                    throw new RuntimeException("QihuaThreadCallBack is null");
                }
                //子线程中执行callback方法
                final Object result = qihuaThreadCallBack.childThreadCallback(generateParam);

                //子线程执行完毕后，发送消息到UI线程
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        isExecute = false;
                        qihuaThreadCallBack.uiCallback(result);
                        // Starts the waiting request, if any, now that this one is done.
                        execute();
                    }
                });

            }
        };
    }

    private void execute(){
        // 正在执行时保留最新任务，待当前任务结束后再执行
        if(!isExecute && workers.size() > 0){
            Runnable r = workers.pop();
            if (r != null) {
                // Set before the thread starts, so another execute call on the main thread in the
                // meantime leaves the task waiting.
                isExecute = true;
                new Thread(r).start();
            }
        }
    }


    public interface QihuaThreadCallBack<T> {
        /**
         * Called on the worker thread with the value given to execute.
         */
        T childThreadCallback(Object param);

        /**
         * Called on the main thread with the value childThreadCallback returned.
         */
        void uiCallback(T result);
    }
}
