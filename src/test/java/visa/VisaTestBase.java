/*
 * Base class for JUnit tests that drive the VISA binding through `VisaLibrary`. Each test gets a
 * fresh resource-manager session in `rm`, which `open` uses to start device sessions. Every native
 * call passes through `ok` or `is`, which turn the returned `ViStatus` into an integer code and
 * assert on it. The string helpers, `attr`, `write` and `event` wrap the buffer and by-reference
 * plumbing the native calls need.
 */
package visa;

import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Opens a resource manager for each test and closes it, with all it opened, after. */
abstract class VisaTestBase {
    static final VisaLibrary VISA = VisaLibrary.INSTANCE;
    static final String GPIB = "GPIB0::12::INSTR", INTFC = "GPIB0::INTFC", USB = "USB0::0x1234::0x5678::SN42::INSTR",
            VXI = "VXI0::8::INSTR", PXI = "PXI0::3-1::INSTR";
    NativeLong rm;

    @BeforeEach
    void openRm() {
        NativeLongByReference ref = new NativeLongByReference();
        ok(VISA.viOpenDefaultRM(ref));
        rm = ref.getValue();
    }

    @AfterEach
    void closeRm() {
        ok(VISA.viClose(rm));
    }

    static int code(VisaLibrary.ViStatus status) {
        // The status arrives as a callback object, so its code is the native address of its
        // function pointer; a null status counts as 0, the success code.
        return status == null ? 0 : (int) Pointer.nativeValue(CallbackReference.getFunctionPointer(status));
    }

    static void ok(VisaLibrary.ViStatus status) {
        assertEquals(0, code(status));
    }

    static void is(int expected, VisaLibrary.ViStatus status) {
        assertEquals(expected, code(status));
    }

    static NativeLong n(long value) {
        return new NativeLong(value);
    }

    static ByteBuffer text(String s) {
        // The appended NUL terminates the string for native code, so "GPIB0::INTFC" becomes a
        // 13-byte buffer.
        return ByteBuffer.wrap((s + "\0").getBytes(StandardCharsets.US_ASCII));
    }

    static String text(ByteBuffer b) {
        // The text ends at the first NUL. The limit of -1 keeps empty pieces, so an all-NUL buffer
        // gives "" instead of an empty array.
        return new String(b.array(), StandardCharsets.US_ASCII).split("\0", -1)[0];
    }

    /** Opens a session on a device whose message queue it empties. */
    NativeLong open(String name) {
        NativeLongByReference vi = new NativeLongByReference();
        // Access mode and open timeout are both 0.
        ok(VISA.viOpen(rm, text(name), n(0), n(0), vi));
        ok(VISA.viClear(vi.getValue()));
        return vi.getValue();
    }

    static long attr(NativeLong vi, int attribute) {
        Memory m = new Memory(VisaLibrary.VI_FIND_BUFLEN);
        ok(VISA.viGetAttribute(vi, n(attribute), m));
        // Only the leading native long of the buffer is read as the attribute value.
        return m.getNativeLong(0).longValue();
    }

    static void write(NativeLong vi, String s) {
        // `s.length()` equals the byte count because US-ASCII encodes each char as one byte. The
        // null skips the count of bytes written.
        ok(VISA.viWrite(vi, ByteBuffer.wrap(s.getBytes(StandardCharsets.US_ASCII)), n(s.length()), null));
    }

    /** The next queued event of that type, its context closed; returns the value of attribute. */
    static long event(NativeLong vi, int type, int attribute) {
        NativeLongByReference ctx = new NativeLongByReference();
        // With a zero timeout and the `ok` check, the event must already be queued or the test
        // fails.
        ok(VISA.viWaitOnEvent(vi, n(type), n(0), null, ctx));
        long value = attr(ctx.getValue(), attribute);
        ok(VISA.viClose(ctx.getValue()));
        return value;
    }
}
