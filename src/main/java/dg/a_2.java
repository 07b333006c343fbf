/*
 * Maps each item from source a through mapper b to an rf.d_2 source and subscribes to these one at
 * a time, in arrival order, completing downstream once the upstream is done and no item is left.
 * Items wait in queue t until the running inner source finishes. Errors gather in q and, by error
 * mode c, end the stream at once (IMMEDIATE), at the next item boundary (BOUNDARY), or only after
 * all items are handled (any other mode). One drain loop, guarded by the AtomicInteger count, does
 * all the work.
 */
package dg;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kg.i_2;
import kg.j_2;

import rf.l_2;
import rf.s_2;

import util.function.n_2;

public final class a_2<T> extends rf.b_2 {

    public final l_2<T> a;

    public final n_2<? super T, ? extends rf.d_2> b;

    public final i_2 c;

    public final int d;

    public a_2(l_2<T> source, n_2<? super T, ? extends rf.d_2> mapper, i_2 errorMode, int prefetch) {
        this.a = source;
        this.b = mapper;
        this.c = errorMode;
        this.d = prefetch;
    }

    /**
     * When g_2.a returns true it has handled the subscriber itself and nothing is subscribed;
     * otherwise a new a_3 joins the chain.
     */
    @Override
    public void c(rf.c_2 s) {
        if (!g_2.a(a, b, s)) {
            a.subscribe(new a_3<>(s, b, c, d));
        }
    }

    /**
     * Its AtomicInteger value counts pending drain requests; v marks an inner source running, w
     * upstream done, x cancelled.
     */
    public static final class a_3<T> extends AtomicInteger implements s_2<T>, uf.b_2 {

        private static final long serialVersionUID = 3610901111000061034L;

        public final rf.c_2 n;

        public final n_2<? super T, ? extends rf.d_2> o;

        public final i_2 p;

        public final kg.c_2 q;

        public final int s;

        public final a_4 r;

        public zf.f_2<T> t;

        public uf.b_2 u;

        public volatile boolean v;

        public volatile boolean w;

        public volatile boolean x;

        public a_3(rf.c_2 downstream, n_2<? super T, ? extends rf.d_2> mapper,
                   i_2 errorMode, int prefetch) {
            this.n = downstream;
            this.o = mapper;
            this.p = errorMode;
            this.s = prefetch;
            this.q = new kg.c_2();
            this.r = new a_4(this);
        }

        @Override
        public void onSubscribe(uf.b_2 d) {
            // Only the first upstream handle passes the xf.c_2.p check; a repeat is not stored.
            if (xf.c_2.p(u, d)) {
                u = d;
                if (d instanceof zf.b_2) {
                    @SuppressWarnings("unchecked")
                    zf.c_2<T> qd = (zf.b_2<T>) d;

                    // mode 1: the queue is already complete; mode 2: items arrive later
                    int m = qd.g(3);
                    if (m == 1) {
                        t = qd;
                        w = true;
                        n.onSubscribe(this);
                        a();
                        return;
                    }
                    if (m == 2) {
                        t = qd;
                        n.onSubscribe(this);
                        return;
                    }
                }
                // Upstream without a usable queue mode gets a new gg.c_2 sized by the prefetch
                // count s.
                t = new gg.c_2<>(s);

                n.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T item) {
            // A null item only triggers a drain, which happens when the queue mode is 2 and items
            // are already in t.
            if (item != null) {
                t.offer(item);
            }
            a();
        }

        @Override
        public void onError(Throwable e) {
            // When q does not accept the error it goes to ng.a_2.s instead of downstream.
            if (q.a(e)) {
                if (p == i_2.IMMEDIATE) {
                    x = true;
                    r.a();

                    Throwable ex = q.b();
                    if (ex != j_2.a) {
                        n.onError(ex);
                    }
                    // The queue is cleared here only when no drain loop is running; a running loop
                    // sees x and clears it itself.
                    if (getAndIncrement() == 0) {
                        t.clear();
                    }
                } else {
                    w = true;
                    a();
                }
            } else {
                ng.a_2.s(e);
            }
        }

        @Override
        public void onComplete() {
            w = true;
            a();
        }

        @Override
        public void dispose() {
            x = true;
            u.dispose();
            r.a();

            if (getAndIncrement() == 0) {
                t.clear();
            }
        }

        @Override
        public boolean isDisposed() {
            return x;
        }

        /**
         * Only the caller that raises the count from 0 runs the loop; other callers just add to
         * it, so the loop repeats once per missed request and never runs on two threads.
         */
        public void a() {
            if (getAndIncrement() != 0) {
                return;
            }

            final kg.c_2 errors = this.q;
            final i_2 errorMode = this.p;

            for (; ; ) {
                if (x) {
                    t.clear();
                    return;
                }

                if (!v) {
                    // BOUNDARY errors are checked only while no inner source runs, so the running
                    // one is allowed to finish first.
                    if (errorMode == i_2.BOUNDARY) {
                        if (errors.get() != null) {
                            x = true;

                            t.clear();

                            Throwable ex = errors.b();
                            n.onError(ex);
                            return;
                        }
                    }
                    boolean d = w;

                    rf.d_2 source;
                    boolean empty;

                    try {
                        T item = t.poll();
                        if (item != null) {
                            // A null result from the mapper is turned into an error by yf.b_2.e,
                            // which the catch below delivers downstream.
                            source = yf.b_2.e(o.a(item), "The mapper returned a " +
                                    "null CompletableSource");
                            empty = false;
                        } else {
                            source = null;
                            empty = true;
                        }
                    } catch (Throwable ex) {
                        vf.b_2.b(ex);
                        x = true;
                        t.clear();
                        u.dispose();
                        errors.a(ex);
                        Throwable ex2 = errors.b();
                        n.onError(ex2);
                        return;
                    }

                    // w is read before polling, so an item that arrives after it was read is not
                    // lost to an early completion.
                    if (d && empty) {
                        x = true;

                        Throwable ex = errors.b();
                        if (ex != null) {
                            n.onError(ex);
                        } else {
                            n.onComplete();
                        }
                        return;
                    }


                    // v stays true until the inner source signals, so the loop polls no further
                    // item meanwhile.
                    if (!empty) {
                        v = true;
                        source.b(r);
                    }
                }
                // Subtracting one request at a time and stopping only at 0 makes the loop rerun
                // for signals that came in while it worked.
                if (decrementAndGet() == 0) {
                    break;
                }
            }
        }

        /**
         * In the non-immediate modes the failed inner source is treated like a finished one and
         * the next item is drained.
         */
        public void c(Throwable ex) {
            if (q.a(ex)) {
                if (p == i_2.IMMEDIATE) {
                    x = true;
                    u.dispose();

                    Throwable e = q.b();
                    if (e != j_2.a) {
                        n.onError(e);
                    }

                    if (getAndIncrement() == 0) {
                        t.clear();
                    }
                } else {
                    v = false;
                    a();
                }
            } else {
                ng.a_2.s(ex);
            }
        }

        /**
         * Called when the running inner source completes; clearing v lets the loop start the next
         * item.
         */
        public void b() {
            v = false;
            a();
        }

        /**
         * Single reused observer for every inner source; it keeps the current inner handle and
         * forwards its signals to the parent's b and c.
         */
        public static final class a_4 extends AtomicReference<uf.b_2> implements rf.c_2 {

            private static final long serialVersionUID = 5638352172918776687L;

            public final a_3<?> n;

            public a_4(a_3<?> parent) {
                this.n = parent;
            }

            @Override
            public void onSubscribe(uf.b_2 d) {
                xf.c_2.h(this, d);
            }

            @Override
            public void onError(Throwable ex) {
                n.c(ex);
            }

            @Override
            public void onComplete() {
                n.b();
            }

            /**
             * Called from the parent's dispose and immediate-error paths on the current inner
             * handle.
             */
            public void a() {
                xf.c_2.a(this);
            }
        }
    }
}
