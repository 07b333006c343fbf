/*
 * Consumer-style callback whose accept may throw any checked Exception.
 */
package util.function;

/**
 *   可抛出异常的Consumer
 */
public interface ThrowingConsumer<T>{
    void accept(T t) throws Exception;
}
