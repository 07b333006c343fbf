/*
 * Predicate-style test on one value that may throw checked exceptions.
 */
package util.function;

/**
 *   可抛出异常的Predicate
 */
public interface ThrowingPredicate<T>{
    boolean test(T t) throws Exception;
}
