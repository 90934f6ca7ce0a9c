package com.calsavex.children;

import com.calsavex.server.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;

/** a test on the server stand-in: started once per JVM, seeded anew before each test */
public abstract class WithServer {
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() {
        server = AppDriver.server();
    }

    @Before
    public void resetServer() {
        server.reset();
    }
}
