package com.syrolia.rpm.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.syrolia.rpm.AppInfo;
import com.syrolia.rpm.model.Config;
import com.syrolia.rpm.model.Session;
import com.syrolia.rpm.platform.Platform;

/** The key=value parameters of Main, and where the server= value leads. */
@Timeout(30)
class MainTest {

    private Locale locale;

    @BeforeEach
    void setUp() throws Exception {
        // parse changes the default locale, so it is saved here and restored after each test.
        locale = Locale.getDefault();
        // A new home for every test, so the config loaded starts with no servers and no path, as
        // the first test asserts.
        System.setProperty("user.home", Files.createTempDirectory("rpm-home").toString());
        Platform.init();
        Config.load(AppInfo.getName() + ".config");
    }

    @AfterEach
    void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static boolean parse(String... args) throws Exception {
        // The method is private and is called by reflection; it returns true once any parameter is
        // given.
        Method m = Main.class.getDeclaredMethod("parseCommadLineParams", String[].class);
        m.setAccessible(true);
        // The cast to Object passes the array as the one varargs argument instead of spreading it.
        return (Boolean) m.invoke(null, (Object) args);
    }

    @Test
    void noParametersLeaveTheConfigAndOneOrTwoAreApplied() throws Exception {
        assertFalse(parse());
        assertTrue(Config.getServers().isEmpty());
        assertNull(Config.getPath());
        assertTrue(parse("userguide=/guide.html"));
        assertEquals("/guide.html", Config.getPath());
        assertTrue(parse("server=rsf://127.0.0.1:1", "locale=fi"));
        assertEquals(Arrays.asList("rsf://127.0.0.1:1"), Config.getServers());
        // locale=fi sets the default locale to fi.
        assertEquals(new Locale("fi"), Locale.getDefault());
    }

    @Test
    void parametersAreAppliedAndServerLeadsSessionToThatServer() throws Exception {
        int closedPort;
        // The port was free and is closed again, so nothing listens on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Keys match in any case; entries without "=", with two, or with unknown keys do not stop
        // the others from applying. en-GB gives language en, country GB.
        assertTrue(parse("SERVER=rsf://127.0.0.1:" + closedPort, "UserGuide=/guide.html", "locale=en-GB",
                "malformed", "a=b=c", "colour=red"));
        assertEquals(Arrays.asList("rsf://127.0.0.1:" + closedPort), Config.getServers());
        assertEquals("/guide.html", Config.getPath());
        assertEquals(new Locale("en", "GB"), Locale.getDefault());
        // With a server given, Session connects to it and not to the local one: nothing listens there.
        IOException e = assertThrows(IOException.class, () -> new Session().startServer());
        assertEquals("Failed to connect to server", e.getMessage());
    }
}
