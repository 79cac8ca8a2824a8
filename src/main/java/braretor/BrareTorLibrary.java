/*
 * Binds the native BrareTor library through JNA and adds int constants for attribute identifiers,
 * an interface type and device classes. The interface declares no native functions, so callers get
 * only these constants and the two loaded library handles.
 */
package braretor;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public interface BrareTorLibrary extends Library {

    public static final String JNA_LIBRARY_NAME = "BrareTor";
    /**
     * Both fields resolve the native library while the interface is initialized, so a missing
     * BrareTor library makes that initialization fail.
     */
    public static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(BrareTorLibrary.JNA_LIBRARY_NAME);
    /**
     * Native.loadLibrary builds a proxy that implements this interface; with no methods declared,
     * it carries only the Library contract.
     */
    public static final BrareTorLibrary INSTANCE = Native.loadLibrary(BrareTorLibrary.JNA_LIBRARY_NAME, BrareTorLibrary.class);

    public static final int  VI_ATTR_IS_VISASTUB = (1073692713 );
    public static final int  VI_ATTR_SERIAL_NUM = (1073692715 );
    /**
     * The four device class codes take the distinct values 0 through 3.
     */
    public static final int  VI_DEVICE_CLASS_REGISTER_BASED = (3 );
    public static final int  VI_ATTR_DEVICE_CLASS = (1073692712 );
    public static final int  VI_ATTR_VXI_EXPANSION_DIAG = (1073676503 );
    public static final int  VI_DEVICE_CLASS_MEMORY = (0 );
    public static final int  VI_INTF_TEKLINK = (8 );
    public static final int  VI_ATTR_VXI_EXPANSION_RESET = (1073676502 );
    public static final int  VI_DEVICE_CLASS_MESSAGE_BASED = (2 );
    public static final int  VI_ATTR_VISASTUB_FILE = (1073692714 );
    public static final int  VI_DEVICE_CLASS_EXTENDED = (1 );
}
