package com.ralreno.oncon.activity;

import com.ralreno.core.util.AppConstants;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import backend.BackendServer;

/** Runs the backend stand-in for each test, with an empty state, and points the app at it. */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(new JSONObject());
        AppConstants.serverUrl = server.url();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
