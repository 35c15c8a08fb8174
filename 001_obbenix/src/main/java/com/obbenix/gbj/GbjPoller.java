/*
 * Runs a background thread that repeatedly asks its session to execute a poll expression and then
 * sleeps for the poll interval. The constructor starts the thread at once, so the session must be
 * usable as soon as the object exists. Most exceptions are printed and polling continues; a
 * NullPointerException, or a session id that is no longer positive after a sleep, ends the loop.
 */
package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;
import com.obbenix.gbjgci.GbjGciPreferences;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Polling for GbjGci and GemStone/S events in a separate thread.
 */
public class GbjPoller extends Thread {

  private static Logger log;

  { // instance initializer;
    // This runs for each new poller, reassigning the shared static logger and setting the level of
    // every root handler, which also changes what other loggers' output those handlers let
    // through.
    log = Logger.getLogger(GbjPoller.class.getName());
    Level level = GbjGciPreferences.logLevel("GbjPoller");
    log.setLevel(level);
    Handler handlers[] = Logger.getLogger("").getHandlers();
    for (int i = 0; i < handlers.length; i++) {
      handlers[i].setLevel(level);
    }
  }

  public GbjSession session;
  int pollInterval;

  public GbjPoller(GbjSession sessArg, int pollIntArg) {
    session = sessArg;
    pollInterval = pollIntArg;
    // Both fields are assigned before start() so the new thread sees them when run() begins.
    start();
  }

  public void run() {
    log.fine("GbjPoller thread is running!");

    boolean keepGoing = true;
    while (keepGoing) {
      try {
        session.execute("GbjGciInterface poll");
      } catch (GbjGciException gige) {
        System.out.println("[GBJPOLL]: Unexpected GbjGciException " +
                   gige.number);
        gige.printStackTrace();
      } catch (GbjException ge) {
        System.out.println("GbjPoller: GbjException " + ge.number);
        ge.printStackTrace();
      } catch (NullPointerException npe) {
        // stop polling
        keepGoing = false;
      } catch (Throwable t) {
        System.out.println("[GBJPOLL] Unknown error " + t);
        t.printStackTrace();
      } finally {
        // A NullPointerException has already cleared keepGoing, so the sleep and the session-id
        // check are skipped and the loop exits.
        if (keepGoing) {
          try {
            // An interrupt only cuts the sleep short; it does not stop the thread, since only the
            // session-id check that follows can end the loop.
            Thread.sleep(pollInterval); // sleep a bit
          } catch (InterruptedException ie) { }
          // check to ensure that we've not been terminated.
          keepGoing = session.getSessionId() > 0;
        }
      }
    }
    log.fine("GbjPoller thread is stopping!");
  }

}
