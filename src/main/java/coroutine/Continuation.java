package coroutine;

/**
 * A continuation that is resumed with a result.
 */
public interface Continuation<T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    CoroutineContext getContext();

    /**
     * Resumes the corresponding coroutine with the given [result].
     */
    void resumeWith(Object result);
}
