/*
 * Tests the version check in two ways: a child JVM for the supported runtime, and in-process calls
 * to main with the java.version property overridden. In-process, a HeadlessException marks the
 * point where a dialog was requested. Reflection reaches the private silent flag and getVersion.
 * The property, System.out and the static flag are JVM-wide, so restore resets all three after
 * each test.
 */
package de.pridatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

// Runs headless (see pom.xml): a dialog that is asked for throws HeadlessException.
public class VersionCheckTest
{
    /**
     * Captured when the instance is built, before any test changes the property, so restore can
     * put the real value back.
     */
    private final String javaVersion = System.getProperty("java.version");
    private final PrintStream out = System.out;

    @After
    public void restore() throws Exception
    {
        System.setProperty("java.version", javaVersion);
        System.setOut(out);
        setSilent(false);
    }

    @Test
    public void supportedRuntimeExitsZeroSilently() throws Exception
    {
        // Uses the launcher of the running JVM, so the child runs the same, supported runtime.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        for (String[] args : new String[][] {{}, {"-s"}})
        {
            // The class path is relative to the working directory, so the compiled classes must
            // already be in target/classes.
            ProcessBuilder builder = new ProcessBuilder(java, "-cp", "target/classes", "de.pridatix.VersionCheck");
            builder.command().addAll(Arrays.asList(args));
            // Merging stderr into stdout means the next check covers both streams.
            Process process = builder.redirectErrorStream(true).start();
            // read returns -1 only at end of stream, so the child printed nothing at all.
            assertEquals(-1, process.getInputStream().read());
            assertEquals(0, process.waitFor());
        }
    }

    @Test
    public void outdatedRuntimeShowsNoticeEvenWhenSilent() throws Exception
    {
        assertNotice(runAskingForDialog("11.0.2"), "11.0.2");
        assertNotice(runAskingForDialog("1.8.0_311", "-s"), "1.8.0_311");
    }

    @Test
    public void versionRules() throws Exception
    {
        // The legacy form "1.8.0_311" yields its second component, 8; "17-ea" shows that a suffix
        // after the major number is dropped.
        assertEquals(8.0, getVersion("1.8.0_311"), 0);
        assertEquals(17.0, getVersion("17.0.2"), 0);
        assertEquals(21.0, getVersion("21"), 0);
        assertEquals(17.0, getVersion("17-ea"), 0);
    }

    @Test
    public void unparseableOrMissingVersionAsksForDialogUnlessSilent() throws Exception
    {
        for (String version : new String[] {"abc", null})
        {
            assertEquals("", runAskingForDialog(version));
            // For null, the expected notice ends in "null", because string concatenation renders a
            // null version that way.
            assertNotice(runAskingForDialog(version, "-s"), version);
            // The flag is static, so it is reset here so the next plain run does not inherit
            // silent mode from the -s run.
            setSilent(false);
        }
    }

    private static void assertNotice(String printed, String version)
    {
        // trim drops trailing line breaks; printed doubles as the failure message.
        assertTrue(printed, printed.trim().endsWith("der Anwendung nicht sichergestellt ist.\n Gefundene Version: " + version));
    }

    private static void setSilent(boolean silent) throws Exception
    {
        Field field = VersionCheck.class.getDeclaredField("silent");
        field.setAccessible(true);
        // The field is static, so the target object is null.
        field.setBoolean(null, silent);
    }

    private static void setVersion(String version)
    {
        if (version == null)
        {
            System.clearProperty("java.version");
        }
        else
        {
            System.setProperty("java.version", version);
        }
    }

    private static double getVersion(String version) throws Exception
    {
        setVersion(version);
        Method method = VersionCheck.class.getDeclaredMethod("getVersion");
        method.setAccessible(true);
        return (Double) method.invoke(new VersionCheck());
    }

    // Runs main with the given version and returns what it printed before its first dialog,
    // which stops it short of System.exit.
    private static String runAskingForDialog(String version, String... args) throws Exception
    {
        setVersion(version);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            VersionCheck.main(args);
            // Reached only if main returned without requesting a dialog.
            fail("no dialog for " + version);
        }
        catch (HeadlessException expected)
        {
        }
        return printed.toString("UTF-8");
    }
}
