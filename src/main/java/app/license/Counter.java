/*
 * Keeps an int behind synchronized methods, so a swap or an increment on one instance never
 * interleaves with another.
 */
package app.license;

public final class Counter {
    private int count;

    public Counter(int n) {
        this.count = n;
    }

    public final synchronized int getAndSet(int n) {
        int n2 = this.count;
        this.count = n;
        return n2;
    }

    public final synchronized int incrementAndGet() {
        return ++this.count;
    }
}
