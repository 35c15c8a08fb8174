/*
 * Runs a long-lived JMX agent that exposes per-process cache statistics of one stone through the
 * platform MBean server and a remote RMI connector. main parses the options, prompting for a
 * password when a user is given, and sets up the connector. It then optionally connects a control
 * session and attaches to the stone's cache stats. After that it loops forever: each cycle samples
 * process ids, registers two MBeans for each new process of type 0 to 3, unregisters removed ones
 * and updates the rest. Maps keyed by global process id link each id to its MBean names and
 * wrappers, and a system-stats MBean is registered once both a type 0 and a type 1 process have
 * been seen.
 */
package com.obbenix.gbjstats;

import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;
import com.obbenix.gbjgci.GbjGciException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class GbjJmxCacheStatsMonitor {
    // Keeps overwriting the last typed character with the echo character
    // while a password is being read from the console.
    private static class MaskingThread extends Thread {
        /**
         * True means keep masking. stopMasking clears the flag, and volatile makes that write
         * visible to the masking loop.
         */
        private volatile boolean stop = true;
        private char echochar = '*';

        public MaskingThread(String prompt) {
            System.out.print(prompt);
        }

        public void run() {
            // Runs at maximum priority while masking and restores the old priority in finally,
            // whether the loop ends normally or by interruption.
            int priority = Thread.currentThread().getPriority();
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                while(stop) {
                    // Backspace followed by the echo character redraws the last console position
                    // roughly every millisecond.
                    System.out.print("\b" + echochar);
                    try {
                        Thread.currentThread().sleep(1);
                    } catch(InterruptedException iex) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            } finally {
                Thread.currentThread().setPriority(priority);
            }
        }

        public void stopMasking() {
            this.stop = false;
        }
    }

    private static class PasswordField {
        /**
         * Reads characters until a newline, the end of the stream, or a carriage return followed
         * by a newline or the end. A separate thread masks the echo meanwhile.
         */
        public static final char[] getPassword(InputStream in, String prompt) throws IOException {
            MaskingThread maskingthread = new MaskingThread(prompt);
            Thread thread = new Thread(maskingthread);
            thread.start();
            
            char[] buffer;
            // buffer and buf start as the same 128-char array; buffer keeps naming the array being
            // replaced so that its contents can be blanked after copying.
            char[] buf = buffer = new char[128];
            int room = buf.length;
            int len = 0;
            int ch;

            loop: while(true) {
                switch (ch = in.read()) {
                  case -1:
                  case '\n':
                    break loop;
                  case '\r':
                    // A lone carriage return is kept as part of the password
                    int c2 = in.read();
                    if ((c2 != '\n') && (c2 != -1)) {
                        if (!(in instanceof PushbackInputStream)) {
                            in = new PushbackInputStream(in);
                        }
                        ((PushbackInputStream)in).unread(c2);
                    } else {
                        break loop;
                    }
                  default:
                    // room counts free slots; when it goes negative the array grows by 128. At len
                    // 128 the new array has 256 slots and room becomes 256 - 128 - 1 = 127, which
                    // accounts for the slot about to be filled.
                    if(--room < 0) {
                        buf = new char[len + 128];
                        room = buf.length - len - 1;
                        System.arraycopy(buffer, 0, buf, 0, len);
                        Arrays.fill(buffer, ' ');
                        buffer = buf;
                    }
                    buf[len++] = (char)ch;
                }
            }

            // Masking stops once input ends, and the thread then leaves its loop.
            maskingthread.stopMasking();

            // An empty entry returns null. Otherwise an exact-length copy is returned and the
            // working array is blanked.
            if(len == 0) {
                return null;
            } else {
                char[] tmp = new char[len];
                System.arraycopy(buf, 0, tmp, 0, len);
                Arrays.fill(buf, ' ');
                return tmp;
            }
        }
    }

    /**
     * Returns an empty string when nothing was typed or reading failed.
     */
    private static String getPassword(String userName){
        char pass[] = null;
        
        try{
            pass = PasswordField.getPassword(System.in, "Enter password for user " + userName + ": ");
        } catch(IOException ioe){
            ioe.printStackTrace();
        }

        return pass == null ? "" : String.valueOf(pass);
    } 


    /**
     * parseArgs overwrites these defaults from the command line before main uses them. Password is
     * replaced only when -u is given, and it is used only in that case.
     */
    static String GbjSessionName = "GbjJmxCacheStatsMonitor";
    static String StoneName = "gs64stone";
    static String UserName = "DataCurator";
    static String Password = "<password>";
    static String GemNetName = "gemnetobject";
    static long PortNumber = 0;
    static long CycleTimeMilliseconds = 1000;
    static boolean ControlSession = false;

    static MBeanServer mbs;
    /**
     * Two pairs of maps are keyed by global process id: nameMap and statMap for the GemStone
     * domain, and hypericNameMap and hypericStatMap for the second domain. Only statMap drives the
     * per-cycle updates.
     */
    private static Map<Long, ObjectName> nameMap;
    private static Map<Long, GbjJmxCacheStats> statMap;

    private static Map<Long, ObjectName> hypericNameMap;
    private static Map<Long, GbjJmxCacheStats> hypericStatMap;


    protected GbjJmxCacheStatsMonitor() {
    }
    

    private static void printHelpText() {
        System.out.println("");
        System.out.println("java -d64 com.obbenix.gbjstats.GbjJmxCacheStatsMonitor <portNumber> [args]");
        System.out.println("");
        System.out.println("portNumber:");
        System.out.println("  A valid unused port on this machine");
        System.out.println("  (Must have rmiregistry <portNumber> in effect)");
        System.out.println("");
        System.out.println("args:");
        System.out.println("  -h            -- print help text");
        System.out.println("  -s <stone>    -- Stone name");
        System.out.println("                   (defaults to " + StoneName + ")");
        System.out.println("  -u <user>     -- GemStone user for control session");
        System.out.println("                   if not supplied, control session is not started");
        System.out.println("                   (User will be prompted for password)");
        System.out.println("  -g <gemnetid> -- GemNetId");
        System.out.println("                   (defaults to " + GemNetName + ")");
        System.out.println("  -i <interval> -- Sampling interval in milliseconds");
        System.out.println("                   (defaults to " + CycleTimeMilliseconds + ")");
        System.out.println("");
    }
    

    /**
     * The port must be the first argument. Each option takes its value from the next argument, and
     * -u prompts for the password as soon as it is parsed.
     */
    private static void parseArgs(String[] args) {
        if (args.length == 0 || args[0].equals("-h")) {
            printHelpText();
            System.exit(0);
        }

        try {
            PortNumber = Long.valueOf(args[0]);
        } catch (NumberFormatException e) {
            System.out.println("First argument must be a port number");
            System.exit(1);
        }

        for (int i = 1; i < args.length; ++i) {
            if (args[i].equals("-s")) {
                StoneName = args[++i];
            } else if (args[i].equals("-u")) {
                ControlSession = true;
                UserName = args[++i];
                Password = getPassword(UserName);
            } else if (args[i].equals("-g")) {
                GemNetName = args[++i];
            } else if (args[i].equals("-i")) {
                CycleTimeMilliseconds = Long.valueOf(args[++i]);
            } else {
                System.out.println("Invalid command line argument: " + args[i]);
                System.exit(1);
            }
        }
    }


    /**
     * Registers one system-wide MBean built from a type 1 and a type 0 process. Errors are printed
     * and not rethrown, so the sampling loop keeps running.
     */
    private static void registerHypericSystemStats(GbjCacheStats type1,
                                                   GbjCacheStats type0,
                                                   GbjSession session)
    {
        try {
            GbjJmxSystemStats systemStats = new GbjJmxSystemStats(type1, type0, session);
            ObjectName mbn = new ObjectName("GemStone/Hyperic:version=3.1.1,stone=" + StoneName);
            mbs.registerMBean(systemStats,mbn);
        } catch (Exception e) {
            System.err.println("ERROR: Problem in registerHypericSystemStats()");
            e.printStackTrace();
        }
    }
        

    /**
     * The name adds the cache type string as ptype and the process name. The maps are updated only
     * after registerMBean succeeds, so a failed registration leaves no entry.
     */
    protected static void registerHypericCacheStats(GbjCacheStats stats,
                                                    GbjSession session,
                                                    long globalId)
    {
        try {
            ObjectName mbn = new ObjectName("GemStone/Hyperic:version=3.1.1,stone=" + StoneName + ",ptype="
                                            + stats.cacheTypeString()
                                            + ",process=" + stats.name);
            
            GbjJmxCacheStats jmxStats = new GbjJmxCacheStats(stats, session);
            mbs.registerMBean(jmxStats, mbn);
            hypericNameMap.put(globalId, mbn);
            hypericStatMap.put(globalId, jmxStats);
        } catch (Exception e) {
            System.err.println("ERROR: Problem in registerHypericCacheStats()");
            e.printStackTrace();
        }
    }    


    /**
     * Registers the primary MBean; the statMap entries made here are the ones updated each cycle.
     */
    private static void registerCacheStats(GbjCacheStats stats,
                                           GbjSession session,
                                           long globalId)
    {
        try {
            ObjectName mbn = new ObjectName("GemStone:stone="
                                            + StoneName
                                            + ",process="
                                            + stats.name);
            GbjJmxCacheStats jmxStats = new GbjJmxCacheStats(stats, session);
            mbs.registerMBean(jmxStats, mbn);
            nameMap.put(globalId, mbn);
            statMap.put(globalId, jmxStats);
        } catch (Exception e) {
            System.err.println("ERROR: Problem in registerCacheStats()");
            e.printStackTrace();
        }
    }


    /**
     * The primary map entries are removed even if unregistration throws. For the second domain,
     * errors are ignored and its entries are removed only after unregistration succeeds.
     */
    private static void unregisterCacheStats(long globalId) {
        try {
            mbs.unregisterMBean(nameMap.get(globalId));
        } catch (Exception e) {
            System.out.println("ERROR: Problem in unregisterCacheStats()");
            e.printStackTrace();
        }
        nameMap.remove(globalId);
        statMap.remove(globalId);
        try {
            mbs.unregisterMBean(hypericNameMap.get(globalId));
            hypericNameMap.remove(globalId);
            hypericStatMap.remove(globalId);
        } catch (Exception e) {
        }
    }

    
    public static void main(String[] args) {
        // Becomes true once the system MBean is registered, so that MBean is registered at most
        // once.
        Boolean systemStatsRegistered = false;
        GbjCacheStats type1Stats = null;
        GbjCacheStats type0Stats = null;

        parseArgs(args);

        mbs = ManagementFactory.getPlatformMBeanServer();
        // The connector URL points at an RMI registry on localhost at the given port.
        String namespace = "service:jmx:rmi:///jndi/rmi://localhost:" + PortNumber + "/jmxrmi";
        JMXConnectorServer cs = null;
        try {
            cs = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL(namespace), null, mbs);
        } catch (Exception e) {
            System.out.println("ERROR: Problem with JMX connector setup");
            e.printStackTrace();
            System.exit(1);
        }
        
        GbjSession.initialize(false, GbjSessionName, 10000, 200, 1000);
        
        // Stays null unless -u was given, and that value is passed to every MBean wrapper created
        // below.
        GbjSession controlSession = null;
        if (ControlSession) {
            GbjParameters parms = new GbjParameters();
            parms.serverName = StoneName;
            parms.userName = UserName;
            parms.password = Password;
            parms.format = GbjParameters.FORMAT642;
            parms.gemnetName = GemNetName;
            parms.transactionMode = GbjParameters.MANUAL_TRANSACTIONS;
            controlSession = new GbjSession(parms);
            controlSession.connect();
        
            // By its text, the command handles error 6009 by aborting the transaction and
            // re-enabling signaled abort errors, and it also enables those errors once up front.
            String command = new String(" Exception    category: GemStoneError    number: 6009    do: [:ex:cat:num:args |      System abortTransaction.      System enableSignaledAbortError ].  System enableSignaledAbortError. ");
            controlSession.execute(command);
        }
        
        int attachedStones = 0;
        try {
            // The return value is used only as the initial capacity of the lists and maps.
            attachedStones = GbjCacheStats.attach(StoneName);
        } catch (GbjGciException e) {
            System.out.println("ERROR: problem attaching to stone " + StoneName);
            System.exit(1);
        }
        List<Long> newIds = new ArrayList<Long>(attachedStones);
        List<Long> updateIds = new ArrayList<Long>(attachedStones);
        List<Long> removeIds = new ArrayList<Long>(attachedStones);
        nameMap = new HashMap<Long, ObjectName>(attachedStones);
        statMap = new HashMap<Long, GbjJmxCacheStats>(attachedStones);
        hypericNameMap = new HashMap<Long, ObjectName>(attachedStones);
        hypericStatMap = new HashMap<Long, GbjJmxCacheStats>(attachedStones);
        
        try {
            // The connector starts only after the maps exist and before the sampling loop
            // registers anything.
            cs.start();
        } catch (IOException e) {
            System.out.println("ERROR: Problem with port " + PortNumber);
            System.exit(1);
        }
        while(true){
            long cycleStart = System.currentTimeMillis();
            // sample fills the three lists that drive the cycle: ids in newIds are registered, ids
            // in removeIds are unregistered and ids in updateIds are updated.
            GbjCacheStats.sample(newIds, updateIds, removeIds); 
            for(long globalId : newIds){
                GbjCacheStats stats = GbjCacheStats.fetch(globalId);
                // Only process types 0 to 3 get MBeans; processes of other types are sampled but
                // never registered.
                if(stats.type <= 3){
                    registerCacheStats(stats, controlSession, globalId);
                    registerHypericCacheStats(stats, controlSession, globalId);

                    // The most recent process of type 1 and of type 0 is remembered until both
                    // exist.
                    if (stats.type == 1) {
                        type1Stats = stats;
                    }
                    if (stats.type == 0) {
                        type0Stats = stats;
                    }
                    if ((!systemStatsRegistered)
                        && (type1Stats != null) && (type0Stats != null)) {
                        systemStatsRegistered = true;
                        registerHypericSystemStats(type1Stats, type0Stats, controlSession);
                    }
                }
            }
            for(long globalId : removeIds){
                unregisterCacheStats(globalId);
            }
            for(long globalId : updateIds){
                // processes of a type above 3, or whose registration failed, have no MBean
                if (statMap.containsKey(globalId)) statMap.get(globalId).stats.update();
            }
            // The loop sleeps for the rest of the cycle. With a 1000 ms interval and 300 ms of
            // work it sleeps 700 ms; with 1200 ms of work it skips sleeping and prints a warning.
            long cycleElapsed = System.currentTimeMillis() - cycleStart;
            if(CycleTimeMilliseconds - cycleElapsed >= 0){
                try{
                    Thread.sleep(CycleTimeMilliseconds - cycleElapsed);
                } catch(Exception e){}
            } else{
                System.out.println("WARNING: Sample interval too short -- calculations take longer!");
            }
        }
    }
}
