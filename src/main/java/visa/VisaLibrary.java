/*
 * Maps the VISA instrument I/O C API into Java through JNA: int constants for attribute ids,
 * status codes, event types and modes, seven PointerType wrappers, two callback interfaces, and
 * native method declarations served by the INSTANCE proxy. A caller gets a resource-manager
 * session from viOpenDefaultRM and passes it to viFindRsrc, viParseRsrc or viOpen. The handle
 * returned through vi then serves I/O, events, locks and register access until viClose. Outputs
 * come back through reference or buffer arguments that the caller allocates before the call and
 * reads after it.
 */
package visa;

import com.sun.jna.Callback;
import com.sun.jna.Function;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.NativeLong;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;
import com.sun.jna.PointerType;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.ptr.ShortByReference;
import com.sun.jna.win32.StdCallLibrary;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Collections;

/**
 * Binding to the native VISA library named "visa". INSTANCE uses the stdcall convention on
 * Windows and the C convention elsewhere, and each method maps to the native function of the same name.
 * Where a Pointer overload is deprecated, use the ByteBuffer/ShortBuffer form beside it.
 */
public interface VisaLibrary extends StdCallLibrary {
    /**
     * JNA turns this base name into the platform's file name, such as visa.dll on Windows or
     * libvisa.so on Linux, when the two fields below are initialized.
     */
    String JNA_LIBRARY_NAME = "visa";
    /**
     * Loaded by name with no options, apart from INSTANCE, so exported symbols can be reached
     * directly, for example through getFunction(name), without the interface methods. Fields
     * initialize in source order, so a missing library fails here first, during interface
     * initialization. Later use of either field then throws NoClassDefFoundError.
     */
    NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(VisaLibrary.JNA_LIBRARY_NAME);

    /**
     * The options map sets the calling convention explicitly: STDCALL_CONVENTION only when
     * Platform.isWindows() is true, C_CONVENTION everywhere else. JNA returns one proxy that
     * dispatches each interface method to the native function it resolves, and callers share this
     * proxy.
     */
    VisaLibrary INSTANCE = Native.loadLibrary(VisaLibrary.JNA_LIBRARY_NAME, VisaLibrary.class,
            Collections.singletonMap(OPTION_CALLING_CONVENTION, Platform.isWindows() ? STDCALL_CONVENTION : Function.C_CONVENTION));

    /**
     * These int and long fields are compile-time constants, so reading one is inlined by javac and
     * neither initializes the interface nor loads the library; only JNA_NATIVE_LIB and INSTANCE do
     * that.
     */
    int VI_ATTR_PXI_MEM_TYPE_BAR4 = 0x3FFF0215;
    int VI_ATTR_PXI_MEM_TYPE_BAR5 = 0x3FFF0216;
    /**
     * As Java ints, the VI_ERROR_ values here are negative because their top bit is set, while the
     * VI_SUCCESS_ and VI_WARN_ values are positive. For example, VI_ERROR_TMO, 0xBFFF0015, reads
     * as -1073807339.
     */
    int VI_ERROR_TRIG_NMAPPED = 0xBFFF006E;
    int VI_ATTR_PXI_MEM_TYPE_BAR2 = 0x3FFF0213;
    int VI_ATTR_PXI_MEM_TYPE_BAR3 = 0x3FFF0214;
    int VI_TRIG_PANEL_OUT = 28;
    /**
     * The PXI BAR attribute ids step by one per BAR n: MEM_TYPE_BARn is 0x3FFF0211+n,
     * MEM_BASE_BARn_32 is 0x3FFF0221+n, MEM_BASE_BARn_64 is 0x3FFF0228+n, MEM_SIZE_BARn_32 is
     * 0x3FFF0231+n and MEM_SIZE_BARn_64 is 0x3FFF0238+n. So the 64-bit size of BAR3 is
     * 0x3FFF0238+3 = 0x3FFF023B. The unsuffixed BASE and SIZE names equal their _32 forms.
     */
    int VI_ATTR_PXI_MEM_TYPE_BAR0 = 0x3FFF0211;
    int VI_ATTR_PXI_MEM_TYPE_BAR1 = 0x3FFF0212;
    int VI_ATTR_MEM_SIZE_32 = 0x3FFF00DD;
    int VI_INTF_VXI = 2;
    int VI_ATTR_PXI_MAX_LWIDTH = 0x3FFF0242;
    int VI_ATTR_MODEL_CODE = 0x3FFF00DF;
    int VI_SUCCESS_SYNC = 0x3FFF009B;
    int VI_GPIB_ATN_ASSERT = 1;
    int VI_ASRL_FLOW_DTR_DSR = 4;
    int VI_ERROR_NIMPL_OPER = 0xBFFF0081;
    int VI_ERROR_INV_WIDTH = 0xBFFF0052;
    int VI_ATTR_TCPIP_ADDR = 0xBFFF0195;
    int VI_ATTR_RECV_TCPIP_ADDR = 0xBFFF4198;
    int VI_D64_SST160 = 9;
    int VI_ATTR_RSRC_NAME = 0xBFFF0002;
    int VI_ATTR_RD_BUF_OPER_MODE = 0x3FFF002A;
    int VI_ERROR_NENABLED = 0xBFFF002F;
    /**
     * Each combined VXI mode is a command constant ORed with a response constant: VI_VXI_CMD16 |
     * VI_VXI_RESP16 = 0x0200 | 2 = 0x0202, and VI_VXI_CMD32 | VI_VXI_RESP16 = 0x0402. Each value
     * fits the short mode of viVxiCommandQuery.
     */
    int VI_VXI_CMD16_RESP16 = 0x0202;
    int VI_ATTR_PXI_MEM_BASE_BAR2_64 = 0x3FFF022A;
    int VI_ERROR_NCIC = 0xBFFF0060;
    int VI_ATTR_PXI_MEM_BASE_BAR3_32 = 0x3FFF0224;
    int VI_EVENT_TRIG = 0xBFFF200A;
    int VI_ERROR_INV_PROT = 0xBFFF0079;
    int VI_ATTR_USB_MAX_INTR_SIZE = 0x3FFF01af;
    int VI_EVENT_VXI_VME_SYSFAIL = 0x3FFF201D;
    int VI_ATTR_MANF_NAME = 0xBFFF0072;
    int VI_ERROR_ASRL_PARITY = 0xBFFF006A;
    /**
     * Declared as int 0xFFFF (65535), but secAddr of viGpibPassControl is a short. The cast
     * (short) VI_NO_SEC_ADDR gives -1, which keeps the same 16 bits for the native side.
     * VI_OPAQUE_SPACE and VI_ALL_MECH need the same cast.
     */
    int VI_NO_SEC_ADDR = 0xFFFF;
    int VI_ATTR_SUPPRESS_END_EN = 0x3FFF0036;
    int VI_ERROR_ASRL_OVERRUN = 0xBFFF006C;
    int VI_ATTR_PXI_DSTAR_BUS = 0x3FFF0244;
    int VI_ATTR_TCPIP_NODELAY = 0x3FFF019A;
    int VI_ATTR_PXI_MEM_BASE_BAR2_32 = 0x3FFF0223;
    int VI_ATTR_PXI_MEM_BASE_BAR1_64 = 0x3FFF0229;
    int VI_SUSPEND_HNDLR = 4;
    /**
     * Width codes equal the byte count of one element: 8 bits is 1, 16 bits is 2, 32 bits is 4 and
     * 64 bits is 8. They go into the srcWidth and destWidth shorts of viMove and viMoveAsync.
     */
    int VI_WIDTH_16 = 2;
    int VI_ATTR_DEV_STATUS_BYTE = 0x3FFF0189;
    int VI_NO_LOCK = 0;
    int VI_ERROR_INP_PROT_VIOL = 0xBFFF0037;
    int VI_ERROR_INV_ACC_MODE = 0xBFFF0013;
    int VI_PXI_ADDR_IO = 2;
    int VI_ASSERT_USE_ASSIGNED = 0;
    int VI_ATTR_RSRC_CLASS = 0xBFFF0001;
    int VI_TRIG_PROT_ON = 1;
    int VI_GPIB_REN_DEASSERT_GTL = 2;
    int VI_GPIB_HS488_DISABLED = 0;
    int VI_ASRL_PAR_MARK = 3;
    int VI_ERROR_TMO = 0xBFFF0015;
    int VI_ATTR_MEM_SIZE_64 = 0x3FFF00D1;
    int VI_ERROR_WINDOW_MAPPED = 0xBFFF0080;
    int VI_ATTR_SRC_INCREMENT = 0x3FFF0040;
    int VI_INTF_USB = 7;
    int VI_PXI_BAR4_SPACE = 15;
    int VI_NMAPPED = 1;
    int VI_STATE_UNKNOWN = -1;
    int VI_ERROR_BERR = 0xBFFF0038;
    int VI_ATTR_TCPIP_KEEPALIVE = 0x3FFF019B;
    int VI_VXI_CLASS_EXTENDED = 1;
    /**
     * VI_IO_ and VI_ASRL_ buffer masks share values: 0x10 and 0x20 select input and output, and
     * 0x40 and 0x80 are the discard forms. These bits do not overlap VI_READ_BUF through
     * VI_WRITE_BUF_DISCARD (0x1 to 0x8). So, for example, VI_READ_BUF_DISCARD |
     * VI_IO_IN_BUF_DISCARD is 0x44 and loses neither bit.
     */
    int VI_IO_IN_BUF = 0x10;
    int VI_WARN_EXT_FUNC_NIMPL = 0x3FFF00A9;
    int VI_ATTR_PXI_TRIG_BUS = 0x3FFF020A;
    int VI_ATTR_WIN_BYTE_ORDER = 0x3FFF0047;
    int VI_ATTR_MEM_BASE_32 = 0x3FFF00AD;
    int VI_ERROR_LINE_IN_USE = 0xBFFF0042;
    int VI_PXI_BAR1_SPACE = 12;
    int VI_WIDTH_32 = 4;
    int VI_ATTR_PXI_MEM_BASE_BAR4_32 = 0x3FFF0225;
    int VI_ATTR_PXI_MEM_BASE_BAR3_64 = 0x3FFF022B;
    int VI_ATTR_RSRC_MANF_NAME = 0xBFFF0174;
    int VI_ERROR_NSYS_CNTLR = 0xBFFF0061;
    int VI_ATTR_PXI_STAR_TRIG_LINE = 0x3FFF020C;
    int VI_ATTR_RSRC_SPEC_VERSION = 0x3FFF0170;
    int VI_PROT_FDC = 2;
    int VI_UNKNOWN_LEVEL = -1;
    int VI_ERROR_WINDOW_NMAPPED = 0xBFFF0057;
    int VI_ERROR_HNDLR_NINSTALLED = 0xBFFF0028;
    int VI_ERROR_CLOSING_FAILED = 0xBFFF0016;
    int VI_ATTR_DEST_ACCESS_PRIV = 0x3FFF0039;
    int VI_ERROR_INV_MASK = 0xBFFF003D;
    int VI_ATTR_PXI_MEM_SIZE_BAR0_64 = 0x3FFF0238;
    int VI_PXI_ADDR_MEM = 1;
    int VI_ATTR_PXI_MEM_SIZE_BAR1_32 = 0x3FFF0232;
    int VI_ATTR_IMMEDIATE_SERV = 0x3FFF0100;
    int VI_ERROR_FILE_IO = 0xBFFF00A2;
    int VI_ERROR_INV_JOB_ID = 0xBFFF001C;
    int VI_ATTR_ASRL_XON_CHAR = 0x3FFF00C1;
    int VI_TRIG_STAR_VXI0 = 29;
    /**
     * Same id as VI_ATTR_MEM_SIZE_32; the unsuffixed VI_ATTR_MEM_BASE, VI_ATTR_WIN_SIZE,
     * VI_ATTR_WIN_BASE_ADDR, VI_ATTR_USER_DATA and VI_ATTR_RET_COUNT also equal their _32 forms.
     * Each _64 form has its own id, for example VI_ATTR_MEM_SIZE_64 is 0x3FFF00D1.
     */
    int VI_ATTR_MEM_SIZE = 0x3FFF00DD;
    int VI_ATTR_MAINFRAME_LA = 0x3FFF0070;
    int VI_TMO_IMMEDIATE = 0x00000000;
    int VI_TRIG_STAR_VXI1 = 30;
    int VI_IO_OUT_BUF_DISCARD = 0x80;
    int VI_TRIG_STAR_VXI2 = 31;
    int VI_EVENT_TCPIP_CONNECT = 0x3FFF2036;
    int VI_ATTR_PXI_DEST_TRIG_BUS = 0x3FFF020E;
    int VI_ATTR_PXI_MEM_SIZE_BAR0_32 = 0x3FFF0231;
    int VI_ASRL_PAR_NONE = 0;
    int VI_ERROR_NPERMISSION = 0xBFFF00A8;
    int VI_GPIB_TALKER = 1;
    int VI_ATTR_PXI_SLOT_LBUS_RIGHT = 0x3FFF0209;
    int VI_ASRL_END_BREAK = 3;
    int VI_INTF_ASRL = 4;
    int VI_PROT_HS488 = 3;
    int VI_TRIG_ECL3 = 11;
    int VI_TRIG_ECL4 = 12;
    int VI_TRIG_PROT_OFF = 2;
    int VI_ASRL_END_LAST_BIT = 1;
    int VI_ATTR_PXI_RECV_INTR_DATA = 0x3FFF4241;
    int VI_TRIG_ECL5 = 13;
    int VI_TRIG_ECL0 = 8;
    int VI_TRIG_ECL1 = 9;
    int VI_ERROR_RAW_RD_PROT_VIOL = 0xBFFF0035;
    int VI_TRIG_ECL2 = 10;
    int VI_GPIB_REN_ASSERT_ADDRESS = 3;
    int VI_ASRL_FLOW_RTS_CTS = 2;
    int VI_ATTR_VXI_DEV_CLASS = 0x3FFF006C;
    int VI_ATTR_ASRL_BAUD = 0x3FFF0021;
    int VI_ERROR_INV_OFFSET = 0xBFFF0051;
    int VI_SPEC_VERSION = 0x00500100;
    int VI_ERROR_ATTR_READONLY = 0xBFFF001F;
    int VI_ATTR_GPIB_UNADDR_EN = 0x3FFF0184;
    int VI_BIG_ENDIAN = 0;
    int VI_ERROR_RSRC_LOCKED = 0xBFFF000F;
    int VI_ATTR_WIN_BASE_ADDR_32 = 0x3FFF0098;
    int VI_HNDLR = 2;
    int VI_GPIB_REN_ASSERT_ADDRESS_LLO = 5;
    int VI_GPIB_ATN_DEASSERT_HANDSHAKE = 2;
    int VI_ERROR_NSUP_ALIGN_OFFSET = 0xBFFF0070;
    int VI_PXI_STAR_TRIG_CONTROLLER = 1413;
    int VI_ATTR_PXI_MEM_BASE_BAR0_32 = 0x3FFF0221;
    int VI_GPIB_HS488_NIMPL = -1;
    int VI_ATTR_PXI_RECV_INTR_SEQ = 0x3FFF4240;
    int VI_ERROR_INV_SETUP = 0xBFFF003A;
    int VI_ERROR_INV_OBJECT = 0xBFFF000E;
    int VI_TRIG_STAR_SLOT2 = 15;
    int VI_TRIG_STAR_SLOT3 = 16;
    int VI_TRIG_STAR_SLOT1 = 14;
    int VI_WIDTH_8 = 1;
    int VI_ATTR_INTF_INST_NAME = 0xBFFF00E9;
    int VI_UNKNOWN_SLOT = -1;
    int VI_ATTR_PXI_MEM_SIZE_BAR4 = 0x3FFF0235;
    int VI_ATTR_PXI_MEM_SIZE_BAR3 = 0x3FFF0234;
    int VI_IO_IN_BUF_DISCARD = 0x40;
    int VI_ATTR_PXI_MEM_SIZE_BAR5 = 0x3FFF0236;
    int VI_ERROR_INV_DEGREE = 0xBFFF001B;
    int VI_ATTR_PXI_MEM_SIZE_BAR0 = 0x3FFF0231;
    int VI_ATTR_PXI_MEM_SIZE_BAR2 = 0x3FFF0233;
    int VI_ATTR_PXI_MEM_SIZE_BAR1 = 0x3FFF0232;
    int VI_TRIG_STAR_SLOT11 = 24;
    int VI_HS488 = 3;
    int VI_ATTR_ASRL_AVAIL_NUM = 0x3FFF00AC;
    int VI_TRIG_STAR_SLOT12 = 25;
    int VI_ERROR_INV_FMT = 0xBFFF003F;
    int VI_ATTR_GPIB_RECV_CIC_STATE = 0x3FFF4193;
    int VI_PXI_BAR2_SPACE = 13;
    int VI_TRIG_STAR_SLOT10 = 23;
    int VI_PXI_BAR3_SPACE = 14;
    int VI_ATTR_PXI_BUS_NUM = 0x3FFF0205;
    int VI_ATTR_MANF_ID = 0x3FFF00D9;
    int VI_FDC = 2;
    int VI_TRIG_TTL7 = 7;
    int VI_TRIG_TTL6 = 6;
    int VI_TRIG_TTL5 = 5;
    int VI_ATTR_ASRL_RTS_STATE = 0x3FFF00C0;
    int VI_SUCCESS_NESTED_EXCLUSIVE = 0x3FFF009A;
    int VI_ATTR_ASRL_REPLACE_CHAR = 0x3FFF00BE;
    int VI_PXI_ADDR_CFG = 3;
    int VI_TRIG_STAR_SLOT8 = 21;
    int VI_ATTR_FDC_USE_PAIR = 0x3FFF0013;
    int VI_TRIG_STAR_SLOT9 = 22;
    int VI_TRIG_STAR_SLOT6 = 19;
    int VI_TRIG_STAR_SLOT7 = 20;
    int VI_TRIG_STAR_SLOT4 = 17;
    int VI_TRIG_STAR_SLOT5 = 18;
    int VI_SUCCESS_MAX_CNT = 0x3FFF0006;
    int VI_ERROR_INV_CONTEXT = 0xBFFF002A;
    int VI_ATTR_TMO_VALUE = 0x3FFF001A;
    int VI_WARN_QUEUE_OVERFLOW = 0x3FFF000C;
    int VI_ATTR_MEM_BASE_64 = 0x3FFF00D0;
    int VI_VXI_CLASS_MEMORY = 0;
    int VI_GPIB_UNADDRESSED = 0;
    int VI_ATTR_RM_SESSION = 0x3FFF00C4;
    int VI_TRIG_PROT_SYNC = 5;
    int VI_ATTR_ASRL_RI_STATE = 0x3FFF00BF;
    int VI_TRIG_TTL0 = 0;
    int VI_ATTR_VXI_TRIG_SUPPORT = 0x3FFF0194;
    int VI_ATTR_RSRC_IMPL_VERSION = 0x3FFF0003;
    int VI_TRIG_TTL4 = 4;
    int VI_TRIG_TTL3 = 3;
    int VI_VXI_CLASS_MESSAGE = 2;
    int VI_ATTR_MODEL_NAME = 0xBFFF0077;
    int VI_ATTR_FILE_APPEND_EN = 0x3FFF0192;
    int VI_TRIG_TTL2 = 2;
    int VI_TRIG_TTL1 = 1;
    int VI_ATTR_GPIB_REN_STATE = 0x3FFF0181;
    int VI_TRIG_UNKNOWN = -1;
    int VI_ERROR_ABORT = 0xBFFF0030;
    int VI_ERROR_ALLOC = 0xBFFF003C;
    int VI_ATTR_CMDR_LA = 0x3FFF006B;
    int VI_ATTR_TCPIP_PORT = 0x3FFF0197;
    int VI_TRIG_STAR_INSTR = 26;
    int VI_ATTR_WR_BUF_SIZE = 0x3FFF002E;
    int VI_ATTR_GPIB_SYS_CNTRL_STATE = 0x3FFF0068;
    int VI_ATTR_TCPIP_HISLIP_VERSION = 0x3FFF0301;
    int VI_FLUSH_DISABLE = 3;
    int VI_ATTR_SRC_ACCESS_PRIV = 0x3FFF003C;
    int VI_ERROR_INV_SIZE = 0xBFFF007B;
    int VI_ASRL_IN_BUF = 0x10;
    int VI_ATTR_FDC_MODE = 0x3FFF000F;
    int VI_GPIB_ATN_DEASSERT = 0;
    int VI_ERROR_INV_LINE = 0xBFFF00A0;
    int VI_ATTR_TCPIP_HISLIP_MAX_MESSAGE_KB = 0x3FFF0302;
    int VI_ERROR_SESN_NLOCKED = 0xBFFF009C;
    /**
     * -2 lies outside the 0 to 31 hardware trigger range and differs from VI_TRIG_SW (-1), so it
     * cannot be mistaken for a single line id in viUnmapTrigger's destTrig.
     */
    int VI_TRIG_ALL = -2;
    int VI_ATTR_GPIB_READDR_EN = 0x3FFF001B;
    int VI_TRIG_PROT_RESERVE = 6;
    int VI_ERROR_INV_MECH = 0xBFFF0027;
    int VI_OPAQUE_SPACE = 0xFFFF;
    int VI_GPIB_ATN_ASSERT_IMMEDIATE = 3;
    int VI_ATTR_INTF_NUM = 0x3FFF0176;
    int VI_ATTR_GPIB_ADDR_STATE = 0x3FFF005C;
    int VI_ERROR_INTF_NUM_NCONFIG = 0xBFFF00A5;
    int VI_ERROR_ASRL_FRAMING = 0xBFFF006B;
    int VI_ERROR_NSUP_MECH = 0xBFFF00A4;
    int VI_ERROR_RSRC_BUSY = 0xBFFF0072;
    int VI_EVENT_GPIB_LISTEN = 0x3FFF2014;
    int VI_ERROR_NSUP_LINE = 0xBFFF00A3;
    /**
     * A direct buffer from ByteBuffer.allocateDirect(VI_FIND_BUFLEN) meets the capacity that the
     * desc and status-text buffer comments below require.
     */
    int VI_FIND_BUFLEN = 256;
    int VI_EVENT_PXI_INTR = 0x3FFF2022;
    int VI_DEREF_ADDR = 3;
    int VI_ATTR_TCPIP_HISLIP_OVERLAP_EN = 0x3FFF0300;
    int VI_ASRL_STOP_ONE5 = 15;
    /**
     * lockType values for viLock and viOpen's accessMode: VI_NO_LOCK 0, VI_EXCLUSIVE_LOCK 1,
     * VI_SHARED_LOCK 2.
     */
    int VI_SHARED_LOCK = 2;
    int VI_READ_BUF_DISCARD = 0x0004;
    int VI_EVENT_VXI_SIGP = 0x3FFF2020;
    int VI_INTF_TCPIP = 6;
    int VI_ATTR_ASRL_DCD_STATE = 0x3FFF00AF;
    int VI_GPIB_REN_ASSERT_LLO = 4;
    int VI_ATTR_GPIB_SECONDARY_ADDR = 0x3FFF0173;
    int VI_ASRL_END_NONE = 0;
    int VI_ERROR_INV_RSRC_NAME = 0xBFFF0012;
    int VI_ATTR_RSRC_LOCK_STATE = 0x3FFF0004;
    int VI_ATTR_ASRL_FLOW_CNTRL = 0x3FFF0025;
    int VI_ATTR_GPIB_ATN_STATE = 0x3FFF0057;
    int VI_EVENT_VXI_VME_INTR = 0xBFFF2021;
    int VI_ATTR_PXI_MEM_BASE_BAR0_64 = 0x3FFF0228;
    int VI_ATTR_PXI_MEM_BASE_BAR1_32 = 0x3FFF0222;
    int VI_ERROR_FILE_ACCESS = 0xBFFF00A1;
    int VI_LOCAL_SPACE = 0;
    int VI_ATTR_PXI_ACTUAL_LWIDTH = 0x3FFF0243;
    int VI_ATTR_PXI_MEM_BASE_BAR4 = 0x3FFF0225;
    int VI_ATTR_PXI_MEM_BASE_BAR3 = 0x3FFF0224;
    int VI_A16_SPACE = 1;
    /**
     * Held as long because the int literal 0xFFFFFFFF would be -1. As long it stays 4294967295,
     * which new NativeLong(VI_INFINITE) accepts even where a native long is 4 bytes, since no bit
     * lies above bit 31.
     */
    long VI_INFINITE = 0xFFFFFFFFL;
    int VI_ATTR_PXI_MEM_BASE_BAR5 = 0x3FFF0226;
    int VI_ERROR_INTR_PENDING = 0xBFFF0068;
    int VI_ATTR_INTF_PARENT_NUM = 0x3FFF0101;
    int VI_ATTR_PXI_MEM_BASE_BAR0 = 0x3FFF0221;
    int VI_PROT_4882_STRS = 4;
    int VI_ATTR_PXI_MEM_BASE_BAR2 = 0x3FFF0223;
    int VI_ATTR_PXI_MEM_BASE_BAR1 = 0x3FFF0222;
    int VI_ERROR_RESP_PENDING = 0xBFFF0059;
    int VI_ATTR_TCPIP_IS_HISLIP = 0x3FFF0303;
    int VI_EVENT_GPIB_TALK = 0x3FFF2013;
    int VI_ATTR_PXI_DSTAR_SET = 0x3FFF0245;
    int VI_UNKNOWN_LA = -1;
    int VI_ATTR_VXI_VME_INTR_STATUS = 0x3FFF008B;
    /**
     * Single-bit masks for viSetBuf and viFlush: read 0x1, write 0x2, read-discard 0x4,
     * write-discard 0x8. For example, VI_READ_BUF | VI_WRITE_BUF is 3 and reaches both buffers in
     * one call.
     */
    int VI_READ_BUF = 0x0001;
    int VI_ATTR_SIGP_STATUS_ID = 0x3FFF4011;
    int VI_ATTR_OPER_NAME = 0xBFFF4042;
    int VI_UTIL_ASSERT_SYSRESET = 1;
    int VI_ERROR_CONN_LOST = 0xBFFF00A6;
    int VI_ATTR_USB_RECV_INTR_DATA = 0xBFFF41B1;
    int VI_ERROR_NSUP_OFFSET = 0xBFFF0054;
    int VI_SUCCESS_EVENT_DIS = 0x3FFF0003;
    int VI_GPIB_LISTENER = 2;
    int VI_ASRL_PAR_SPACE = 4;
    int VI_ATTR_PXI_MEM_SIZE_BAR5_32 = 0x3FFF0236;
    int VI_ATTR_PXI_MEM_SIZE_BAR4_64 = 0x3FFF023C;
    int VI_ATTR_VXI_TRIG_STATUS = 0x3FFF008D;
    int VI_ATTR_TRIG_ID = 0x3FFF0177;
    int VI_PXI_BAR5_SPACE = 16;
    int VI_ASRL_PAR_EVEN = 2;
    int VI_ATTR_SRC_BYTE_ORDER = 0x3FFF003D;
    int VI_VXI_CLASS_REGISTER = 3;
    int VI_ATTR_FDC_GEN_SIGNAL_EN = 0x3FFF0011;
    int VI_ASRL488 = 4;
    int VI_ATTR_DEST_BYTE_ORDER = 0x3FFF003A;
    int VI_EVENT_EXCEPTION = 0xBFFF200E;
    int VI_A64_SPACE = 4;
    int VI_ATTR_PXI_SLOTPATH = 0xBFFF0207;
    int VI_ATTR_ASRL_END_IN = 0x3FFF00B3;
    int VI_A24_SPACE = 2;
    int VI_ERROR_NSUP_FMT = 0xBFFF0041;
    int VI_ATTR_PXI_MEM_SIZE_BAR4_32 = 0x3FFF0235;
    int VI_ATTR_WIN_ACCESS_PRIV = 0x3FFF0045;
    int VI_ATTR_PXI_MEM_SIZE_BAR3_64 = 0x3FFF023B;
    int VI_BLCK_PRIV = 4;
    int VI_ATTR_FDC_CHNL = 0x3FFF000D;
    int VI_FDC_STREAM = 2;
    int VI_ATTR_USER_DATA_32 = 0x3FFF0007;
    int VI_ALL_ENABLED_EVENTS = 0x3FFF7FFF;
    int VI_ATTR_ASRL_CTS_STATE = 0x3FFF00AE;
    int VI_ASRL_END_TERMCHAR = 2;
    int VI_VXI_CLASS_OTHER = 4;
    int VI_ATTR_TERMCHAR = 0x3FFF0018;
    int VI_VXI_CMD32_RESP32 = 0x0404;
    /**
     * Event mechanisms for viEnableEvent, viDisableEvent and viDiscardEvents are distinct bits 1,
     * 2 and 4. VI_ALL_MECH's 0xFFFF, cast to short, covers all of them.
     */
    int VI_QUEUE = 1;
    int VI_ERROR_INV_MODE = 0xBFFF0091;
    int VI_ATTR_ASRL_STOP_BITS = 0x3FFF0024;
    int VI_ASRL_OUT_BUF = 0x20;
    int VI_DATA_NPRIV = 1;
    int VI_ATTR_INTR_STATUS_ID = 0x3FFF4023;
    int VI_ATTR_RECV_TRIG_ID = 0x3FFF4012;
    int VI_ERROR_RAW_WR_PROT_VIOL = 0xBFFF0034;
    int VI_ERROR_INV_LOCK_TYPE = 0xBFFF0020;
    int VI_FLUSH_WHEN_FULL = 2;
    int VI_ASRL_FLOW_NONE = 0;
    int VI_ATTR_PXI_MEM_SIZE_BAR5_64 = 0x3FFF023D;
    int VI_INTF_GPIB = 1;

    int VI_INTF_PXI = 5;
    int VI_WARN_NULL_OBJECT = 0x3FFF0082;
    int VI_WARN_UNKNOWN_STATUS = 0x3FFF0085;
    int VI_ATTR_PXI_IS_EXPRESS = 0x3FFF0240;
    int VI_ERROR_IN_PROGRESS = 0xBFFF0039;
    int VI_ERROR_LIBRARY_NFOUND = 0xBFFF009E;
    int VI_ATTR_RECV_INTR_LEVEL = 0x3FFF4041;
    int VI_ERROR_NSUP_VAR_WIDTH = 0xBFFF0055;
    int VI_TRIG_PROT_DEFAULT = 0;
    int VI_ASRL_FLOW_XON_XOFF = 1;
    int VI_A32_SPACE = 3;
    int VI_ATTR_PXI_ALLOW_WRITE_COMBINE = 0x3FFF0246;
    int VI_SUCCESS_QUEUE_NEMPTY = 0x3FFF0080;
    int VI_SUCCESS_NESTED_SHARED = 0x3FFF0099;
    int VI_ATTR_USER_DATA = 0x3FFF0007;
    int VI_WARN_CONFIG_NLOADED = 0x3FFF0077;
    int VI_VXI_CMD32_RESP16 = 0x0402;
    int VI_ATTR_PXI_SRC_TRIG_BUS = 0x3FFF020D;
    int VI_ERROR_SRQ_NOCCURRED = 0xBFFF004A;
    int VI_ATTR_BUFFER = 0x3FFF4027;
    int VI_ATTR_GPIB_CIC_STATE = 0x3FFF005E;
    int VI_ATTR_WIN_BASE_ADDR = 0x3FFF0098;
    int VI_GPIB_REN_ADDRESS_GTL = 6;
    int VI_ATTR_ASRL_XOFF_CHAR = 0x3FFF00C2;
    int VI_ERROR_RSRC_NFOUND = 0xBFFF0011;
    int VI_ALL_MECH = 0xFFFF;
    int VI_IO_OUT_BUF = 0x20;
    int VI_ATTR_ASRL_DTR_STATE = 0x3FFF00B2;
    int VI_ATTR_IO_PROT = 0x3FFF001C;
    /**
     * Local-bus star trigger bus ids are 1000 + n for n from 0 to 9, far above the 0 to 31 trigger
     * line ids.
     */
    int VI_PXI_LBUS_STAR_TRIG_BUS_1 = 1001;
    int VI_PXI_LBUS_STAR_TRIG_BUS_0 = 1000;
    int VI_ASRL_OUT_BUF_DISCARD = 0x80;
    int VI_ATTR_PXI_SLOT_LBUS_LEFT = 0x3FFF0208;
    int VI_PXI_LBUS_STAR_TRIG_BUS_5 = 1005;
    int VI_PXI_LBUS_STAR_TRIG_BUS_4 = 1004;
    int VI_ATTR_JOB_ID = 0x3FFF4006;
    int VI_PXI_LBUS_STAR_TRIG_BUS_3 = 1003;
    int VI_PXI_LBUS_STAR_TRIG_BUS_2 = 1002;
    int VI_NORMAL = 1;
    /**
     * Same value as VI_ERROR_INV_OBJECT, so both cannot appear as separate case labels in one
     * switch over status codes.
     */
    int VI_ERROR_INV_SESSION = 0xBFFF000E;
    int VI_PROG_PRIV = 2;
    int VI_EVENT_USB_INTR = 0x3FFF2037;
    int VI_ATTR_WIN_ACCESS = 0x3FFF00C3;
    int VI_PXI_ALLOC_SPACE = 9;
    int VI_EXCLUSIVE_LOCK = 1;
    int VI_PROT_NORMAL = 1;
    int VI_ATTR_TERMCHAR_EN = 0x3FFF0038;
    int VI_GPIB_REN_DEASSERT = 0;
    int VI_ATTR_4882_COMPLIANT = 0x3FFF019F;
    /**
     * PXI BAR address spaces follow 11 + n, so BAR3 is 14. Config space is 10, and the VME spaces
     * A16, A24, A32 and A64 are 1 to 4. These go in the short space argument of the viIn, viOut
     * and viMove methods.
     */
    int VI_PXI_BAR0_SPACE = 11;
    int VI_UTIL_DEASSERT_SYSFAIL = 3;
    int VI_ATTR_USB_PROTOCOL = 0x3FFF01A7;
    int VI_SUCCESS_DEV_NPRESENT = 0x3FFF007D;
    int VI_ATTR_PXI_CHASSIS = 0x3FFF0206;
    int VI_ATTR_PXI_SLOT_LWIDTH = 0x3FFF0241;
    int VI_ASRL_IN_BUF_DISCARD = 0x40;
    int VI_ATTR_ASRL_DATA_BITS = 0x3FFF0022;
    int VI_PXI_LBUS_STAR_TRIG_BUS_9 = 1009;
    int VI_PXI_LBUS_STAR_TRIG_BUS_8 = 1008;
    int VI_PXI_LBUS_STAR_TRIG_BUS_7 = 1007;
    int VI_EVENT_SERVICE_REQ = 0x3FFF200B;
    int VI_PXI_LBUS_STAR_TRIG_BUS_6 = 1006;
    int VI_ERROR_INV_EVENT = 0xBFFF0026;
    int VI_ERROR_QUEUE_ERROR = 0xBFFF003B;
    int VI_ERROR_NSUP_MODE = 0xBFFF0046;
    int VI_ATTR_WIN_SIZE_64 = 0x3FFF009C;
    int VI_BLCK_NPRIV = 5;
    /**
     * Trigger ids run as follows: TTL0-7 are 0-7, ECL0-5 are 8-13, STAR_SLOT1-12 are 14-25 and
     * STAR_INSTR is 26. PANEL_IN is 27, PANEL_OUT is 28, and STAR_VXI0-2 are 29-31.
     */
    int VI_TRIG_PANEL_IN = 27;
    int VI_ATTR_PXI_MEM_SIZE_BAR2_32 = 0x3FFF0233;
    int VI_ATTR_PXI_MEM_SIZE_BAR1_64 = 0x3FFF0239;
    int VI_ERROR_INV_HNDLR_REF = 0xBFFF0029;
    int VI_SUCCESS_QUEUE_EMPTY = 0x3FFF0004;
    int VI_WIDTH_64 = 8;
    int VI_ATTR_ASRL_END_OUT = 0x3FFF00B4;
    int VI_D64_SST320 = 11;
    int VI_ANY_HNDLR = 0;
    int VI_ERROR_SYSTEM_ERROR = 0xBFFF0000;
    int VI_ATTR_STATUS = 0x3FFF4025;
    int VI_PROT_USBTMC_VENDOR = 5;
    int VI_UNKNOWN_CHASSIS = -1;
    int VI_ATTR_ASRL_PARITY = 0x3FFF0023;
    int VI_EVENT_CLEAR = 0x3FFF200D;
    int VI_WRITE_BUF = 0x0002;
    int VI_VXI_RESP16 = 2;
    int VI_ATTR_GPIB_PRIMARY_ADDR = 0x3FFF0172;
    int VI_ATTR_SLOT = 0x3FFF00E8;
    int VI_STATE_UNASSERTED = 0;
    int VI_PXI_ADDR_NONE = 0;
    int VI_ATTR_TCPIP_DEVICE_NAME = 0xBFFF0199;
    int VI_ATTR_EVENT_TYPE = 0x3FFF4010;
    int VI_ATTR_WIN_BASE_ADDR_64 = 0x3FFF009B;
    int VI_LITTLE_ENDIAN = 1;
    int VI_UTIL_ASSERT_SYSFAIL = 2;
    int VI_FLUSH_ON_ACCESS = 1;
    int VI_EVENT_GPIB_CIC = 0x3FFF2012;
    int VI_SUCCESS_TERM_CHAR = 0x3FFF0005;
    int VI_ATTR_WIN_SIZE_32 = 0x3FFF009A;
    int VI_ATTR_PXI_MEM_BASE_BAR4_64 = 0x3FFF022C;
    int VI_ATTR_PXI_MEM_BASE_BAR5_32 = 0x3FFF0226;
    int VI_ATTR_USB_SERIAL_NUM = 0xBFFF01A0;
    int VI_ATTR_DMA_ALLOW_EN = 0x3FFF001E;
    int VI_ERROR_USER_BUF = 0xBFFF0071;
    int VI_TRIG_PROT_UNRESERVE = 7;
    int VI_D64_PRIV = 6;
    int VI_ASSERT_SIGNAL = -1;
    int VI_INTF_GPIB_VXI = 3;
    int VI_ATTR_RSRC_MANF_ID = 0x3FFF0175;
    int VI_ATTR_PXI_FUNC_NUM = 0x3FFF0202;
    int VI_ERROR_OUTP_PROT_VIOL = 0xBFFF0036;
    int VI_TRIG_SW = -1;
    int VI_ATTR_GPIB_HS488_CBL_LEN = 0x3FFF0069;
    int VI_ATTR_USB_RECV_INTR_SIZE = 0x3FFF41B0;
    int VI_ERROR_MEM_NSHARED = 0xBFFF009D;
    int VI_ERROR_NSUP_ATTR_STATE = 0xBFFF001E;
    int VI_ERROR_NSUP_WIDTH = 0xBFFF0076;
    int VI_ATTR_DEST_INCREMENT = 0x3FFF0041;
    int VI_ERROR_INV_SPACE = 0xBFFF004E;
    int VI_ATTR_MEM_SPACE = 0x3FFF00DE;
    int VI_ERROR_INV_PARAMETER = 0xBFFF0078;
    int VI_ERROR_INV_EXPR = 0xBFFF0010;
    int VI_ATTR_RD_BUF_SIZE = 0x3FFF002B;
    int VI_VXI_CMD16 = 0x0200;
    int VI_PXI_CFG_SPACE = 10;
    int VI_ATTR_RET_COUNT = 0x3FFF4026;
    int VI_D64_2EVME = 8;
    int VI_SUCCESS_EVENT_EN = 0x3FFF0002;
    int VI_WARN_NSUP_BUF = 0x3FFF0088;
    int VI_PROG_NPRIV = 3;
    int VI_ATTR_WIN_SIZE = 0x3FFF009A;
    int VI_WRITE_BUF_DISCARD = 0x0008;
    int VI_ERROR_NSUP_ATTR = 0xBFFF001D;
    /**
     * viAssertIntrSignal modes: VI_ASSERT_SIGNAL is -1 and VI_ASSERT_USE_ASSIGNED is 0, and each
     * VI_ASSERT_IRQn equals its line number n from 1 to 7.
     */
    int VI_ASSERT_IRQ1 = 1;
    int VI_ASSERT_IRQ2 = 2;
    int VI_ASSERT_IRQ3 = 3;
    int VI_ASSERT_IRQ4 = 4;
    int VI_ASSERT_IRQ5 = 5;
    int VI_ASSERT_IRQ6 = 6;
    int VI_ASSERT_IRQ7 = 7;
    int VI_SUCCESS_TRIG_MAPPED = 0x3FFF007E;
    int VI_ATTR_VXI_VME_SYSFAIL_STATE = 0x3FFF0094;
    int VI_ASRL_PAR_ODD = 1;
    int VI_ATTR_PXI_MEM_BASE_BAR5_64 = 0x3FFF022D;
    int VI_ERROR_NSUP_INTR = 0xBFFF009F;
    int VI_ATTR_SEND_END_EN = 0x3FFF0016;
    int VI_EVENT_IO_COMPLETION = 0x3FFF2009;
    int VI_STATE_ASSERTED = 1;
    int VI_EVENT_VXI_VME_SYSRESET = 0x3FFF201E;
    int VI_SUCCESS_NCHAIN = 0x3FFF0098;
    int VI_DATA_PRIV = 0;
    int VI_ATTR_INTF_TYPE = 0x3FFF0171;
    int VI_WARN_NSUP_ATTR_STATE = 0x3FFF0084;
    int VI_ASRL_STOP_ONE = 10;
    int VI_ATTR_MAX_QUEUE_LENGTH = 0x3FFF0005;
    int VI_ERROR_NSUP_OPER = 0xBFFF0067;
    int VI_VXI_CMD32 = 0x0400;
    int VI_ATTR_WR_BUF_OPER_MODE = 0x3FFF002D;
    int VI_D64_NPRIV = 7;
    int VI_ATTR_VXI_LA = 0x3FFF00D5;
    int VI_ATTR_GPIB_NDAC_STATE = 0x3FFF0062;
    int VI_ATTR_USB_INTFC_NUM = 0x3FFF01A1;
    int VI_ERROR_NLISTENERS = 0xBFFF005F;
    int VI_LOAD_CONFIG = 4;
    int VI_ATTR_GPIB_SRQ_STATE = 0x3FFF0067;
    int VI_ATTR_PXI_STAR_TRIG_BUS = 0x3FFF020B;
    /**
     * Same value as VI_INFINITE. As a timeout it sits at the other extreme from VI_TMO_IMMEDIATE
     * (0), which makes a wait return at once instead of blocking.
     */
    long VI_TMO_INFINITE = 0xFFFFFFFFL;
    int VI_FDC_NORMAL = 1;
    int VI_USE_OPERS = 2;
    int VI_ATTR_TCPIP_HOSTNAME = 0xBFFF0196;
    int VI_ATTR_PXI_MEM_SIZE_BAR3_32 = 0x3FFF0234;
    int VI_ATTR_PXI_MEM_SIZE_BAR2_64 = 0x3FFF023A;
    int VI_D64_SST267 = 10;
    int VI_ATTR_RET_COUNT_32 = 0x3FFF4026;
    int VI_ERROR_IO = 0xBFFF003E;
    int VI_ERROR_INV_LENGTH = 0xBFFF0083;
    int VI_VXI_RESP32 = 4;
    int VI_ATTR_PXI_DEV_NUM = 0x3FFF0201;
    int VI_ATTR_MEM_BASE = 0x3FFF00AD;
    int VI_ASRL_STOP_TWO = 20;
    int VI_GPIB_REN_ASSERT = 1;
    int VI_ERROR_INV_ACCESS_KEY = 0xBFFF0021;
    int VI_ATTR_ASRL_DSR_STATE = 0x3FFF00B1;

    /**
     * Every native method here declares ViStatus as its return type, and viStatusDesc takes one as
     * its status argument. Because it extends Callback, JNA builds it from the native return value
     * rather than as a plain int.
     */
    public interface ViStatus extends Callback {
        ViStatus_callback apply(IntByReference viSession);
    }

    public interface ViStatus_callback extends Callback {
        /**
         * The four arguments are a session, an event type, an event context and the caller's
         * userHandle, the same kinds of value viInstallHandler receives. The int result goes back
         * to native code.
         */
        int apply(NativeLong session, NativeLong eventType, NativeLong context, Pointer userHandle);
    }

    /**
     * Carries a native va_list address for the V-prefixed formatted I/O methods, so the argument
     * list must already be built in native memory.
     */
    public class ViVAList extends PointerType {
        /**
         * Wraps an existing native address. The no-argument form leaves the pointer null, and JNA
         * then passes NULL.
         */
        public ViVAList(Pointer address) {
            super(address);
        }

        public ViVAList() {
            super();
        }
    }

    /**
     * The seven PointerType classes share identical code; separate types only steer overload
     * choice. For example, viIn64 with a raw Pointer picks the deprecated overload, and with a
     * ViPUInt64 picks the other.
     */
    public class ViAUInt64 extends PointerType {
        public ViAUInt64(Pointer address) {
            super(address);
        }

        public ViAUInt64() {
            super();
        }
    }

    /**
     * JNA passes a PointerType argument as its address value, so a 64-bit bus offset travels as
     * that address. It is as wide as Native.POINTER_SIZE, 8 bytes on a 64-bit JVM.
     */
    public class ViBusAddress64 extends PointerType {
        public ViBusAddress64(Pointer address) {
            super(address);
        }

        public ViBusAddress64() {
            super();
        }
    }

    public class ViPUInt64 extends PointerType {
        public ViPUInt64(Pointer address) {
            super(address);
        }

        public ViPUInt64() {
            super();
        }
    }

    public class ViUInt64 extends PointerType {
        public ViUInt64(Pointer address) {
            super(address);
        }

        public ViUInt64() {
            super();
        }
    }

    public class ViPBusAddress64 extends PointerType {
        public ViPBusAddress64(Pointer address) {
            super(address);
        }

        public ViPBusAddress64() {
            super();
        }
    }

    /**
     * Passed to viInstallHandler and viUninstallHandler as a native function address; uninstalling
     * needs the same handler and userHandle pair.
     */
    public class ViHndlr extends PointerType {
        public ViHndlr(Pointer address) {
            super(address);
        }

        public ViHndlr() {
            super();
        }
    }

    /**
     * Must come first: the session written into sesn is the sesn argument for viFindRsrc,
     * viParseRsrc, viParseRsrcEx and viOpen. Read it with getValue() only after the call returns.
     */
    ViStatus viOpenDefaultRM(NativeLongByReference sesn);

    /**
     * expr is read as a C string, so the buffer needs a terminating zero byte. The call writes the
     * first match to desc, the total match count to retcnt, and a list handle to findList for
     * viFindNext.
     */
    @Deprecated
    ViStatus viFindRsrc(NativeLong sesn, Pointer expr, NativeLongByReference findList, NativeLongByReference retcnt, Pointer desc);

    // desc must have at least VI_FIND_BUFLEN capacity
    ViStatus viFindRsrc(NativeLong sesn, ByteBuffer expr, NativeLongByReference findList, NativeLongByReference retcnt, ByteBuffer desc);

    /**
     * Each call writes the next match from findList into desc, so a caller loops retcnt - 1 times
     * after viFindRsrc.
     */
    @Deprecated
    ViStatus viFindNext(NativeLong findList, Pointer desc);

    // desc must have at least VI_FIND_BUFLEN capacity
    ViStatus viFindNext(NativeLong findList, ByteBuffer desc);

    /**
     * The native side writes one 16-bit value into each ShortBuffer. intfType then matches a
     * VI_INTF_ constant, such as VI_INTF_TCPIP (6) or VI_INTF_USB (7).
     */
    @Deprecated
    ViStatus viParseRsrc(NativeLong sesn, Pointer rsrcName, ShortByReference intfType, ShortByReference intfNum);

    ViStatus viParseRsrc(NativeLong sesn, ByteBuffer rsrcName, ShortBuffer intfType, ShortBuffer intfNum);

    /**
     * Beyond viParseRsrc, three more buffers receive text: the resource class, the expanded name
     * and any alias. Each must be writable and large enough for what the native side writes.
     */
    @Deprecated
    ViStatus viParseRsrcEx(NativeLong sesn, Pointer rsrcName, ShortByReference intfType, ShortByReference intfNum, Pointer rsrc_class, Pointer unaliasedExpandedRsrcName, Pointer aliasIfExists);

    ViStatus viParseRsrcEx(NativeLong sesn, ByteBuffer rsrcName, ShortBuffer intfType, ShortBuffer intfNum, ByteBuffer rsrc_class, ByteBuffer unaliasedExpandedRsrcName, ByteBuffer aliasIfExists);

    /**
     * name is a zero-terminated resource string, often a desc from viFindRsrc. accessMode takes
     * VI_NO_LOCK, VI_EXCLUSIVE_LOCK or VI_LOAD_CONFIG, whose bits 1 and 4 combine to 5, and
     * timeout bounds the lock wait. The new handle arrives in vi.
     */
    @Deprecated
    ViStatus viOpen(NativeLong sesn, Pointer name, NativeLong accessMode, NativeLong timeout, NativeLongByReference vi);

    ViStatus viOpen(NativeLong sesn, ByteBuffer name, NativeLong accessMode, NativeLong timeout, NativeLongByReference vi);

    /**
     * Closes an instrument handle, a find list or the resource-manager session alike, since all
     * travel as the same NativeLong.
     */
    ViStatus viClose(NativeLong vi);

    /**
     * attrState is passed by value as a NativeLong, so wider attribute values are cut to the
     * platform's native long size.
     */
    ViStatus viSetAttribute(NativeLong vi, NativeLong attribute, NativeLong attrState);

    /**
     * attrState must point to memory the caller allocated. The signature carries no size or type,
     * so the caller sizes it for the attribute requested.
     */
    ViStatus viGetAttribute(NativeLong vi, NativeLong attribute, Pointer attrState);

    @Deprecated
    ViStatus viStatusDesc(NativeLong vi, ViStatus status, Pointer desc);

    // Buffer must be at least VI_FIND_BUFLEN
    ViStatus viStatusDesc(NativeLong vi, ViStatus status, ByteBuffer desc);

    /**
     * jobId is a value an earlier viReadAsync, viWriteAsync or viMoveAsync wrote into its jobId
     * reference.
     */
    ViStatus viTerminate(NativeLong vi, short degree, NativeLong jobId);

    /**
     * requestedKey and accessKey take key text and matter for VI_SHARED_LOCK; the key written to
     * accessKey lets other sessions share the lock. Each successful lock pairs with a viUnlock.
     */
    @Deprecated
    ViStatus viLock(NativeLong vi, NativeLong lockType, NativeLong timeout, Pointer requestedKey, Pointer accessKey);

    ViStatus viLock(NativeLong vi, NativeLong lockType, NativeLong timeout, ByteBuffer requestedKey, ByteBuffer accessKey);

    ViStatus viUnlock(NativeLong vi);

    /**
     * Events reach a queue or an installed handler only after this call enables them for the
     * chosen mechanism. viDisableEvent and viDiscardEvents take the same eventType and mechanism
     * pair.
     */
    ViStatus viEnableEvent(NativeLong vi, NativeLong eventType, short mechanism, NativeLong context);

    ViStatus viDisableEvent(NativeLong vi, NativeLong eventType, short mechanism);

    ViStatus viDiscardEvents(NativeLong vi, NativeLong eventType, short mechanism);

    /**
     * Only events enabled with VI_QUEUE can arrive here. inEventType may be VI_ALL_ENABLED_EVENTS;
     * the event that matched lands in outEventType and its context handle in outContext.
     */
    ViStatus viWaitOnEvent(NativeLong vi, NativeLong inEventType, NativeLong timeout, NativeLongByReference outEventType, NativeLongByReference outContext);

    /**
     * userHandle is handed back to the handler on each event, like the last argument of
     * ViStatus_callback.apply, and is not read by the binding itself.
     */
    ViStatus viInstallHandler(NativeLong vi, NativeLong eventType, ViHndlr handler, Pointer userHandle);

    ViStatus viUninstallHandler(NativeLong vi, NativeLong eventType, ViHndlr handler, Pointer userHandle);

    /**
     * retCnt receives the bytes actually read, which can be fewer than cnt when the status is a
     * success code such as VI_SUCCESS_TERM_CHAR.
     */
    @Deprecated
    ViStatus viRead(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference retCnt);

    // Buffer must be at least cnt
    ViStatus viRead(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * The call returns before data arrives, and the native side fills buf later. JNA keeps
     * non-direct buffers valid only for the call itself, so buf should be direct and kept
     * reachable and unchanged until the job with this jobId completes.
     */
    @Deprecated
    ViStatus viReadAsync(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference jobId);

    // Buffer must be at least cnt
    ViStatus viReadAsync(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference jobId);

    /**
     * filename is a zero-terminated path; VI_ATTR_FILE_APPEND_EN decides whether existing contents
     * are kept.
     */
    @Deprecated
    ViStatus viReadToFile(NativeLong vi, Pointer filename, NativeLong cnt, NativeLongByReference retCnt);

    ViStatus viReadToFile(NativeLong vi, ByteBuffer filename, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * Sends cnt bytes from buf; retCnt holds how many went out, which a caller compares against
     * cnt.
     */
    @Deprecated
    ViStatus viWrite(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference retCnt);

    ViStatus viWrite(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * Like viReadAsync, buf is used after the call returns, so it needs the same lifetime and
     * direct-buffer care until the job ends.
     */
    @Deprecated
    ViStatus viWriteAsync(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference jobId);

    ViStatus viWriteAsync(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference jobId);

    @Deprecated
    ViStatus viWriteFromFile(NativeLong vi, Pointer filename, NativeLong cnt, NativeLongByReference retCnt);

    ViStatus viWriteFromFile(NativeLong vi, ByteBuffer filename, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * protocol is a short VI_TRIG_PROT_ value, for example VI_TRIG_PROT_DEFAULT (0) or
     * VI_TRIG_PROT_SYNC (5).
     */
    ViStatus viAssertTrigger(NativeLong vi, short protocol);

    /**
     * The status byte arrives as one 16-bit value in the reference or buffer.
     */
    @Deprecated
    ViStatus viReadSTB(NativeLong vi, ShortByReference status);

    ViStatus viReadSTB(NativeLong vi, ShortBuffer status);

    ViStatus viClear(NativeLong vi);

    /**
     * mask picks buffers with VI_READ_BUF, VI_WRITE_BUF or the VI_IO_ bits, and size applies to
     * each buffer chosen.
     */
    ViStatus viSetBuf(NativeLong vi, short mask, NativeLong size);

    /**
     * mask may OR several flush bits; for example, VI_WRITE_BUF | VI_READ_BUF_DISCARD is 6.
     */
    ViStatus viFlush(NativeLong vi, short mask);

    /**
     * Writes go through the formatted-I/O buffer, so a caller adds viFlush with VI_WRITE_BUF when
     * the data must reach the device at once.
     */
    @Deprecated
    ViStatus viBufWrite(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference retCnt);

    ViStatus viBufWrite(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference retCnt);

    @Deprecated
    ViStatus viBufRead(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference retCnt);

    // Buffer must be at least cnt
    ViStatus viBufRead(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * writeFmt is a zero-terminated format. args go as C varargs and must match their conversions
     * in count and type, since the native side has no other way to check them.
     */
    @Deprecated
    ViStatus viPrintf(NativeLong vi, Pointer writeFmt, Object... args);

    ViStatus viPrintf(NativeLong vi, ByteBuffer writeFmt, Object... args);

    /**
     * The V forms take a prebuilt ViVAList in place of Java varargs.
     */
    @Deprecated
    ViStatus viVPrintf(NativeLong vi, Pointer writeFmt, Pointer params);

    ViStatus viVPrintf(NativeLong vi, ByteBuffer writeFmt, ViVAList params);

    /**
     * Formats into buf instead of the device. No capacity is passed, so buf must hold the whole
     * formatted text and its terminating zero.
     */
    @Deprecated
    ViStatus viSPrintf(NativeLong vi, Pointer buf, Pointer writeFmt, Object... args);

    ViStatus viSPrintf(NativeLong vi, ByteBuffer buf, ByteBuffer writeFmt, Object... args);

    @Deprecated
    ViStatus viVSPrintf(NativeLong vi, Pointer buf, Pointer writeFmt, Pointer params);

    ViStatus viVSPrintf(NativeLong vi, ByteBuffer buf, ByteBuffer writeFmt, ViVAList params);

    /**
     * Each arg must be a reference or buffer the native side can write into, one per conversion in
     * readFmt.
     */
    @Deprecated
    ViStatus viScanf(NativeLong vi, Pointer readFmt, Object... args);

    ViStatus viScanf(NativeLong vi, ByteBuffer readFmt, Object... args);

    @Deprecated
    ViStatus viVScanf(NativeLong vi, Pointer readFmt, Pointer params);

    ViStatus viVScanf(NativeLong vi, ByteBuffer readFmt, ViVAList params);

    @Deprecated
    ViStatus viSScanf(NativeLong vi, Pointer buf, Pointer readFmt, Object... args);

    ViStatus viSScanf(NativeLong vi, ByteBuffer buf, ByteBuffer readFmt, Object... args);

    @Deprecated
    ViStatus viVSScanf(NativeLong vi, Pointer buf, Pointer readFmt, Pointer params);

    ViStatus viVSScanf(NativeLong vi, ByteBuffer buf, ByteBuffer readFmt, ViVAList params);

    /**
     * Writes with writeFmt, then reads with readFmt on the same vi. args supply the write values
     * first and the read destinations after them.
     */
    @Deprecated
    ViStatus viQueryf(NativeLong vi, Pointer writeFmt, Pointer readFmt, Object... args);

    ViStatus viQueryf(NativeLong vi, ByteBuffer writeFmt, ByteBuffer readFmt, Object... args);

    @Deprecated
    ViStatus viVQueryf(NativeLong vi, Pointer writeFmt, Pointer readFmt, Pointer params);

    ViStatus viVQueryf(NativeLong vi, ByteBuffer writeFmt, ByteBuffer readFmt, ViVAList params);

    /**
     * space takes a VISA address-space code such as VI_A16_SPACE or a VI_PXI_BARn_SPACE, and
     * offset is relative to that space. One element is read into val.
     */
    @Deprecated
    ViStatus viIn8(NativeLong vi, short space, NativeLong offset, Pointer val);

    ViStatus viIn8(NativeLong vi, short space, NativeLong offset, ByteBuffer val);

    ViStatus viOut8(NativeLong vi, short space, NativeLong offset, byte val);

    @Deprecated
    ViStatus viIn16(NativeLong vi, short space, NativeLong offset, ShortByReference val);

    ViStatus viIn16(NativeLong vi, short space, NativeLong offset, ShortBuffer val);

    ViStatus viOut16(NativeLong vi, short space, NativeLong offset, short val);

    /**
     * One 32-bit value is read into the NativeLongByReference.
     */
    ViStatus viIn32(NativeLong vi, short space, NativeLong offset, NativeLongByReference val);

    ViStatus viOut32(NativeLong vi, short space, NativeLong offset, NativeLong val);

    /**
     * 64-bit values use the ViPUInt64 and ViUInt64 wrappers, carried as pointer-sized values.
     */
    @Deprecated
    ViStatus viIn64(NativeLong vi, short space, NativeLong offset, Pointer val);

    ViStatus viIn64(NativeLong vi, short space, NativeLong offset, ViPUInt64 val);

    ViStatus viOut64(NativeLong vi, short space, NativeLong offset, ViUInt64 val);

    /**
     * Ex variants differ only in taking the offset as a ViBusAddress64 instead of a NativeLong.
     */
    @Deprecated
    ViStatus viIn8Ex(NativeLong vi, short space, Pointer offset, Pointer val);

    ViStatus viIn8Ex(NativeLong vi, short space, ViBusAddress64 offset, ByteBuffer val);

    @Deprecated
    ViStatus viOut8Ex(NativeLong vi, short space, Pointer offset, byte val);

    ViStatus viOut8Ex(NativeLong vi, short space, ViBusAddress64 offset, byte val);

    @Deprecated
    ViStatus viIn16Ex(NativeLong vi, short space, Pointer offset, ShortByReference val);

    ViStatus viIn16Ex(NativeLong vi, short space, ViBusAddress64 offset, ShortBuffer val);

    @Deprecated
    ViStatus viOut16Ex(NativeLong vi, short space, Pointer offset, short val);

    ViStatus viOut16Ex(NativeLong vi, short space, ViBusAddress64 offset, short val);

    @Deprecated
    ViStatus viIn32Ex(NativeLong vi, short space, Pointer offset, NativeLongByReference val);

    ViStatus viIn32Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLongByReference val);

    @Deprecated
    ViStatus viOut32Ex(NativeLong vi, short space, Pointer offset, NativeLong val);

    ViStatus viOut32Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong val);

    @Deprecated
    ViStatus viIn64Ex(NativeLong vi, short space, Pointer offset, Pointer val);

    ViStatus viIn64Ex(NativeLong vi, short space, ViBusAddress64 offset, ViPUInt64 val);

    @Deprecated
    ViStatus viOut64Ex(NativeLong vi, short space, Pointer offset, ViUInt64 val);

    ViStatus viOut64Ex(NativeLong vi, short space, ViBusAddress64 offset, ViUInt64 val);

    /**
     * length counts elements, not bytes, so buf8 needs at least length bytes, and the 16-bit forms
     * need length shorts.
     */
    @Deprecated
    ViStatus viMoveIn8(NativeLong vi, short space, NativeLong offset, NativeLong length, Pointer buf8);

    ViStatus viMoveIn8(NativeLong vi, short space, NativeLong offset, NativeLong length, ByteBuffer buf8);

    @Deprecated
    ViStatus viMoveOut8(NativeLong vi, short space, NativeLong offset, NativeLong length, Pointer buf8);

    ViStatus viMoveOut8(NativeLong vi, short space, NativeLong offset, NativeLong length, ByteBuffer buf8);

    @Deprecated
    ViStatus viMoveIn16(NativeLong vi, short space, NativeLong offset, NativeLong length, ShortByReference buf16);

    ViStatus viMoveIn16(NativeLong vi, short space, NativeLong offset, NativeLong length, ShortBuffer buf16);

    @Deprecated
    ViStatus viMoveOut16(NativeLong vi, short space, NativeLong offset, NativeLong length, ShortByReference buf16);

    ViStatus viMoveOut16(NativeLong vi, short space, NativeLong offset, NativeLong length, ShortBuffer buf16);

    ViStatus viMoveIn32(NativeLong vi, short space, NativeLong offset, NativeLong length, NativeLongByReference buf32);

    ViStatus viMoveOut32(NativeLong vi, short space, NativeLong offset, NativeLong length, NativeLongByReference buf32);

    @Deprecated
    ViStatus viMoveIn64(NativeLong vi, short space, NativeLong offset, NativeLong length, Pointer buf64);

    ViStatus viMoveIn64(NativeLong vi, short space, NativeLong offset, NativeLong length, ViAUInt64 buf64);

    @Deprecated
    ViStatus viMoveOut64(NativeLong vi, short space, NativeLong offset, NativeLong length, Pointer buf64);

    ViStatus viMoveOut64(NativeLong vi, short space, NativeLong offset, NativeLong length, ViAUInt64 buf64);

    @Deprecated
    ViStatus viMoveIn8Ex(NativeLong vi, short space, Pointer offset, NativeLong length, Pointer buf8);

    ViStatus viMoveIn8Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ByteBuffer buf8);

    @Deprecated
    ViStatus viMoveOut8Ex(NativeLong vi, short space, Pointer offset, NativeLong length, Pointer buf8);

    ViStatus viMoveOut8Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ByteBuffer buf8);

    @Deprecated
    ViStatus viMoveIn16Ex(NativeLong vi, short space, Pointer offset, NativeLong length, ShortByReference buf16);

    ViStatus viMoveIn16Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ShortBuffer buf16);

    @Deprecated
    ViStatus viMoveOut16Ex(NativeLong vi, short space, Pointer offset, NativeLong length, ShortByReference buf16);

    ViStatus viMoveOut16Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ShortBuffer buf16);

    @Deprecated
    ViStatus viMoveIn32Ex(NativeLong vi, short space, Pointer offset, NativeLong length, NativeLongByReference buf32);

    ViStatus viMoveIn32Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, NativeLongByReference buf32);

    @Deprecated
    ViStatus viMoveOut32Ex(NativeLong vi, short space, Pointer offset, NativeLong length, NativeLongByReference buf32);

    ViStatus viMoveOut32Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, NativeLongByReference buf32);

    @Deprecated
    ViStatus viMoveIn64Ex(NativeLong vi, short space, Pointer offset, NativeLong length, Pointer buf64);

    ViStatus viMoveIn64Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ViAUInt64 buf64);

    @Deprecated
    ViStatus viMoveOut64Ex(NativeLong vi, short space, Pointer offset, NativeLong length, Pointer buf64);

    ViStatus viMoveOut64Ex(NativeLong vi, short space, ViBusAddress64 offset, NativeLong length, ViAUInt64 buf64);

    /**
     * srcLength counts elements of srcWidth. For example, 16 elements at VI_WIDTH_32 move 64
     * bytes.
     */
    ViStatus viMove(NativeLong vi, short srcSpace, NativeLong srcOffset, short srcWidth, short destSpace, NativeLong destOffset, short destWidth, NativeLong srcLength);

    /**
     * jobId receives the handle to pass to viTerminate or to match against the completion event.
     */
    ViStatus viMoveAsync(NativeLong vi, short srcSpace, NativeLong srcOffset, short srcWidth, short destSpace, NativeLong destOffset, short destWidth, NativeLong srcLength, NativeLongByReference jobId);

    @Deprecated
    ViStatus viMoveEx(NativeLong vi, short srcSpace, Pointer srcOffset, short srcWidth, short destSpace, Pointer destOffset, short destWidth, NativeLong srcLength);

    ViStatus viMoveEx(NativeLong vi, short srcSpace, ViBusAddress64 srcOffset, short srcWidth, short destSpace, ViBusAddress64 destOffset, short destWidth, NativeLong srcLength);

    @Deprecated
    ViStatus viMoveAsyncEx(NativeLong vi, short srcSpace, Pointer srcOffset, short srcWidth, short destSpace, Pointer destOffset, short destWidth, NativeLong srcLength, NativeLongByReference jobId);

    ViStatus viMoveAsyncEx(NativeLong vi, short srcSpace, ViBusAddress64 srcOffset, short srcWidth, short destSpace, ViBusAddress64 destOffset, short destWidth, NativeLong srcLength, NativeLongByReference jobId);

    /**
     * The mapped address written into address serves the viPeek and viPoke calls below until
     * viUnmapAddress. suggested may be null to let the native side choose.
     */
    ViStatus viMapAddress(NativeLong vi, short mapSpace, NativeLong mapOffset, NativeLong mapSize, short access, Pointer suggested, PointerByReference address);

    ViStatus viUnmapAddress(NativeLong vi);

    @Deprecated
    ViStatus viMapAddressEx(NativeLong vi, short mapSpace, Pointer mapOffset, NativeLong mapSize, short access, Pointer suggested, PointerByReference address);

    ViStatus viMapAddressEx(NativeLong vi, short mapSpace, ViBusAddress64 mapOffset, NativeLong mapSize, short access, Pointer suggested, PointerByReference address);

    /**
     * The peek and poke methods return void, so no status reports a failed access. address must
     * come from an active viMapAddress or viMapAddressEx on the same vi.
     */
    @Deprecated
    void viPeek8(NativeLong vi, Pointer address, Pointer val);

    void viPeek8(NativeLong vi, Pointer address, ByteBuffer val);

    void viPoke8(NativeLong vi, Pointer address, byte val);

    @Deprecated
    void viPeek16(NativeLong vi, Pointer address, ShortByReference val);

    void viPeek16(NativeLong vi, Pointer address, ShortBuffer val);

    void viPoke16(NativeLong vi, Pointer address, short val);

    void viPeek32(NativeLong vi, Pointer address, NativeLongByReference val);

    void viPoke32(NativeLong vi, Pointer address, NativeLong val);

    @Deprecated
    void viPeek64(NativeLong vi, Pointer address, Pointer val);

    void viPeek64(NativeLong vi, Pointer address, ViPUInt64 val);

    void viPoke64(NativeLong vi, Pointer address, ViUInt64 val);

    /**
     * The offset written here is the one viMemFree needs to release the block, and viMemFreeEx
     * takes the Ex offset.
     */
    ViStatus viMemAlloc(NativeLong vi, NativeLong size, NativeLongByReference offset);

    ViStatus viMemFree(NativeLong vi, NativeLong offset);

    @Deprecated
    ViStatus viMemAllocEx(NativeLong vi, NativeLong size, Pointer offset);

    ViStatus viMemAllocEx(NativeLong vi, NativeLong size, ViPBusAddress64 offset);

    @Deprecated
    ViStatus viMemFreeEx(NativeLong vi, Pointer offset);

    ViStatus viMemFreeEx(NativeLong vi, ViBusAddress64 offset);

    /**
     * mode is a VI_GPIB_REN_ value from 0 to 6; viGpibControlATN takes VI_GPIB_ATN_ values from 0
     * to 3.
     */
    ViStatus viGpibControlREN(NativeLong vi, short mode);

    ViStatus viGpibControlATN(NativeLong vi, short mode);

    ViStatus viGpibSendIFC(NativeLong vi);

    @Deprecated
    ViStatus viGpibCommand(NativeLong vi, Pointer buf, NativeLong cnt, NativeLongByReference retCnt);

    ViStatus viGpibCommand(NativeLong vi, ByteBuffer buf, NativeLong cnt, NativeLongByReference retCnt);

    /**
     * Pass VI_NO_SEC_ADDR cast to short as secAddr when the device has no secondary address.
     */
    ViStatus viGpibPassControl(NativeLong vi, short primAddr, short secAddr);

    /**
     * mode combines VI_VXI_CMD and RESP constants, for example 0x0404 for a 32-bit command with a
     * 32-bit response. The response arrives in response.
     */
    ViStatus viVxiCommandQuery(NativeLong vi, short mode, NativeLong cmd, NativeLongByReference response);

    ViStatus viAssertUtilSignal(NativeLong vi, short line);

    ViStatus viAssertIntrSignal(NativeLong vi, short mode, NativeLong statusID);

    /**
     * srcTrig and destTrig are trigger ids; the 0 to 31 ranges are listed above VI_TRIG_PANEL_IN.
     */
    ViStatus viMapTrigger(NativeLong vi, short srcTrig, short destTrig, short mode);

    /**
     * destTrig may be VI_TRIG_ALL to undo every mapping from srcTrig.
     */
    ViStatus viUnmapTrigger(NativeLong vi, short srcTrig, short destTrig);

    /**
     * The setup fields are Java shorts, so values above 0x7FFF need a cast: (short) 0x8000 is
     * -32768 but keeps the 16 bits the device sees. buf must hold wLength bytes.
     */
    @Deprecated
    ViStatus viUsbControlOut(NativeLong vi, short bmRequestType, short bRequest, short wValue, short wIndex, short wLength, Pointer buf);

    ViStatus viUsbControlOut(NativeLong vi, short bmRequestType, short bRequest, short wValue, short wIndex, short wLength, ByteBuffer buf);

    /**
     * retCnt receives the number of bytes returned into buf, at most wLength.
     */
    @Deprecated
    ViStatus viUsbControlIn(NativeLong vi, short bmRequestType, short bRequest, short wValue, short wIndex, short wLength, Pointer buf, ShortByReference retCnt);

    ViStatus viUsbControlIn(NativeLong vi, short bmRequestType, short bRequest, short wValue, short wIndex, short wLength, ByteBuffer buf, ShortBuffer retCnt);

    //PXI functions
    @Deprecated
    ViStatus viPxiReserveTriggers(NativeLong vi, short trigBusSrc, ShortByReference trigs, ShortByReference trigIds, ShortByReference trigOffsets);

    /**
     * trigs holds the number of trigger requests, and trigIds lists that many ids. The native side
     * writes one result per request into trigOffsets, so each buffer needs room for that count.
     */
    ViStatus viPxiReserveTriggers(NativeLong vi, short trigBusSrc, ShortBuffer trigs, ShortBuffer trigIds, ShortBuffer trigOffsets);

}
