/*
 * Subscribes to a single source from inside a scheduled task. f creates a_2 and gives it to the
 * downstream through onSubscribe. It then passes a_2 to b.c as a Runnable and keeps the returned
 * handle in a_2's g_2 field o. run subscribes a_2 to the source p, and a_2 forwards success and
 * error to the downstream unchanged.
 */
package fg;

import java.util.concurrent.atomic.AtomicReference;

import rf.t_2;
import rf.u_2;
import rf.v_2;
import rf.w_2;

import xf.g_2;

/**
 * Subscribes to the source SingleSource on a specific Scheduler.
 *
 * @param <T> the value type
 */
public final class c_2<T> extends u_2<T> {

    public final w_2<? extends T> a;

    public final t_2 b;

    public c_2(w_2<? extends T> source, t_2 scheduler) {
        this.a = source;
        this.b = scheduler;
    }

    @Override
    public void f(final v_2<? super T> s) {
        final a_2<T> parent = new a_2<T>(s, a);
        // The downstream receives its disposable before anything is scheduled, so dispose can be
        // reached before run starts.
        s.onSubscribe(parent);

        uf.b_2 f = b.c(parent);

        parent.o.a(f);
    }

    public static final class a_2<T> extends AtomicReference<uf.b_2> implements v_2<T>, uf.b_2, Runnable {

        private static final long serialVersionUID = 7000911171163930287L;

        public final v_2<? super T> n;

        public final g_2 o;

        public final w_2<? extends T> p;

        public a_2(v_2<? super T> downstream, w_2<? extends T> source) {
            this.n = downstream;
            this.p = source;
            this.o = new g_2();
        }

        @Override
        public void dispose() {
            // Disposal covers both the handle kept in this reference and the one stored in o.
            xf.c_2.a(this);
            o.dispose();
        }

        @Override
        public boolean isDisposed() {
            return xf.c_2.g(get());
        }

        @Override
        public void onSubscribe(uf.b_2 d) {
            xf.c_2.n(this, d);
        }

        @Override
        public void onSuccess(T value) {
            n.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            n.onError(e);
        }

        @Override
        public void run() {
            p.b(this);
        }
    }
}
