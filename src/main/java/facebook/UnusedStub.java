/*
 * Declares an empty final class with no fields or methods.
 */
package facebook;

@SuppressWarnings("ALL")
public final class UnusedStub {
    /**
     * Private constructor stops code outside the class from creating instances.
     */
    private UnusedStub() {}
}
