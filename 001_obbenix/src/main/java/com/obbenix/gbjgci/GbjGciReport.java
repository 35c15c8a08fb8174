/*
 * Holds a single value: either a description of a GemStone object (its oop, class, kind and sizes)
 * or a plain Java value, and converts between Java types and a small tagged form. Each constructor
 * calls the matching setup overload. That overload sets valueType and fills only the slots that
 * type uses: valueLong for booleans, characters and integers, valueDouble for floating values,
 * valueString for strings, and valueInt1, valueInt2 and valueLong for dates. The typed accessors
 * such as intValue and calendarValue read those slots back, and most also parse text when
 * valueType is STRING. String contents may instead arrive as raw bytes in valueBytes, and are
 * unpacked into valueString on first read. equals and hashCode use the oop once objType is known;
 * otherwise equals compares the value slots.
 */
package com.obbenix.gbjgci;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Report describing a GemStone object or a simple value.
 */
public class GbjGciReport extends Observable implements Cloneable {

  private static Logger log = GbjGciInterface.setupLogger(GbjGciReport.class);

  /**
   * Identity of the described object; equals and hashCode rely on it once objType is not
   * OBJTYPE_UNKNOWN.
   */
  protected transient long oop;
  protected long     classOop;
  protected long     classHistoryOop;

  /**
   * Declared as a byte but compared against the int OBJTYPE_ constants; the initializer compiles
   * because the constant -1 fits in a byte. It stays OBJTYPE_UNKNOWN for reports built from plain
   * Java values, since no setup overload changes it.
   */
  protected byte     objType = OBJTYPE_UNKNOWN;
  protected int      namedSize;
  protected long     indexedSize;

  protected boolean  isCollection;
  protected boolean  isString;
  protected boolean  isDBString;

  /**
   * Tag that decides which value slots below are meaningful; each setup overload sets it, and
   * copy, equals, debugPrint and toString all switch on it.
   */
  protected byte       valueType = VALTYPE_UNKNOWN;
  /**
   * valueInt1 and valueInt2 are used only for VALTYPE_CALENDAR, where they hold the GMT year and
   * day of year.
   */
  protected int        valueInt1;
  protected int        valueInt2;
  /**
   * Holds a boolean as 1 or 0, a character as its code, an integer widened to long, a string's
   * length, or a calendar's milliseconds since GMT midnight.
   */
  protected long       valueLong;
  protected double     valueDouble;
  protected String     valueString = null; // null until unpacked from valueBytes
  /**
   * Raw string or byte contents; for strings, setValueString turns them into valueString on first
   * access.
   */
  protected byte[]     valueBytes;
  /**
   * Read only by debugPrint for VALTYPE_OOPS.
   */
  protected long[]     valueLongs;

  // constructors, setters
  protected GbjGciReport() {}


  protected GbjGciReport( boolean value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( byte value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( char value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( short value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( int value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( long value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( float value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( double value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( String value ) {
    this();
    setup( value );
  }


  protected GbjGciReport( Date value ) {
    this();
    setup( value );
  }

  /**
   * Creates instance of GbjGciReport based on Java Calendar.  The calendar value will be
   * saved in the timezone GMT.  Use the {@link #calendarValue} method to convert
   * the stored date/time back to Calendar.
   */
  protected GbjGciReport( Calendar value ) {
    this();
    setup( value );
  }


  /**
   * Dispatches on the runtime class to the matching setup overload, so a boxed Integer ends up
   * exactly like the int constructor. null becomes VALTYPE_NULL, and any other class throws
   * ClassCastException.
   */
  protected GbjGciReport( Object value ) {
    this();

    if ( value == null ) setup();
    else if ( value instanceof String  ) setup(  (String)value  );
    else if ( value instanceof Boolean ) setup( ((Boolean)value).booleanValue() );
    else if ( value instanceof Byte    ) setup( ((Byte   )value).byteValue()    );
    else if ( value instanceof Character ) setup( ((Character)value).charValue()   );
    else if ( value instanceof Short   ) setup( ((Short  )value).shortValue()   );
    else if ( value instanceof Integer ) setup( ((Integer)value).intValue()     );
    else if ( value instanceof Long    ) setup( ((Long   )value).longValue()    );
    else if ( value instanceof Float   ) setup( ((Float  )value).floatValue()   );
    else if ( value instanceof Double  ) setup( ((Double )value).doubleValue()  );
    else if ( value instanceof Date  ) setup( (Date )value );
    else if ( value instanceof Calendar  ) setup( (Calendar )value );
    else throw new ClassCastException("Can't cast object "+value);
  }


  protected void setup() {
    valueType = VALTYPE_NULL;
  }


  /**
   * true is stored as 1 and false as 0; booleanValue later tests for exactly 1.
   */
  protected void setup( boolean value ) {
    this.valueType = VALTYPE_BOOLEAN;
    this.valueLong = value? 1 : 0;
  }


  /**
   * byte, short and int values are all widened into valueLong under VALTYPE_LONG, so they compare
   * equal to a long holding the same number.
   */
  protected void setup( byte value ) {
    this.valueType = VALTYPE_LONG;
    this.valueLong = (long)value;
  }


  protected void setup( char value ) {
    this.valueType = VALTYPE_CHARACTER;
    this.valueLong = (long)value;
  }


  protected void setup( short value ) {
    this.valueType = VALTYPE_LONG;
    this.valueLong = (long)value;
  }


  protected void setup( int value ) {
    this.valueType = VALTYPE_LONG;
    this.valueLong = (long)value;
  }


  protected void setup( long value ) {
    this.valueType = VALTYPE_LONG;
    this.valueLong = value;
  }


  protected void setup( float value ) {
    this.valueType = VALTYPE_DOUBLE;
    this.valueDouble = (double)value;
  }


  protected void setup( double value ) {
    this.valueType = VALTYPE_DOUBLE;
    this.valueDouble = value;
  }


  /**
   * valueLong records the UTF-16 length. A null argument throws NullPointerException at length(),
   * whereas the Object constructor sends null to setup() instead.
   */
  protected void setup( String value ) {
    this.valueString = value;
    this.valueLong = value.length();
    this.isString = true;

    // assume it is a 1 byte string
    this.valueType = VALTYPE_STRING;  

    int count = (int)valueLong;
    for ( int ii = 0 ; ii < count ; ii++ ) {
      int ch = value.codePointAt(ii);
      if ( ch > 0xff ) {
        this.valueType = VALTYPE_DBSTRING;
        break;
      }
    }
  }


  /**
   * Setup with Date object instance.
   */
  protected void setup( Date value ) {
    // A Date carries only an instant, so it is placed in a default-zone Calendar and then stored
    // through the same GMT breakdown as a Calendar.
    Calendar cal = Calendar.getInstance();
    cal.setTime( value );
    setup( cal );
  }

  /**
   * The Calendar object is stored in GMT as year, day of year and
   * milliseconds of the day.
   */
  protected void setup( Calendar cal ) {
    // Cloning keeps the caller's calendar untouched by the zone change below.
    Calendar gcal = (Calendar)cal.clone();
    // Without this call, fields that were set but not yet computed would be read after the switch
    // as if they were GMT, shifting the instant by the zone offset.
    gcal.getTimeInMillis(); // computes the instant from pending fields in the caller's zone
    gcal.setTimeZone(TimeZone.getTimeZone("GMT"));

    int yyyy = gcal.get(Calendar.YEAR);
    int ddd  = gcal.get(Calendar.DAY_OF_YEAR);

    int hh = gcal.get(Calendar.HOUR_OF_DAY);
    int mi = gcal.get(Calendar.MINUTE);
    int ss = gcal.get(Calendar.SECOND);
    int ms = gcal.get(Calendar.MILLISECOND);

    // Milliseconds since GMT midnight. For 13:45:30.250, 60*45+3600*13 gives 49500 seconds; adding
    // 30 gives 49530, and times 1000 plus 250 gives 49530250.
    long millis = 60*mi + 3600*hh;
    millis = 1000*(ss + millis) + ms;


    log.finest("CALENDAR SETUP: "+yyyy+" "+ddd+" "+millis);


    this.valueType = VALTYPE_CALENDAR;
    this.valueInt1 = yyyy;
    this.valueInt2 = ddd;
    this.valueLong = millis;
  }


  /**
   * Copies the descriptive fields, then only the value slots that other's valueType uses, so
   * unused slots of this report keep their old contents. valueBytes and valueLongs are copied by
   * reference, so both reports share the same arrays. Returns this so a newly built report can be
   * filled and used in one expression.
   */
  protected GbjGciReport copy( GbjGciReport other ) {
    this.oop       = other.oop;
    this.classOop  = other.classOop;
    this.classHistoryOop = other.classHistoryOop;

    this.objType = other.objType;
    this.namedSize    = other.namedSize;
    this.indexedSize  = other.indexedSize;

    this.isCollection = other.isCollection;
    this.isString     = other.isString;
    this.isDBString   = other.isDBString;

    this.valueType = other.valueType;
    switch ( this.valueType ) {
      case VALTYPE_NULL:
        break;
      case VALTYPE_BOOLEAN:
        this.valueLong = other.valueLong;
        break;
      case VALTYPE_CHARACTER:
        this.valueLong = other.valueLong;
        break;
      case VALTYPE_LONG:
        this.valueLong = other.valueLong;
        break;
      case VALTYPE_DOUBLE:
        this.valueDouble = other.valueDouble;
        break;
      case VALTYPE_DBSTRING:
      case VALTYPE_STRING:
        this.valueString = other.valueString;
        break;
      case VALTYPE_CALENDAR:
        this.valueInt1 = other.valueInt1;
        this.valueInt2 = other.valueInt2;
        this.valueLong = other.valueLong;
    }

    this.valueBytes = other.valueBytes;
    this.valueLongs = other.valueLongs;

    return this;
  }


  /**
   * Unpack the byte array into a Java string, two bytes per character
   * if isDBString, otherwise one.
   */
  protected void setValueString( byte[] bytes ) {
    // Null or empty input yields an empty string rather than null, so getValueString won't try to
    // unpack again.
    if ( bytes == null ) {
      valueString = new String();
      return;
    }
    int size = bytes.length;
    if ( size == 0 ) {
      valueString = new String();
      return;
    }

    if ( isDBString ) {
      // Bytes are read as big-endian pairs, and an odd trailing byte is dropped by the integer
      // division. For bytes 0x01 and 0xF0, lsb reads as -16 and becomes 240, so the code point is
      // (1 << 8) | 240 = 496.
      int count = size/2;
      int[] codePoints = new int[count];
      for ( int ii = 0 ; ii < count ; ii++ ) {
        // sign
        int msb = bytes[ii*2];
        // Java bytes are signed, so 256 is added to bring them into 0 to 255.
        if ( msb < 0 ) msb += 256;
        int lsb = bytes[ii*2+1];
        if ( lsb < 0 ) lsb += 256;

        codePoints[ii] = (msb << 8) | lsb;
      }
      valueString = new String( codePoints, 0, count );
    }
    else {
      // Single-byte mode maps each byte directly to a code point from 0 to 255; a byte of -23
      // becomes code point 233.
      int[] codePoints = new int[size];
      for ( int ii = 0 ; ii < size ; ii++ ) {
        // sign
        int b = bytes[ii];
        if ( b < 0 ) b += 256;
        codePoints[ii] = b;
      }
      valueString = new String( codePoints, 0, size );
    }
  }

  // unpacks valueBytes into the string on first use
  protected String getValueString() {
    // valueString is null until setup(String) sets it or it is unpacked here. After setValueString
    // it is never null, so unpacking runs at most once.
    if ( valueString == null ) setValueString( valueBytes );
    return valueString;
  }


 // "equals" should be the test for same object (same oop)
  public boolean equals( Object object ) {
    // super.equals is the identity test inherited from Object, so a report always equals itself.
    if ( super.equals( object ) ) return true;

    // still here, compare items
    if ( object instanceof GbjGciReport ) {
      GbjGciReport other = (GbjGciReport) object;

      // Once this report describes a real object, only the oops are compared, whatever the value
      // slots hold.
      if ( objType != OBJTYPE_UNKNOWN ) {
        return( oop == other.oop );
      }

      // equals (if not named equal) compares the values
      switch ( valueType ) {

        case VALTYPE_NULL:
        case VALTYPE_UNKNOWN:
          if ( valueType == other.valueType ) return true;
          return false;

        case VALTYPE_CHARACTER:
          return( valueLong == other.valueLong );

        case VALTYPE_BOOLEAN:
          return( valueLong == other.valueLong );

        case VALTYPE_LONG:
          return( valueLong == other.valueLong );

        case VALTYPE_DOUBLE:
          return( valueDouble == other.valueDouble );

        case VALTYPE_DBSTRING:
        case VALTYPE_STRING:
          // String reports compare valueString as it currently stands, with null matching only
          // null.
          return( valueString == null ? other.valueString == null : valueString.equals( other.valueString ) );

        case VALTYPE_CALENDAR:  // all three must match
          return (    ( valueLong == other.valueLong ) && // match longs
                      ( valueInt1 == other.valueInt1 ) && // match integer parts
                      ( valueInt2 == other.valueInt2 )
               );
        default:
      }
    }
    // Reached for objects of other classes and for value types without a case, such as BYTES and
    // OOPS.
    return false;
  }


  // hashCode to match equals with oop
  public int hashCode() {
    // Reports of unknown object type can't be hashed, so they must not be used as keys in
    // hash-based collections.
    if ( objType == OBJTYPE_UNKNOWN ) {
      throw new GbjGciException("hashCode on unknown GbjGciReport");
    }
    else {
      // Reduces the oop modulo 2147483647 into int range: oop 2147483648 hashes to 1, and a
      // negative oop gives a negative result. Equal oops always hash alike, which matches equals
      // for known objects.
      return (int)( oop % 2147483647L );
    }
  }

  public boolean isNil() {
    return ( valueType == VALTYPE_NULL );
  }

  public boolean isSpecial() {
    return( objType == OBJTYPE_SPECIAL );
  }

  protected boolean isString() {
    return this.isString;
  }


  public long getOop() {
    return oop;
  }

  protected int getNamedSize() {
    return( namedSize );
  }

  protected long getIndexedSize() {
    return( indexedSize );
  }

  /**
   * The int namedSize is widened to long before the addition.
   */
  protected long getTotalSize() {
    return( namedSize + indexedSize );
  }


  // get values
  public Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so the clone shares valueBytes and valueLongs with this
    // report.
    return super.clone();
  }


  protected boolean booleanValue() {
    // Text is accepted only in the three shown spellings each of true and false. Anything else,
    // such as "yes", throws ClassCastException without the castError log.
    if ( valueType == VALTYPE_STRING ) {
      getValueString();
      if ( valueString.equals("true") ) return true;
      if ( valueString.equals("True") ) return true;
      if ( valueString.equals("TRUE") ) return true;
      if ( valueString.equals("false") ) return false;
      if ( valueString.equals("False") ) return false;
      if ( valueString.equals("FALSE") ) return false;
      throw new ClassCastException();
    }
    if ( valueType != VALTYPE_BOOLEAN ) {
      castError( "booleanValue()" );
      throw new ClassCastException();
    }
    // Any stored value other than 1 reads as false.
    return ( this.valueLong == 1 );
  }


  protected char charValue() {
    if ( valueType == VALTYPE_STRING ) {
      getValueString();
      // A string converts only when it holds exactly one char.
      if ( valueString.length() == 1 ) {
        return this.valueString.charAt(0);
      }
      throw new ClassCastException();
    }
    if ( valueType != VALTYPE_CHARACTER ) {
      castError( "charValue()" );
      throw new ClassCastException();
    }
    return (char)(this.valueLong);
  }


  protected byte byteValue() {
    if ( valueType == VALTYPE_STRING ) {
      // Text goes through the wrapper's parsing constructor, so "12" gives 12, while non-numeric
      // or out-of-range text throws NumberFormatException rather than ClassCastException. The same
      // holds for the short, int, long, float and double accessors below.
      return new Byte( getValueString() );
    }
    // A stored long must fit the target range: 127 converts, while 200 falls through to castError
    // and ClassCastException. shortValue and intValue follow the same pattern with their own
    // bounds.
    if (    ( valueType == VALTYPE_LONG ) 
         && ( this.valueLong >= -128L )
         && ( this.valueLong <= 127L )
       ) {
      return (byte)(this.valueLong);
    }
    castError( "byteValue()" );
    throw new ClassCastException();
  }


  protected short shortValue() {
    if ( valueType == VALTYPE_STRING ) {
      return new Short( getValueString() );
    }
    if (    ( valueType == VALTYPE_LONG ) 
         && ( this.valueLong >= -32768L )
         && ( this.valueLong <= 32767L )
       ) {
      return (short)(this.valueLong);
    }
    castError( "shortValue()" );
    throw new ClassCastException();
  }


  protected int intValue() {
    if ( valueType == VALTYPE_STRING ) {
      return new Integer( getValueString() );
    }
    if (    ( valueType == VALTYPE_LONG ) 
         && ( this.valueLong >= -2147483648L )
         && ( this.valueLong <= 2147483647L )
       ) {
      return (int)(this.valueLong);
    }
    castError( "intValue()" );
    throw new ClassCastException();
  }


  protected long longValue() {
    if ( valueType == VALTYPE_STRING ) {
      return new Long( getValueString() );
    }
    if ( valueType != VALTYPE_LONG ) {
      castError( "longValue()" );
      throw new ClassCastException();
    }
    return this.valueLong;
  }


  protected float floatValue() {
    if ( valueType == VALTYPE_STRING ) {
      return new Float( getValueString() );
    }
    if ( valueType != VALTYPE_DOUBLE ) {
      castError( "floatValue()" );
      throw new ClassCastException();
    }
    return (float)(this.valueDouble);
  }


  protected double doubleValue() {
    if ( valueType == VALTYPE_STRING ) {
      return new Double( getValueString() );
    }
    // Unlike floatValue, this also widens integer values, so a report built from 5 returns 5.0.
    if ( valueType == VALTYPE_LONG  ) {
      return (double)(this.valueLong);
    }
    if ( valueType != VALTYPE_DOUBLE ) {
      castError( "doubleValue()" );
      throw new ClassCastException();
    }
    return this.valueDouble;
  }


  /**
   * Returns bytes, if any, stored in instance
   */
  protected byte[] bytesValue() {
    if ( valueType != VALTYPE_BYTES ) {
      castError( "bytesValue()" );
      throw new ClassCastException();
    }
    return this.valueBytes;
  }


  /**
   * Returns string, if any, stored in instance
   */
  protected String stringValue() {
    // Both string tags are accepted here, unlike the numeric accessors, and a mismatch throws
    // without logging.
    if ( (valueType != VALTYPE_STRING) && (valueType != VALTYPE_DBSTRING) ) throw new ClassCastException();
    return getValueString();
  }

  // accepts either a date/time string or the year, day-of-year and
  // milliseconds-of-day form
  protected Calendar calendarValue() {
    if ( valueType == VALTYPE_STRING ) {
      // Text is parsed with the default-locale date-time format in the JVM default zone; the
      // resulting instant is then placed in a GMT calendar. Unparsable text becomes
      // ClassCastException.
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      try {
        Date date = DateFormat.getDateTimeInstance().parse( getValueString() );
        cal.setTime( date );
        return cal;
      }
      catch ( ParseException e ) {
        throw new ClassCastException();
      }
    }

    if ( valueType != VALTYPE_CALENDAR ) {
      castError( "calendarValue()" );
      throw new ClassCastException();
    }

    int     yyyy = valueInt1;
    int     ddd  = valueInt2;
    long milliseconds = valueLong;

    log.finest("CALENDAR VALUE RAW: "+valueInt1+" "+valueInt2+" "+valueLong);

    // Reverses the breakdown made by setup(Calendar). 49530250 ms gives 13 hours, leaving 2730250;
    // then 45 minutes, leaving 30250; then 30 seconds and 250 ms.
    int     hh = (int)(milliseconds / 3600000); milliseconds = milliseconds - (3600000L * hh);
    int     mi = (int)(milliseconds / 60000);   milliseconds = milliseconds - (60000L * mi);
    int     ss = (int)(milliseconds / 1000);    milliseconds = milliseconds - (1000L * ss);

    log.finest("CALENDAR VALUE CALC: "+hh+" "+mi+" "+ss+" "+milliseconds);

    // The new calendar starts at the current time, but every field from year down to millisecond
    // is overwritten. DAY_OF_YEAR is the last date field set, so Calendar resolves the date from
    // year and day of year.
    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.set(Calendar.YEAR, yyyy );
    cal.set(Calendar.DAY_OF_YEAR, ddd );
    cal.set(Calendar.HOUR_OF_DAY, hh );
    cal.set(Calendar.MINUTE, mi );
    cal.set(Calendar.SECOND, ss );
    cal.set(Calendar.MILLISECOND, (int)milliseconds );

    return cal;
  }


  /**
   * Convenience method to turn a Gemstone date into a Java Date
   */
  protected Date dateValue() {
    if ( valueType == VALTYPE_STRING ) {
      try {
        return DateFormat.getDateTimeInstance().parse( getValueString() );
      }
      catch ( ParseException e ) {
        throw new ClassCastException();
      }
    }

    if ( valueType != VALTYPE_CALENDAR ) {
      castError( "dateValue()" );
      throw new ClassCastException();
    } 

    // Goes through calendarValue, so the instant comes from the stored GMT year, day and
    // milliseconds.
    return calendarValue().getTime();
  }

  /**
   * Only logs at the finest level; callers throw ClassCastException themselves afterwards.
   */
  private void castError( String routineName ) {
    log.finest("Cast error in "+routineName);
    log.finest(this.toString());
  }



  // debug
  private void printValueString( StringBuffer buff, int width ) {
    // Forces unpacking so that packed strings print their text.
    getValueString(); // update if necessary
    if ( this.valueString == null ) buff.append("[null]");
    else if ( this.valueString.length() < width ) buff.append( this.valueString );
    else {
      buff.append( this.valueString.substring(0,width) );
      buff.append( "..." );
    }
  }


  private String printValueString( int width ) {
    StringBuffer buff = new StringBuffer();
    printValueString( buff, width );
    return buff.toString();
  }


  private void printValueString( PrintStream ostream, int width ) {
    ostream.print( printValueString(width) );
  }


  /**
   * Prints every descriptive field, then the value in a form chosen by valueType. Types without a
   * case, such as DBSTRING and UNKNOWN, print nothing after the value label.
   */
  public void debugPrint( PrintStream ostream ) {
    ostream.println( this.getClass().getSimpleName() + ":" );
    ostream.println( "  oop:     " + this.oop );
    ostream.println( "  objtype: " + this.objType );
    ostream.println( "  valtype: " + this.valueType );
    ostream.println( "  class:   " + this.classOop );
    ostream.println( "  clshst:  " + this.classHistoryOop );
    ostream.println( "  isClc:   " + this.isCollection );
    ostream.println( "  isStr:   " + this.isString );
    ostream.println( "  isDBStr: " + this.isDBString );
    ostream.println( "  nsize:   " + this.namedSize );
    ostream.println( "  xsize:   " + this.indexedSize );

    ostream.print( "  value:   " );
    switch ( this.valueType ) {

      case VALTYPE_NULL:
        ostream.println( "NULL" );
        break;

      case VALTYPE_BOOLEAN:
        ostream.println( this.valueLong );
        break;

      case VALTYPE_CHARACTER:
        ostream.println( (char)(this.valueLong) );
        break;

      case VALTYPE_LONG:
        ostream.println( this.valueLong );
        break;

      case VALTYPE_DOUBLE:
        ostream.println( this.valueDouble );
        break;

      case VALTYPE_STRING:
        printValueString( ostream, 60 );
        // Falls through on purpose so string reports also show their raw bytes, when they have any
        // (a string set up from Java has none).
        if ( valueBytes == null ) { ostream.println( "" ); break; }
        ostream.print( "\n           " );
        // no break

      case VALTYPE_BYTES:
        {
          ostream.print( "bytes: " );
          // At most 15 bytes are shown, followed by "..." when there are more.
          long max = Math.min( valueBytes.length, 15 );
          for ( int ii=0; ii<max; ii++ ) {
            ostream.print( " "+valueBytes[ii] );
          }
          if ( valueBytes.length > 15 ) ostream.print( "..." );
          ostream.println( "" );
        }
        break;

      case VALTYPE_OOPS:
        {
          ostream.print( "oops: " );
          // Up to 10 oops are shown, with "..." marking more.
          long max = Math.min( valueLongs.length, 10 );
          for ( int ii=0; ii<max; ii++ ) {
            ostream.print( " "+valueLongs[ii] );
          }
          if ( valueLongs.length > 10 ) ostream.print( "..." );
          ostream.println( "" );
        }
        break;

      case VALTYPE_CALENDAR:
        // Shows the stored GMT values as a Date, which Date.toString renders in the JVM default
        // zone.
        ostream.println( this.dateValue() );
    }

  }


  /**
   * Empty hook that subclasses can override to append extra text before the closing parenthesis.
   */
  protected void toStringAdditions( StringBuffer buff ) {
  }


  public String toString() {
    // Produces ClassName(oop:N/value); for an int 42 built directly this is
    // "GbjGciReport(oop:0/42)". Strings are cut at 8 characters, and types without a case, such as
    // DBSTRING, BYTES and OOPS, add nothing after the slash.
    StringBuffer buff = new StringBuffer();
    buff.append( this.getClass().getSimpleName() );
    buff.append( "(" );
    buff.append( "oop:" );
    buff.append( this.getOop() );
    buff.append( "/" );

    switch ( this.valueType ) {

      case VALTYPE_NULL:
        buff.append( "NIL" );
        break;

      case VALTYPE_BOOLEAN:
        buff.append( this.valueLong );
        break;

      case VALTYPE_CHARACTER:
        buff.append( (char)(this.valueLong) );
        break;

      case VALTYPE_LONG:
        buff.append( this.valueLong );
        break;

      case VALTYPE_DOUBLE:
        buff.append( this.valueDouble );
        break;

      case VALTYPE_STRING:
        buff.append( "\"" );
        printValueString( buff, 8 );
        buff.append( "\"" );
        break;

      case VALTYPE_CALENDAR:
        buff.append( "date:"+this.dateValue().toString() );
        break;
    }

    this.toStringAdditions( buff );
    buff.append( ")" );
    return buff.toString();
  }


  /**
   * Returns the byte tag widened to int, so it compares directly with the OBJTYPE_ constants.
   */
  public int getObjType() {
    return objType;
  }
  public int getValType() {
    return valueType;
  }

  // statics for type descriptors
  protected static final int OBJTYPE_UNKNOWN   = -1;
  /**
   * Tags the kind of object described; this class tests only OBJTYPE_UNKNOWN and OBJTYPE_SPECIAL.
   */
  protected static final int OBJTYPE_OOP       = 0;
  protected static final int OBJTYPE_BYTE      = 1;
  protected static final int OBJTYPE_NSC       = 2;
  protected static final int OBJTYPE_SPECIAL   = 3;

  protected static final int VALTYPE_UNKNOWN   = -1;
  /**
   * Codes for valueType; each one selects which value slots hold data, as traced in setup and
   * copy.
   */
  protected static final int VALTYPE_NULL      = 0;
  protected static final int VALTYPE_BOOLEAN   = 1; // value is in long
  protected static final int VALTYPE_CHARACTER = 2; // value is in long
  protected static final int VALTYPE_LONG      = 3;
  protected static final int VALTYPE_DOUBLE    = 4;
  /**
   * No setup overload sets VALTYPE_BYTES or VALTYPE_OOPS; they describe contents held in
   * valueBytes and valueLongs.
   */
  protected static final int VALTYPE_BYTES    = 5;
  protected static final int VALTYPE_OOPS      = 6;
  protected static final int VALTYPE_STRING    = 7;
  protected static final int VALTYPE_DBSTRING  = 8;
  protected static final int VALTYPE_CALENDAR  = 9;

}
