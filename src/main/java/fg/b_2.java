/*
 * Moves a single source's result onto a scheduler before it reaches the downstream observer. f
 * wraps the downstream in a_2 and subscribes that wrapper to the source. a_2 stores a success in p
 * or an error in q and then hands itself to o.c as a Runnable. Its run method later delivers the
 * stored signal, and a_2 also serves as the downstream's disposable.
 */
package fg;

import java.util.concurrent.atomic.AtomicReference;

import rf.t_2;
import rf.u_2;
import rf.v_2;
import rf.w_2;

/**
 * Wraps the source SingleSource and a Scheduler and makes sure
 * that all onXXX methods of the downstream SingleObserver happen on the
 * designated Scheduler.
 *
 * @param <T> the value type
 */
public final class b_2<T> extends u_2<T> {

    public final w_2<T> a;

    public final t_2 b;

    public b_2(w_2<T> source, t_2 scheduler) {
        this.a = source;
        this.b = scheduler;
    }

    @Override
    public void f(v_2<? super T> downstream) {
        a.b(new a_2<T>(downstream, b));
    }

    public static final class a_2<T> extends AtomicReference<uf.b_2> implements v_2<T>, uf.b_2, Runnable {

        private static final long serialVersionUID = 3528003840217436037L;

        public final v_2<? super T> n;

        public final t_2 o;

        public T p;

        public Throwable q;

        public a_2(v_2<? super T> downstream, t_2 scheduler) {
            this.n = downstream;
            this.o = scheduler;
        }

        @Override
        public void onSubscribe(uf.b_2 d) {
            if (xf.c_2.n(this, d)) {
                n.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The value is stored before this object is handed to o.c, so run reads the value that
            // was set here.
            this.p = value;
            xf.c_2.h(this, o.c(this));
        }

        @Override
        public void onError(Throwable e) {
            this.q = e;
            xf.c_2.h(this, o.c(this));
        }

        @Override
        public void dispose() {
            xf.c_2.a(this);
        }

        @Override
        public boolean isDisposed() {
            return xf.c_2.g(get());
        }

        @Override
        public void run() {
            // An error recorded in q takes precedence. Otherwise p is delivered as stored.
            Throwable ex = q;
            if (ex != null) {
                n.onError(ex);
            } else {
                n.onSuccess(p);
            }
        }
    }
}
