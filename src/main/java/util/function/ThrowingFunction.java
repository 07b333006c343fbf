/*
 * Single-argument function returning R whose apply may throw checked exceptions.
 */
package util.function;

/**
 *   可抛出异常的方法
 */
public interface ThrowingFunction<T, R> {

    R apply(T t) throws Exception;

}
