// Stand-in for Google Play's billing library (not rebuilt here): only what the app calls.
package b.a.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class c_2 extends b_2 {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "billing");
        thread.setDaemon(true);
        return thread;
    });

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public String b_4 = "2.0.3";
    public final w d;
    public final Context e;
    public r g;
    public boolean h;
    public boolean m;

    public c_2(String unused, Context context, h listener) {
        e = context;
        d = new w(context, listener);
    }

    public boolean c() {
        return a == 2;
    }

    public f e() {
        return a == 0 || a == 3 ? s.l : new f(6);
    }

    public Future<?> g(Callable<?> call, long timeout, Runnable onTimeout) {
        try {
            Future<?> future = POOL.submit(call);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeout);
            return future;
        } catch (RejectedExecutionException rejected) {
            return null;
        }
    }
}
