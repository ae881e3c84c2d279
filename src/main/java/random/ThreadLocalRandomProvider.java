/*
 * Kotlin Random implementation that passes every call to the calling thread's ThreadLocalRandom,
 * so each thread draws from its own generator without shared state.
 */
package random;

import org.jetbrains.annotations.NotNull;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

import kotlin.random.AbstractPlatformRandom;

/**
 * Implements [AbstractPlatformRandom] using [ThreadLocalRandom] as the underlying generator.
 */
public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    @Override
    public double nextDouble(double bound) {
        return ThreadLocalRandom.current().nextDouble(bound);
    }

    @Override
    public int nextInt(int from, int until) {
        // The range is half-open: from is included and until is excluded, and ThreadLocalRandom
        // throws if from is not below until.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public long nextLong(long bound) {
        return ThreadLocalRandom.current().nextLong(bound);
    }

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    @NotNull
    public Random getImpl() {
        // The instance is fetched on each call rather than cached, so the result is always the
        // calling thread's generator.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current(...)");
        return current;
    }
}
