package fg;

import rf.u_2;
import rf.v_2;
import rf.w_2;

import util.function.n_2;

/**
 * Maps the success value of the source SingleSource into a single value
 * via a mapper function.
 *
 * @param <T> the input value type
 * @param <R> the output value type
 */
public final class a_2<T, R> extends u_2<R> {

    public final w_2<? extends T> a;

    public final n_2<? super T, ? extends R> b;

    public a_2(w_2<? extends T> source, n_2<? super T, ? extends R> mapper) {
        this.a = source;
        this.b = mapper;
    }

    @Override
    public void f(v_2<? super R> t) {
        // Each subscriber gets its own a_3, which applies the mapper to the source's success
        // value.
        a.b(new a_3<T, R>(t, b));
    }

    public static final class a_3<T, R> implements v_2<T> {

        public final v_2<? super R> n;

        public final n_2<? super T, ? extends R> o;

        public a_3(v_2<? super R> t, n_2<? super T, ? extends R> mapper) {
            this.n = t;
            this.o = mapper;
        }

        @Override
        public void onSubscribe(uf.b_2 d) {
            // The upstream disposable is passed straight through; this observer adds no disposal
            // logic.
            n.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            R v;
            try {
                // Any throw from the mapper or from the null check goes to onError, and onSuccess
                // is then skipped.
                v = yf.b_2.e(o.a(value), "The mapper function returned a null value.");
            } catch (Throwable e) {
                vf.b_2.b(e);
                onError(e);
                return;
            }

            n.onSuccess(v);
        }

        @Override
        public void onError(Throwable e) {
            n.onError(e);
        }

    }
}
