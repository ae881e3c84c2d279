package timeout;

import annotations.NotNull;
import annotations.Nullable;

import java.time.Duration;
import java.time.temporal.ChronoUnit;

import collector.CollectorTimeouts;
import collector.FlowCollector;

import continuation.Continuation;

import core.Unit;

import coroutines.CoroutineScope;
import coroutines.DelayKt;
import coroutines.ExperimentalApi;
import coroutines.Timeouts;

import flow.Flow;
import flow.FlowKt;

import functions.Function1;
import functions.Function2;

import suspension.CoroutineIntrinsics;

public final class TimeoutKt {
    /**
     * Converts to whole milliseconds, truncating. Zero or negative gives 0, any positive value up
     * to 1 ms gives 1 so short waits never become zero, and values too large for a long saturate.
     */
    public static final long durationToMillis(Duration duration) {
        if (duration.compareTo(Duration.ZERO) <= 0) {
            return 0L;
        }
        if (duration.compareTo(ChronoUnit.MILLIS.getDuration()) <= 0) {
            return 1L;
        }
        // Long.MAX_VALUE ms is 9223372036854775 s plus 807 ms, so anything at or past that would
        // overflow toMillis and is clamped instead.
        if (duration.getSeconds() <= 9223372036854775L) {
            if (duration.getSeconds() != 9223372036854775L) {
                return duration.toMillis();
            }
            return duration.getNano() >= 807000000 ? Long.MAX_VALUE : duration.toMillis();
        }
        return Long.MAX_VALUE;
    }

    @NotNull
    @ExperimentalApi
    public static final <T> Flow<T> timeoutFlow(@NotNull Flow<? extends T> flow, @NotNull Duration timeout) {
        // Every wrapper here goes through durationToMillis, so all share its zero, one-millisecond
        // and saturation rules.
        return FlowKt.timeout(flow, durationToMillis(timeout));
    }

    @Nullable
    public static final Object delayWithDuration(@NotNull Duration duration, @NotNull Continuation<? super Unit> continuation) {
        Object delay = DelayKt.delay(durationToMillis(duration), continuation);
        // The suspension marker is returned unchanged so the caller suspends; any other result
        // means the delay already completed and maps to Unit.
        return delay == CoroutineIntrinsics.getCOROUTINE_SUSPENDED() ? delay : Unit.INSTANCE;
    }

    public static final <R> void collectWithTimeout(@NotNull FlowCollector<? super R> flowCollector, @NotNull Duration timeout, @NotNull Function1<? super Continuation<? super R>, ? extends Object> getValue) {
        CollectorTimeouts.onTimeout(flowCollector, durationToMillis(timeout), getValue);
    }

    @NotNull
    @ExperimentalApi
    public static final <T> Flow<T> throttleFlow(@NotNull Flow<? extends T> flow, @NotNull Duration debounce) {
        return FlowKt.throttle(flow, durationToMillis(debounce));
    }

    @Nullable
    public static final <T> Object withTimeout(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        return Timeouts.withTimeout(durationToMillis(duration), function2, continuation);
    }

    @Nullable
    public static final <T> Object withTimeoutOrNull(@NotNull Duration duration, @NotNull Function2<? super CoroutineScope, ? super Continuation<? super T>, ? extends Object> function2, @NotNull Continuation<? super T> continuation) {
        return Timeouts.withTimeoutOrNull(durationToMillis(duration), function2, continuation);
    }
}
