/*
 * Tests the asynchronous, file, buffered and formatted I/O calls of VisaLibrary on loopback
 * resources, where bytes written to a resource can be read back from it. read is a helper that
 * reads up to 64 bytes into the shared buf and decodes just the count reported in got. job
 * receives the IDs of asynchronous jobs, whose results are read from queued completion events.
 */
package visa;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.ptr.DoubleByReference;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.NativeLongByReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static visa.VisaLibrary.*;

class IoTest extends VisaTestBase {
    final NativeLongByReference job = new NativeLongByReference(), got = new NativeLongByReference();
    final ByteBuffer buf = ByteBuffer.allocate(64);

    String read(NativeLong vi) {
        // The 64 passed here matches the capacity of buf, so the native read cannot write past it.
        ok(VISA.viRead(vi, buf, n(64), got));
        return new String(buf.array(), 0, got.getValue().intValue(), StandardCharsets.US_ASCII);
    }

    @Test
    void pendingReadCompletesOnWriteOrAbort() {
        NativeLong a = open(GPIB), b = open(GPIB);
        Memory m = new Memory(8);
        // The memory starts zeroed, so the 4 bytes of "ping" are followed by a NUL and getString
        // stops there.
        m.clear();
        ok(VISA.viEnableEvent(a, n(VI_EVENT_IO_COMPLETION), (short) VI_QUEUE, n(0)));
        // Nothing is waiting yet, so the read stays pending until b writes.
        ok(VISA.viReadAsync(a, m, n(8), job));
        write(b, "ping");
        assertEquals(job.getValue().longValue(), event(a, VI_EVENT_IO_COMPLETION, VI_ATTR_JOB_ID));
        assertEquals("ping", m.getString(0));
        ok(VISA.viReadAsync(a, m, n(8), job));
        // Ending the pending job queues its completion with VI_ERROR_ABORT as the status.
        ok(VISA.viTerminate(a, (short) 0, job.getValue()));
        assertEquals(VI_ERROR_ABORT, (int) event(a, VI_EVENT_IO_COMPLETION, VI_ATTR_STATUS));
        is(VI_ERROR_INV_JOB_ID, VISA.viTerminate(a, (short) 0, job.getValue()));
        // Degree 1 is refused with VI_ERROR_INV_DEGREE even though this job ID is no longer valid.
        is(VI_ERROR_INV_DEGREE, VISA.viTerminate(a, (short) 1, job.getValue()));
        // Both jobs complete at once and return VI_SUCCESS_SYNC; the read takes 2 of the 3 bytes
        // written and reports that count in RET_COUNT.
        is(VI_SUCCESS_SYNC, VISA.viWriteAsync(b, ByteBuffer.wrap(new byte[3]), n(3), job));
        is(VI_SUCCESS_SYNC, VISA.viReadAsync(a, m, n(2), job));
        assertEquals(2, event(a, VI_EVENT_IO_COMPLETION, VI_ATTR_RET_COUNT));
    }

    @Test
    void filesTakeAndGiveTheDevicesBytes(@TempDir File dir) throws Exception {
        NativeLong vi = open(USB);
        File file = new File(dir, "data");
        write(vi, "abc");
        // The first call creates the file with "abc".
        ok(VISA.viReadToFile(vi, text(file.getPath()), n(64), got));
        write(vi, "de");
        // With append enabled, the second call adds "de", giving "abcde".
        ok(VISA.viSetAttribute(vi, n(VI_ATTR_FILE_APPEND_EN), n(1)));
        ok(VISA.viReadToFile(vi, text(file.getPath()), n(64), got));
        assertEquals("abcde", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
        // A count of 4 sends only the first four bytes of the file, "abcd".
        ok(VISA.viWriteFromFile(vi, text(file.getPath()), n(4), got));
        assertEquals("abcd", read(vi));
        // A missing source file and a destination in a missing directory both give
        // VI_ERROR_FILE_ACCESS.
        is(VI_ERROR_FILE_ACCESS, VISA.viWriteFromFile(vi, text(dir.getPath() + "/none"), n(4), got));
        is(VI_ERROR_FILE_ACCESS, VISA.viReadToFile(vi, text(dir.getPath() + "/none/x"), n(4), got));
    }

    @Test
    void bufferedBytesReachTheDeviceOnFlushOrWhenFull() {
        NativeLong vi = open(USB);
        ok(VISA.viBufWrite(vi, ByteBuffer.wrap("xy".getBytes()), n(2), got));
        // Buffered bytes stay on this side until a flush, so the device has nothing to read yet.
        is(VI_ERROR_TMO, VISA.viRead(vi, buf, n(64), got));
        ok(VISA.viFlush(vi, (short) VI_WRITE_BUF));
        assertEquals("xy", read(vi));
        ok(VISA.viSetBuf(vi, (short) VI_WRITE_BUF, n(4)));
        assertEquals(4, attr(vi, VI_ATTR_WR_BUF_SIZE));
        // With a 4-byte buffer, "abcd" fills it and reaches the device, and the DISCARD flush then
        // drops "ef".
        ok(VISA.viBufWrite(vi, ByteBuffer.wrap("abcdef".getBytes()), n(6), got));
        ok(VISA.viFlush(vi, (short) VI_WRITE_BUF_DISCARD));
        // The buffered read takes "ab", and the rest of what it fetched stays in the read buffer.
        ok(VISA.viBufRead(vi, buf, n(2), got));
        assertEquals("ab", new String(buf.array(), 0, 2));
        // Discarding the read buffer drops that remaining "cd", so the next buffered read times
        // out.
        ok(VISA.viFlush(vi, (short) VI_READ_BUF_DISCARD));
        is(VI_ERROR_TMO, VISA.viBufRead(vi, buf, n(2), got));
        // The input buffer size cannot be set here, which is reported as a warning, not an error.
        is(VI_WARN_NSUP_BUF, VISA.viSetBuf(vi, (short) VI_IO_IN_BUF, n(8)));
        // Mask 0x100 is invalid for both viSetBuf and viFlush.
        is(VI_ERROR_INV_MASK, VISA.viSetBuf(vi, (short) 0x100, n(8)));
        is(VI_ERROR_INV_MASK, VISA.viFlush(vi, (short) 0x100));
    }

    @Test
    void printedValuesScanBackThroughTheLoopback() {
        NativeLong vi = open(GPIB);
        IntByReference i = new IntByReference();
        DoubleByReference d = new DoubleByReference();
        Memory word = new Memory(16);
        ok(VISA.viPrintf(vi, text("%d,%s\n"), 42, "volt"));
        // Width 15 leaves room for the NUL in the 16-byte word buffer.
        ok(VISA.viScanf(vi, text("%d,%15s"), i, word));
        assertEquals(42, i.getValue());
        assertEquals("volt", word.getString(0));
        // The * takes width 3 for the value 7, and %s gets an empty string, so "  7 2.50\n" is
        // sent; "%d %lf" then skips the spaces and reads 7 and 2.5.
        ok(VISA.viQueryf(vi, text("%*d%s %.2f\n"), text("%d %lf"), 3, 7, "", 2.5, i, d));
        assertEquals(7, i.getValue());
        assertEquals(2.5, d.getValue());
        is(VI_ERROR_TMO, VISA.viScanf(vi, text("%d"), i));
        // viSPrintf formats into buf without touching the device, and viSScanf below parses the
        // same buffer.
        ok(VISA.viSPrintf(vi, buf, text("%x"), 255));
        assertEquals("ff", text(buf));
        ok(VISA.viSScanf(vi, buf, text("%x"), i));
        assertEquals(255, i.getValue());
    }
}
