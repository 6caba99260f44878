package com.melvivik.ppe

import com.melvivik.standin.StandInServer
import org.junit.AfterClass
import org.junit.BeforeClass

/** A test class with a stand-in server of its own, started before its tests, and the setting pointing at it. */
abstract class ServerTest {

    companion object {
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer().start()
            // Set per class, so each class's app is pointed at that class's own server.
            System.setProperty("ppe.server", server.url)
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }
}
