package com.garberen.android;

import org.junit.After;
import org.junit.Before;

import backend.StubBackend;

/** A test against a fresh backend stand-in, which the app's endpoint points at. */
public abstract class BackendTest {
    protected StubBackend backend;

    /**
     * Each test gets its own backend, stopped after the test even when it fails.
     */
    @Before
    public void startBackend() throws Exception {
        backend = StubSession.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }
}
