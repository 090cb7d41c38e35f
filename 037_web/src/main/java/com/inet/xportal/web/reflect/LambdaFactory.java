/*
 * Turns methods found by reflection into method handles and functional objects. methodExecute
 * calls a public method on an object by name, while createSetter and createGetter wrap a method
 * declared on a class in a BiConsumer or Function built by LambdaMetafactory. Each path converts
 * the Method with unreflect on a lookup created in this class, so access follows that lookup's
 * rights. Lookup failures pass through as NoSuchMethodException or IllegalAccessException, and
 * other throwables are wrapped in Error.
 */
package com.inet.xportal.web.reflect;

import java.lang.invoke.CallSite;
import java.lang.invoke.LambdaMetafactory;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.function.BiConsumer;
import java.util.function.Function;

public final class LambdaFactory {

    /**
     * Shared by declaredMethod and both metafactory calls; being created here, it determines which
     * private or package members can be unreflected.
     */
    private final static MethodHandles.Lookup lookup = MethodHandles.lookup();

    /**
     * Throwing rules out instances even when the constructor is reached reflectively.
     */
    private LambdaFactory() {
        throw new InstantiationError();
    }

    public static <R> R methodExecute(Object manager, String method, Class<?>[] params, Object... objects)
            throws Exception {
        try {
            // getMethod finds only public methods, inherited ones included, on the runtime class.
            // bindTo then fixes manager as the receiver, so objects holds just the method's
            // arguments; for example, (obj, "setName", {String.class}, "x") calls
            // obj.setName("x").
            MethodHandle mh = getMethod(manager.getClass(), method, params);
            // invokeWithArguments spreads the argument array and returns Object, so any return
            // type is accepted, with primitives boxed.
            return (R) mh.bindTo(manager).invokeWithArguments(objects);
        } catch (Throwable e) {
            // Every failure is wrapped in Error here, including a missing method and any exception
            // thrown by the called method.
            throw new Error(e);
        }
    }

    public static <T, P> BiConsumer<T, P> createSetter(Class<T> class_, String methodName, Class<P> param)
            throws Exception {
        // declaredMethod looks only at methods declared directly on class_, so inherited setters
        // are not found.
        return createSetter(declaredMethod(class_, methodName, param));
    }

    @SuppressWarnings("unchecked")
    private static <T, P> BiConsumer<T, P> createSetter(MethodHandle setter) throws Exception {
        // The metafactory adapts the erased (Object, Object) void accept to the setter's handle
        // type, which for an instance method is (T, P) with the receiver first.
        CallSite site = LambdaMetafactory.metafactory(
                lookup, // caller
                "accept", // invoked function
                MethodType.methodType(BiConsumer.class), // factory type returning
                                                         // the functional
                                                         // interface
                MethodType.methodType(void.class, Object.class, Object.class), // erased interface method type
                setter, setter.type()); // actual method implementation
        try {
            // The factory type captures nothing, so invokeExact takes no arguments and returns the
            // BiConsumer instance.
            return (BiConsumer<T, P>) site.getTarget().invokeExact();
        } catch (Exception ex) {
            throw ex;
        } catch (Throwable th) {
            throw new Error(th);
        }
    }

    public static <T, R> Function<T, R> createGetter(Class<T> clazz, String methodName)
            throws Exception {
        // The getter is looked up with no parameter types, so only a no-argument method matches.
        return createGetter(declaredMethod(clazz, methodName));
    }

    private static MethodHandle declaredMethod(Class<?> clazz, String methodName, Class<?>... params)
            throws Exception {
        try {
            return lookup.unreflect(clazz.getDeclaredMethod(methodName, params));
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable e) {
            throw new Error(e);
        }
    }

    private static MethodHandle getMethod(Class<?> manager, String method, Class<?>... params)
            throws Exception {
        try {
            // A fresh lookup from this class is used, which grants the same access as the shared
            // one.
            return MethodHandles.lookup().unreflect(manager.getMethod(method, params));
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (IllegalAccessException e) {
            throw e;
        } catch (Throwable e) {
            throw new Error(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, R> Function<T, R> createGetter(MethodHandle getterMth) throws Exception {
        // The erased apply is (Object) Object, and the getter handle (T) R is adapted to it, with
        // a primitive return boxed.
        CallSite site = LambdaMetafactory.metafactory(
                lookup, // caller
                "apply", // invoked function
                MethodType.methodType(Function.class), // factory type returning
                                                       // the functional interface
                MethodType.methodType(Object.class, Object.class), // erased interface method type
                getterMth, getterMth.type()); // actual method implementation
        try {
            return (Function<T, R>) site.getTarget().invokeExact();
        } catch (Exception ex) {
            throw ex;
        } catch (Throwable th) {
            throw new Error(th);
        }
    }

}
