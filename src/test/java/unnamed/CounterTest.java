/*
 * Checks that Counter.increment adds one to a Counter and wraps from Integer.MAX_VALUE to
 * Integer.MIN_VALUE, as int overflow does.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CounterTest {

    /**
     * Backs the abstract count accessors with a plain int field that the test sets and reads
     * directly.
     */
    private static final class IntCounter extends Counter {
        int count;

        @Override public int getCount() { return count; }

        @Override public Object getValue() { return count; }

        @Override public void setCount(int count) { this.count = count; }
    }

    @Test
    public void incrementAddsOneAndWrapsAtMaxValue() {
        IntCounter counter = new IntCounter();
        Counter.increment(counter);
        assertEquals(1, counter.count);
        counter.count = Integer.MAX_VALUE;
        Counter.increment(counter);
        assertEquals(Integer.MIN_VALUE, counter.count);
    }
}
