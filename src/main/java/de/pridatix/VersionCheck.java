/*
 * Checks whether the running Java runtime has a major version of at least 17 and reports the
 * result as the process exit code. main reads an optional "-s" flag into the static silent field,
 * then calls check. check calls getVersion, which parses the java.version system property into an
 * integer major version and keeps the raw string in strVersion. Any value below 17 prints the
 * German notice, shows an error dialog and ends with exit code 1; otherwise the exit code is 0.
 */
package de.pridatix;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class VersionCheck
{
    static Logger logger = Logger.getLogger("javaVersionCheckLogger");
    /**
     * Set from the first argument in main before check runs; getVersion reads it before showing
     * either of its error dialogs.
     */
    private static boolean silent = false;
    private String strVersion;
    private String meldung = "Auf Ihrem System ist noch eine ältere "
                           + "Version \n der Java-Laufzeitumgebung installiert. \n"
                           + "Der offizielle Support Ihrer Java Version wurde eingestellt.\n "
                           + "Bitte veranlassen Sie daher durch Ihren Systembetreuer\n"
                           + " eine zeitnahe Aktualisierung auf die Version 17 oder höher,\n"
                           + " da die Java Versionen kleiner 17 nicht mehr unterstützt werden\n"
                           + " und die Funktionsfähigkeit der Anwendung nicht sichergestellt ist.";    
     
    
    public static void main(String[] args)
    {
        if(args != null)
        {
            if(args.length > 0)
            {
                // Only the first argument is examined; any other value leaves silent false.
                if (args[0].equals("-s"))
                {
                    silent = true;
                }
            }
        }
        VersionCheck versionCheck = new VersionCheck();
        if(versionCheck.check() == true)
        {
            System.exit(0);
        }
        else
        {
            System.exit(1);
        }
    }

    private static void errorBox(String infoMessage, String titleBar)
    {
        JOptionPane.showMessageDialog(null, infoMessage, titleBar, JOptionPane.ERROR_MESSAGE);
    }
 
    private boolean check()
    {
        boolean inRange = false;    
        double javaVersion;    
        javaVersion = getVersion();   

        logger.setLevel(Level.ALL);       

        if( javaVersion < 17 )
        {            
            // Appends the raw property string, so a missing property would show as "null" here.
            meldung += "\n Gefundene Version: " + strVersion ;
            System.out.println(meldung);
            errorBox(meldung, "Fehler: Java Version veraltet.");
  
            inRange = false;
        }
        else
        {
            inRange = true;
        }
        return inRange;
    }

    private double getVersion()
    {
        String version = System.getProperty("java.version");   
        strVersion = version;

        // Version is required -- do not continue if the property is absent.
        if (version == null) {

            if (!silent) {
                errorBox("No Java Installation Found.",
                        "ERROR");
            }
            // 0 is below 17, so a missing property makes check treat the runtime as outdated.
            return (0);
        }

        int intversion = 0;
   
        try 
        {                     
            // Old scheme "1.x" carries the major version after the "1."
            if(version.startsWith("1."))
            { 
                // Keeps only the single character after "1.", so "1.8.0_292" becomes "8".
                version = version.substring(2,3);
            }
            else
            {
                int dot = version.indexOf("."); 
                if(dot == -1) 
                {
                    // Early-access builds such as "17-ea" have no dot but a suffix.
                    dot = version.indexOf("-");
                }
                if(dot != -1) 
                {
                    // For "17.0.2" or "17-ea" this keeps "17"; a version without a dot or suffix
                    // such as "21" is parsed whole.
                    version = version.substring(0, dot); 
                }    
            }
            
            // A parse failure returns 0 below, which check treats the same as an outdated runtime.
            intversion = Integer.parseInt(version);       
        }
        catch (NumberFormatException e) 
        {
           
            if (!silent) 
            {
                errorBox("Error parsing Java-Verison.",
                        "ERROR");
            }

            return (0);
        }

      
        return(intversion);
    }    
}
