/*
 * Binds the native visatype library through JNA and supplies shared int constants for status,
 * boolean and null values.
 */
package visatype;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public interface VisatypeLibrary extends Library {

    public static final String JNA_LIBRARY_NAME = "visatype";
    public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(VisatypeLibrary.JNA_LIBRARY_NAME);
    public static final VisatypeLibrary INSTANCE = Native.loadLibrary(VisatypeLibrary.JNA_LIBRARY_NAME, VisatypeLibrary.class);

    /**
     * 0x80000000 sets only the sign bit, so as an int this equals Integer.MIN_VALUE and is
     * negative.
     */
    public static final int _VI_ERROR            = (0x80000000);
    public static final int  VI_TRUE             = (1);
    public static final int  VI_NULL             = (0);
    public static final int  VI_FALSE            = (0);
    /**
     * VI_SUCCESS, VI_FALSE and VI_NULL all hold 0, so their values cannot tell them apart.
     */
    public static final int  VI_SUCCESS          = (0);
    
}
