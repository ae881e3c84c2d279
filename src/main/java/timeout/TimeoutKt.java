/*
 * Duration-based wrappers over kotlinx.coroutines timing calls. Each wrapper converts its Duration
 * to whole milliseconds through durationToMillis and passes the result to the matching millisecond
 * API: debounce, delay, select onTimeout, sample, withTimeout or withTimeoutOrNull.
 */
package timeout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import kotlinx.coroutines.selects.OnTimeoutKt;
import kotlinx.coroutines.selects.SelectBuilder;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.DelayKt;
import kotlinx.coroutines.FlowPreview;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class TimeoutKt {
    public static final long durationToMillis(Duration duration) {
        // Zero and negative durations become 0.
        if (duration.compareTo(Duration.ZERO) <= 0) {
            return 0L;
        }
        // Any positive duration up to one millisecond becomes 1, so a sub-millisecond timeout
        // stays non-zero instead of rounding down to 0.
        if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
            return 1L;
        }
        // 9223372036854775 seconds is Long.MAX_VALUE divided by 1000: below that many seconds
        // toMillis cannot overflow, and above it the result is clamped to Long.MAX_VALUE.
        if (duration.getSeconds() <= 9223372036854775L) {
            if (duration.getSeconds() != 9223372036854775L) {
                return duration.toMillis();
            }
            // At exactly that many seconds, only the last 807 milliseconds of Long.MAX_VALUE
            // remain, so a nano part of 807000000 or more clamps instead of overflowing.
            return duration.getNano() >= 807000000 ? Long.MAX_VALUE : duration.toMillis();
        }
        return Long.MAX_VALUE;
    }

    @NotNull
    @FlowPreview
    public static final <T> Flow<T> timeoutFlow(@NotNull Flow<? extends T> flow, @NotNull Duration timeout) {
        return FlowKt.debounce(flow, durationToMillis(timeout));
    }

    @Nullable
    public static final Object delayWithDuration(@NotNull Duration duration, @NotNull Continuation<? super Unit> continuation) {
        Object delay = DelayKt.delay(durationToMillis(duration), continuation);
        // If delay suspends, the suspension marker is passed up; otherwise Unit is returned as the
        // completed result.
        return delay == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? delay : Unit.INSTANCE;
    }

    public static final <R> void collectWithTimeout(@NotNull SelectBuilder<? super R> flowCollector, @NotNull Duration timeout, @NotNull Function1<? super Continuation<? super R>, ? extends Object> getValue) {
        OnTimeoutKt.onTimeout(flowCollector, durationToMillis(timeout), getValue);
    }

    @NotNull
    @FlowPreview
    public static final <T> Flow<T> throttleFlow(@NotNull Flow<? extends T> flow, @NotNull Duration debounce) {
        return FlowKt.sample(flow, durationToMillis(debounce));
    }

    @Nullable
    public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        return kotlinx.coroutines.TimeoutKt.withTimeout(durationToMillis(duration), function2, continuation);
    }

    @Nullable
    public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        return kotlinx.coroutines.TimeoutKt.withTimeoutOrNull(durationToMillis(duration), function2, continuation);
    }
}
