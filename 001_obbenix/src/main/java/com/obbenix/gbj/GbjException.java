package com.obbenix.gbj;

import com.obbenix.gbjgci.GbjGciException;

import java.io.PrintWriter;

/**
* A GbjException is a Java support infrastructure for handling
* Java Exceptions that arise from GemStone Smalltalk processing.
* It wraps a set of information that <b>may</b> be retrieved lazily
* from the server. If the Exception is left unhandled, the standard
* Java stackTrace appears, preceded by the GemStone Smalltalk
* execution trace when the Smalltalk process is available.
*<p>
* Java developers are encouraged to use the Exception identifier numbers
* that are defined in the class GbjGemStoneErrors. Developing empirically,
* using a try/catch block for GemStoneError, is in general a bad idea.
*<p>
* The method setup may more properly be called a Factory, which returns a 
* (sub)Exception based on the category and number.
*/

public class GbjException extends RuntimeException {
    /**
     * Shared by all exceptions and built once when the class loads.
     */
    public static final GbjGemStoneErrors kernel = new GbjGemStoneErrors();
   public String message = "Undefined exception";
   public GbjObject category;
   public int number;
   public Object[] args;
   public int argCount = 0;
   public boolean fatal = false;
   public GbjObject process;
   public GbjObject stackTrace;
   public GbjSession session;
   private boolean saveProc;
   
   protected GbjException() {
   }

   /** 
   * Java-only "virtual" exceptions
   */
   public GbjException(String message) {
       // Sets only the message, leaving number at 0, category null and no server objects.
       this();
       this.message = message;
   }
  
   public GbjException(GbjGciException cause) {
       this(cause.message);
       saveProc = false; // not yet
       number = cause.number;
       fatal = cause.fatal;
       argCount = cause.argCount;
   }

   public GbjException(GbjSession sess, GbjGciException cause) {	
       this(cause);
       session = sess;
       // When disconnected, category, process and args stay null, and the is...Exception tests
       // answer false.
       if (!sess.isConnected()) return; // lazy instantiation
       category = GbjObject.withOop(cause.category, sess); 
       process = GbjObject.withOop(cause.context, sess); 
       // Server args are numbered from 1 and the Java array from 0, so argument i is stored at
       // index i-1.
       args = new GbjObject[argCount];
       for (int i = 1; i <= argCount; i++) args[i-1] = GbjObject.withOop(cause.args[i-1], sess);
   }
   
   /**
   * Set up the proper subClass
   */  
   protected static GbjException setup(GbjSession sess, GbjGciException cause) {
       // Number 2318 is always wrapped without the session, so no server lookups are made for it.
       if (cause.number == 2318) return new GbjException(cause);
       if (!sess.isConnected()) return new GbjException(sess, cause);
       GbjException exc;
       if (cause.category == sess.kernel.GemStoneError.getOop()) {
           // Integer division groups numbers by thousands, for example 2101 / 1000 = 2 selects
           // GbjRuntimeException.
           switch (cause.number / 1000) {
           case 1: {exc = new GbjCompilerException(sess, cause); break;}
           case 2: {exc = new GbjRuntimeException(sess, cause); break;}
           case 3: {exc = new GbjAbortingException(sess, cause); break;}
           case 4: {exc = new GbjFatalException(sess, cause); break;}
           case 5: {exc = new GbjInternalException(sess, cause); break;}
           case 6: {exc = new GbjEventException(sess, cause); break;}
           default: {exc = new GbjException(sess, cause); break;} // Shouldn't happen
           }
       } else { 
           // Any category other than GemStoneError is wrapped here regardless of number.
           exc = new GbjNonKernelException(sess, cause);
       }
       return exc;
   }       

   /**
   * Return a (formatted) message.
   */
   public String	getMessage() {
       return message;
   }

   /**
   * Facilitate a printStackTrace using the Smalltalk context
   * information.
   */
   public void printStackTrace(PrintWriter out) {
       // Prints the Smalltalk trace only while the session is still connected.
       if (process != null && !process.isNil() && process.getSession().isConnected()) {
           try {
               String proc = process.printString(); // may fail for fatal errors
               out.println("GemStone Smalltalk execution trace------------");
               out.println(proc);
               out.println("Java execution trace--------------------------");
            } catch (GbjException ex) {}
       }
       super.printStackTrace(out);
   }

   public boolean isCompilerException() {
       // category is null when the session was not connected at construction, or for 2318: no kind.
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 1));
   }

   public boolean isRuntimeException() {
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 2));
   }

   public boolean isAbortingException() {
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 3));
   }

   public boolean isFatalException() {
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 4));
   }

   public boolean isInternalException() {
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 5));
   }

   public boolean isEventException() {
       return (category != null && category.equals(category.getSession().kernel.GemStoneError) && (number / 1000 == 6));
   }

  protected boolean isEventSignal() {
    // Accepts numbers 6007 through 6010 only.
    return ((isEventException()) && (6006 < number) && (number < 6011));
  }  

   /**
   * Provide a new (formatted) message.
   */
   public void setMessage(String newMessage) {
       message = newMessage;
   }

   /**
   * Mark the Smalltalk process of this Exception as to be saved.
   */
   public void saveProcess() {
       saveProc = true;
   }
}
