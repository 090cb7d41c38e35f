/*
 * Passes every future operation through to the wrapped async-http-client future, and adds
 * getStatus and getMessage, which block until the response arrives.
 */
package com.inet.xportal.web.asynclient;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.asynchttpclient.ListenableFuture;

/**
 * Wrapper around the future of an async HTTP request.
 */
public class FutureAPIResponse implements ListenableFuture<APIResponse> {

    private final ListenableFuture<APIResponse> response;

    public FutureAPIResponse(ListenableFuture<APIResponse> future) {

        this.response = future;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {

        return response.cancel(mayInterruptIfRunning);
    }

    @Override
    public APIResponse get() throws ExecutionException, InterruptedException {

        return response.get();
    }

    @Override
    public APIResponse get(long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {

        return response.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {

        return response.isCancelled();
    }

    @Override
    public boolean isDone() {

        return response.isDone();
    }

    /**
     * Returns the wrapped future itself, not this wrapper.
     */
    public ListenableFuture<APIResponse> getAPIResponse() {

        return response;
    }

    /**
     * Blocks until completion; 0 means no response was obtained, and an interrupt is recorded
     * again on the thread before returning.
     */
    public int getStatus() {

        try {
            return response.get().getStatus();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return 0;
        } catch (ExecutionException e) {
            return 0;
        }
    }

    /**
     * On failure, returns the exception's message in place of the response message, so the caller
     * cannot tell the two apart by value.
     */
    public String getMessage() {
        try {
            return response.get().getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return e.getMessage();
        } catch (ExecutionException e) {
            return e.getMessage();
        }
    }

    @Override
    public void abort(Throwable t) {

        response.abort(t);

    }

    /**
     * Returns the inner future rather than this wrapper, so chained calls continue on the
     * unwrapped future.
     */
    @Override
    public ListenableFuture<APIResponse> addListener(Runnable listener, Executor exec) {

        response.addListener(listener, exec);
        return response;
    }

    @Override
    public void done() {

        response.done();
    }

    @Override
    public CompletableFuture<APIResponse> toCompletableFuture() {

        return response.toCompletableFuture();
    }

    @Override
    public void touch() {

        response.touch();
    }

}
