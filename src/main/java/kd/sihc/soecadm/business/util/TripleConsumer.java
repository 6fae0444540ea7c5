/*
 * A consumer of three arguments, the three-argument form of java.util.function.BiConsumer. The
 * strategy classes keep their single-record and multi-record handlers as method references of this
 * type in maps keyed by Boolean, and call accept with the view and the two lists they work on.
 */
package kd.sihc.soecadm.business.util;

/**
 * 三参数消费者
 *
 * @param <T> 第一个参数类型
 * @param <U> 第二个参数类型
 * @param <V> 第三个参数类型
 */
@FunctionalInterface
public interface TripleConsumer<T, U, V> {

    /**
     * 执行
     *
     * @param t 第一个参数
     * @param u 第二个参数
     * @param v 第三个参数
     */
    void accept(T t, U u, V v);
}
