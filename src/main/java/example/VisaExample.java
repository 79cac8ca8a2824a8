/*
 * Runs one VISA session from the command line through the JNA bindings in VisaLibrary. It opens
 * the default resource manager, prints every name the ?*INSTR search finds, writes args[1] to the
 * resource named by args[0], then prints the reply. Each native call's status goes through check,
 * which uses code to turn the returned ViStatus proxy into an int and throws on any negative
 * value. text supplies the NUL-terminated ASCII buffers the native string parameters take.
 */
package example;

import com.sun.jna.CallbackReference;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import visa.VisaLibrary;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Lists the resources that ?*INSTR finds, then sends the text given as the second argument to the
 * resource named by the first, and prints the reply.
 */
public class VisaExample {
    static final VisaLibrary VISA = VisaLibrary.INSTANCE;

    public static void main(String[] args) {
        NativeLongByReference rm = new NativeLongByReference(), list = new NativeLongByReference(),
                count = new NativeLongByReference(), vi = new NativeLongByReference();
        // The same buffer takes every found name: first from viFindRsrc, then from each
        // viFindNext.
        ByteBuffer desc = ByteBuffer.allocate(VisaLibrary.VI_FIND_BUFLEN);
        check(VISA.viOpenDefaultRM(rm));
        check(VISA.viFindRsrc(rm.getValue(), text("?*INSTR"), list, count, desc));
        // viFindRsrc has already written the first name, so viFindNext is called only from the
        // second pass on; with a count of 3 it runs twice.
        for (int i = 0; i < count.getValue().intValue(); i++) {
            if (i > 0) {
                check(VISA.viFindNext(list.getValue(), desc));
            }
            // The whole buffer is decoded, and only the text before the first NUL is kept. A limit
            // of -1 keeps empty pieces, so a buffer that starts with NUL prints an empty line.
            System.out.println(new String(desc.array(), StandardCharsets.US_ASCII).split("\0", -1)[0]);
        }
        // args[0] and args[1] must both be present, or an ArrayIndexOutOfBoundsException is thrown
        // before anything is sent.
        check(VISA.viOpen(rm.getValue(), text(args[0]), new NativeLong(0), new NativeLong(0), vi));
        byte[] message = args[1].getBytes(StandardCharsets.US_ASCII);
        check(VISA.viWrite(vi.getValue(), ByteBuffer.wrap(message), new NativeLong(message.length), null));
        ByteBuffer reply = ByteBuffer.allocate(1024);
        NativeLongByReference read = new NativeLongByReference();
        check(VISA.viRead(vi.getValue(), reply, new NativeLong(reply.capacity()), read));
        // Only the count that viRead reports is decoded, so bytes left in the buffer from the
        // allocation are never printed.
        System.out.println(new String(reply.array(), 0, read.getValue().intValue(), StandardCharsets.US_ASCII));
        check(VISA.viClose(rm.getValue()));
    }

    /** VI_SUCCESS comes back as null, any other code as a proxy whose function pointer holds it. */
    static int code(VisaLibrary.ViStatus status) {
        // Narrowing to int keeps the low 32 bits, so a code with bit 31 set turns negative, and
        // check relies on that sign.
        return status == null ? 0 : (int) Pointer.nativeValue(CallbackReference.getFunctionPointer(status));
    }

    static void check(VisaLibrary.ViStatus status) {
        // Negative codes are errors; positive completion or warning codes pass through without
        // comment.
        if (code(status) < 0) {
            // %08X prints the int in two's complement, so -1 would print as FFFFFFFF.
            throw new IllegalStateException(String.format("VISA error 0x%08X", code(status)));
        }
    }

    static ByteBuffer text(String s) {
        // The appended NUL ends the C string on the native side. US_ASCII turns any non-ASCII
        // character into '?'.
        return ByteBuffer.wrap((s + "\0").getBytes(StandardCharsets.US_ASCII));
    }
}
