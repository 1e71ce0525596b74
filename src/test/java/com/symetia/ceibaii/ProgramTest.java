/*
 * Base class for tests whose JUnit hooks start a PlatformServer before each test. After the test,
 * they end the program state and then stop that server.
 */
package com.symetia.ceibaii;

import org.junit.After;
import org.junit.Before;

import standin.platform.PlatformServer;

/** Base of the tests that run the program: the stand-in server for each test, and the program ended after it. */
public abstract class ProgramTest {
    protected PlatformServer server;

    @Before
    public void startStandInServer() {
        server = TestSupport.startServer();
    }

    @After
    public void endTheProgram() {
        TestSupport.endProgram();
        server.stop();
    }
}
