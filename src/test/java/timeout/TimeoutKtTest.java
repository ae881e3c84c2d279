/*
 * Calls the Kotlin timeout helpers from Java. run wraps each call in runBlocking, and SLOW is a
 * suspending block that delays 2000 ms, longer than any timeout used here. The tests cover
 * durationToMillis rounding and clamping, delay, withTimeout and withTimeoutOrNull, a debounced
 * flow and a select clause.
 */
package timeout;

import static org.junit.Assert.*;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.TimeoutCancellationException;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.selects.SelectKt;

import org.junit.Test;

@SuppressWarnings({"unchecked", "rawtypes"})
public class TimeoutKtTest {
    // The lambda's second argument is the coroutine's Continuation. Passing it on lets a Java
    // lambda call suspend functions and return their result or the suspension marker.
    private static Object run(Function2<CoroutineScope, Continuation, Object> block) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }

    private static final Function2 SLOW = (scope, c) -> DelayKt.delay(2000, (Continuation) c);

    @Test
    public void durationToMillisRules() {
        // Zero and negative durations give 0. A positive duration under 1 ms becomes 1, while
        // longer ones are truncated: 1_500_999_999 ns gives 1500.
        assertEquals(0, TimeoutKt.durationToMillis(Duration.ZERO));
        assertEquals(0, TimeoutKt.durationToMillis(Duration.ofMillis(-5)));
        assertEquals(1, TimeoutKt.durationToMillis(Duration.ofNanos(1)));
        assertEquals(1500, TimeoutKt.durationToMillis(Duration.ofNanos(1_500_999_999)));
        // Durations at or past Long.MAX_VALUE ms saturate instead of overflowing: 9223372036854775
        // s plus 807 ms is exactly Long.MAX_VALUE ms.
        assertEquals(Long.MAX_VALUE - 1, TimeoutKt.durationToMillis(Duration.ofMillis(Long.MAX_VALUE - 1)));
        assertEquals(Long.MAX_VALUE, TimeoutKt.durationToMillis(Duration.ofSeconds(9223372036854775L, 807_000_000)));
        assertEquals(Long.MAX_VALUE, TimeoutKt.durationToMillis(Duration.ofSeconds(Long.MAX_VALUE)));
    }

    @Test
    public void delayWaitsForTheDuration() throws Exception {
        long start = System.nanoTime();
        assertSame(kotlin.Unit.INSTANCE, run((s, c) -> TimeoutKt.delayWithDuration(Duration.ofMillis(50), c)));
        assertTrue(System.nanoTime() - start >= 50_000_000L);
    }

    @Test
    public void withTimeoutThrowsAndOrNullGivesNull() throws Exception {
        assertThrows(TimeoutCancellationException.class,
                () -> run((s, c) -> TimeoutKt.withTimeout(Duration.ofMillis(20), SLOW, c)));
        assertNull(run((s, c) -> TimeoutKt.withTimeoutOrNull(Duration.ofMillis(20), SLOW, c)));
    }

    @Test
    public void debouncedFlowKeepsOnlyTheLastQuickValue() throws Exception {
        // flowOf emits all three values at once, well within 100 ms of each other, so the debounce
        // keeps only the last one, 3.
        assertEquals(Arrays.asList(3), run((s, c) -> FlowKt.toList(
                TimeoutKt.timeoutFlow(FlowKt.flowOf(1, 2, 3), Duration.ofMillis(100)), new ArrayList<>(), c)));
    }

    @Test
    public void selectTakesTheTimeoutClause() throws Exception {
        // No other clause is registered, so the 10 ms timeout clause wins and its block's result,
        // late, becomes the select's value.
        assertEquals("late", run((s, c) -> SelectKt.select(b -> {
            TimeoutKt.collectWithTimeout(b, Duration.ofMillis(10), k -> "late");
            return kotlin.Unit.INSTANCE;
        }, c)));
    }
}
