package com.cybeto.gamewall;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/** What the game wall's caller hands in (offers, publisher), made from answers by method name. */
final class Fakes {

    /** Each call is added to calls by name; answers give the results (a Runnable is run), else 0/false/null. */
    static <T> T of(Class<T> type, final Map<String, Object> answers, final List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName());
            if (answers.get(method.getName()) instanceof Runnable) {
                ((Runnable) answers.get(method.getName())).run();
            } else if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            Class<?> r = method.getReturnType();
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == double.class ? (Object) 0.0 : null;
        }));
    }

    /** Runs main-looper work until the condition holds (background work may feed it), at most 5 s. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
