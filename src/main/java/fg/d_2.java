/*
 * Presents a single source as an l_2. It subscribes an adapter built on i_2: onSuccess passes the
 * value to b and onError passes the throwable to c. The upstream handle is kept in p only when
 * xf.c_2.p accepts it. dispose releases the inherited state and then p.
 */
package fg;

import ag.i_2;

import rf.l_2;
import rf.s_2;
import rf.v_2;
import rf.w_2;

/**
 * Wrap any SingleSource and present it as an Observable.
 *
 * @param <T> the value type
 */
public final class d_2<T> extends l_2<T> {

    public final w_2<? extends T> n;

    public d_2(w_2<? extends T> source) {
        this.n = source;
    }

    @Override
    public void subscribeActual(s_2<? super T> s) {
        n.b(d(s));
    }

    /**
     * Public and static, so the adapter can be built for any s_2 without a d_2 instance.
     */
    public static <T> v_2<T> d(s_2<? super T> s) {
        return new a_2<T>(s);
    }

    public static final class a_2<T> extends i_2<T> implements v_2<T> {

        private static final long serialVersionUID = 3786543492451018833L;

        public uf.b_2 p;

        public a_2(s_2<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void dispose() {
            super.dispose();
            p.dispose();
        }

        @Override
        public void onSubscribe(uf.b_2 d) {
            if (xf.c_2.p(this.p, d)) {
                this.p = d;

                n.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            b(value);
        }

        @Override
        public void onError(Throwable e) {
            c(e);
        }
    }
}
