/*
 * Logs in with fixed parameters, prints what printit answers for 3 + 4, stores a greeting in
 * UserGlobals with doit, prints the commit result, closes the session and then prints whether it
 * still counts as connected.
 */
import com.obbenix.gbj.GbjParameters;
import com.obbenix.gbj.GbjSession;

/** Connects to the stone as a user, executes, commits and logs out. */
public class LibraryExample {
  public static void main(String[] args) {
    GbjParameters parameters = new GbjParameters();
    parameters.serverName = "!@127.0.0.1!gs64stone";
    parameters.userName = "DataCurator";
    parameters.password = "gbjdemo";
    GbjSession session = new GbjSession(parameters);
    session.connect();
    System.out.println("3 + 4 -> " + session.printit("3 + 4"));
    session.doit("UserGlobals at: #Greeting put: 'hello'");
    System.out.println("commit -> " + session.commitTransaction());
    session.close();
    System.out.println("connected -> " + session.isConnected());
  }
}
