/*
 * Checks how the launcher starts and ends a session: command-line options through `main`, with its
 * printed output captured; preferences read from a file named on the command line or in a system
 * property and written back on exit; and logging in by dialog or by auto-login. Several tests
 * change JVM-wide state: `user.home`, the `UsePrefFile` and `NoPrefFile` properties, the look and
 * feel, and the open launcher frames. `closeLaunchers` restores all of these after each test, so
 * the tests can run in any order.
 */
package com.obbenix.tools;

import static com.obbenix.tools.ToolsTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JPasswordField;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

/** The launcher's start: command line, splash, preferences, logging in and out. */
public class GbjLauncherStartTest {
    /**
     * Preferences in the key=value form the launcher reads. `preferencesLoadedAndSaved` checks
     * TabSize 6, WordWrap true, FontSize 15, Theme and TransactionMode against the built launcher.
     * `autoLoginAsksForThePassword` appends AutoLogin=true to this text.
     */
    static final String PREFS = "GemBrokerMachine=localhost\nGemBrokerPort=9090\nTimeout=900\nConnectionTimeout=150\n"
        + "GemstoneServer=" + STONE + "\nGemstoneUser=" + USER + "\nGemstonePassword=\nHostPassword=\nHostUser=\n"
        + "GemService=gemnetobject\nClientVerbose=false\nServerVerbose=false\nSavePreferences=true\nSavePassword=false\n"
        + "TabSize=6\nTransactionMode=AUTOMATIC_TRANSACTIONS\nWordWrap=true\nFont=Monospaced\nFontSize=15\nTheme=Kunststoff\n";

    /**
     * Read once when the class loads, so it still holds the real home after a test has pointed
     * `user.home` at a temporary directory.
     */
    static final String HOME = System.getProperty("user.home");

    @After
    public void closeLaunchers() throws Exception {
        System.setProperty("user.home", HOME);
        System.clearProperty("com.obbenix.tools.UsePrefFile");
        System.clearProperty("com.obbenix.tools.NoPrefFile");
        for (Frame f : Frame.getFrames()) if (f instanceof GbjLauncher) {
            GbjLauncher l = (GbjLauncher)f;
            // Logout is called only when a session is open, since a refused login leaves it null.
            // It runs on the event thread because it touches Swing state.
            onEdt(() -> { if (l.session != null) l.logout(); l.dispose(); });
        }
        // The Theme preference changes the look and feel for the whole JVM, so the default Metal
        // one is put back before the next test.
        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
    }

    /**
     * Swaps `System.out` for a buffer while `main` runs and returns what it printed. The finally
     * block restores the real stream even if `main` throws.
     */
    static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b));
        try {
            GbjLauncher.main(args);
        } finally {
            System.setOut(out);
        }
        return b.toString();
    }

    @Test
    public void commandLineOptions() {
        assertTrue(run("version").contains("GBJ version"));
        assertTrue(run("help").contains("Launcher Help Message"));
        assertTrue(run("NoPrefFile", "bogus").contains("bogus - Invalid command option"));
        assertTrue(run("UsePrefFile").contains("UsePrefFile - Missing file location"));
        // None of these calls, including the invalid or incomplete ones, may leave a launcher
        // frame showing.
        for (Frame f : Frame.getFrames()) assertFalse(f instanceof GbjLauncher && f.isShowing());
    }

    @Test
    public void preferencesLoadedAndSaved() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        File prefs = new File(home, "mine.properties");
        Files.writeString(prefs.toPath(), PREFS);
        // The path after `UsePrefFile` is the file read. The launcher this builds is then found
        // among the showing frames.
        run("UsePrefFile", prefs.getPath());
        GbjLauncher launcher = null;
        for (Frame f : Frame.getFrames()) if (f instanceof GbjLauncher && f.isShowing()) launcher = (GbjLauncher)f;
        assertTrue(GbjSplashScreen.instance.messages.getText().contains("Loading GBJ preferences file"));
        assertEquals(6, launcher.workspace.getTabSize());
        assertTrue(launcher.workspace.getLineWrap());
        assertEquals(15, launcher.workspace.getFont().getSize());
        assertEquals("Kunststoff", UIManager.getLookAndFeel().getName());
        assertTrue(launcher.autoMenuItem.isSelected());
        // On exit the preferences are saved as `.gbjtoolsprefs.properties` under `user.home`,
        // which now points at the temporary directory. The saved file is therefore read from
        // there.
        launcher.exitApplication();
        Properties saved = new Properties();
        saved.load(new java.io.FileReader(new File(home, ".gbjtoolsprefs.properties")));
        assertEquals("6", saved.getProperty("TabSize"));
        assertEquals("Kunststoff", saved.getProperty("Theme"));
        assertEquals("AUTOMATIC_TRANSACTIONS", saved.getProperty("TransactionMode"));

        run("NoPrefFile");
        // The splash screen is one shared instance, so this second run's message is read from the
        // same text area.
        assertTrue(GbjSplashScreen.instance.messages.getText().contains("not to use preference file"));
    }

    @Test
    public void loginRefusedThenLoginAndLogout() throws Exception {
        // Keeps the launcher from reading any preferences file from the real home directory.
        System.setProperty("com.obbenix.tools.NoPrefFile", "true");
        GbjLauncher launcher = new GbjLauncher();
        login(launcher, "wrong");
        // The refused login shows a message box, which `closeMessage` reads and closes.
        assertTrue(closeMessage().contains("login refused"));
        assertNull(launcher.session);
        login(launcher, PASSWORD);
        assertTrue(launcher.session.isConnected());
        assertTrue(launcher.statusMessage.getText().startsWith("Connected"));
        command(launcher, "Logout");
        assertNull(launcher.session);
        assertTrue(launcher.transcript().getText().endsWith("Logout\n"));
    }

    @Test
    public void autoLoginAsksForThePassword() throws Exception {
        GbjLauncher[] launcher = new GbjLauncher[1];
        // The launcher is built on its own thread because auto-login opens a modal password dialog
        // during construction. The join waits up to 30 s for the constructor to return after OK is
        // clicked.
        Thread t = startLauncher(PREFS + "AutoLogin=true\n", launcher);
        GbxAutoLoginDialog dialog = window(GbxAutoLoginDialog.class);
        onEdt(() -> find(dialog, JPasswordField.class, "Password JPasswordField").setText(PASSWORD));
        click(dialog, "OK JButton");
        t.join(30000);
        assertTrue(launcher[0].session.isConnected());
    }
}
