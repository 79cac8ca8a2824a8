/*
 * Tests register-based access in VisaLibrary: single reads and writes of several widths, block
 * moves within and between address spaces, a mapped window with peek and poke, and bus memory
 * allocation. Two sessions on one resource see the same registers. The 64-bit address and value
 * types are built from Pointer or Memory so that they carry 64-bit numbers through JNA.
 */
package visa;

import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.PointerByReference;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static visa.VisaLibrary.*;

class RegisterTest extends VisaTestBase {
    /**
     * Short names for the spaces and width used most often, so calls that need short arguments
     * stay readable.
     */
    static final short A16 = VI_A16_SPACE, A24 = VI_A24_SPACE, A32 = VI_A32_SPACE, W32 = VI_WIDTH_32;
    final NativeLongByReference value = new NativeLongByReference();

    @Test
    void valuesWrittenInOneWidthReadBackInAnother() {
        NativeLong vi = open(VXI), other = open(VXI);
        ByteBuffer bytes = ByteBuffer.allocate(2);
        // 0x1234 is written through vi and read back byte by byte through other, so both sessions
        // see the same registers.
        ok(VISA.viOut16(vi, A16, n(0x10), (short) 0x1234));
        ok(VISA.viMoveIn8(other, A16, n(0x10), n(2), bytes));
        // The two bytes are in native order, so the buffer is set to nativeOrder before they are
        // read as one short.
        assertEquals(0x1234, bytes.order(ByteOrder.nativeOrder()).getShort(0));
        // -2 is written as a 64-bit value at BAR5 offset 0xFFF8, and Pointer carries both the
        // offset and the value.
        ok(VISA.viOut64Ex(vi, (short) VI_PXI_BAR5_SPACE, new ViBusAddress64(new Pointer(0xFFF8)), new ViUInt64(new Pointer(-2))));
        ok(VISA.viIn32(vi, (short) VI_PXI_BAR5_SPACE, n(0xFFFC), value));
        // The word at 0xFFFC lies inside the eight bytes just written. Masking keeps the
        // comparison to 32 bits even when NativeLong is 64 bits wide.
        assertEquals(0xFFFFFFFFL, value.getValue().longValue() & 0xFFFFFFFFL);
        Memory m = new Memory(8);
        ok(VISA.viIn64(vi, (short) VI_PXI_BAR5_SPACE, n(0xFFF8), new ViPUInt64(m)));
        assertEquals(-2, m.getLong(0));
    }

    @Test
    void blocksMoveBetweenSpaces() {
        NativeLong vi = open(PXI);
        // Three NativeLongs hold 100, 101 and 102, and buf points at them as the source array for
        // viMoveOut32.
        Memory block = new Memory(3 * NativeLong.SIZE);
        for (int i = 0; i < 3; i++) {
            block.setNativeLong(i * NativeLong.SIZE, n(100 + i));
        }
        NativeLongByReference buf = new NativeLongByReference();
        buf.setPointer(block);
        ok(VISA.viMoveOut32(vi, A32, n(0x40), n(3), buf));
        // Moves three 32-bit elements from A32 0x40 to CFG offset 8, so offset 16 = 8 + 2*4
        // receives the third value, 102.
        ok(VISA.viMove(vi, A32, n(0x40), W32, (short) VI_PXI_CFG_SPACE, n(8), W32, n(3)));
        ok(VISA.viIn32(vi, (short) VI_PXI_CFG_SPACE, n(16), value));
        assertEquals(102, value.getValue().intValue());
        ShortBuffer shorts = ShortBuffer.allocate(2);
        ok(VISA.viMoveIn16Ex(vi, (short) VI_PXI_CFG_SPACE, new ViBusAddress64(new Pointer(8)), n(2), shorts));
        // Reading the first 32-bit value as two halves puts 100 in the low half, which comes first
        // on little-endian hosts.
        assertEquals(100, shorts.get(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? 0 : 1));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_IO_COMPLETION), (short) VI_QUEUE, n(0)));
        // An asynchronous move with different source and destination widths still returns
        // VI_SUCCESS_SYNC, and its failure arrives as the status of the completion event.
        is(VI_SUCCESS_SYNC, VISA.viMoveAsync(vi, A32, n(0), W32, A24, n(0), (short) VI_WIDTH_16, n(1), value));
        assertEquals(VI_ERROR_NSUP_VAR_WIDTH, (int) event(vi, VI_EVENT_IO_COMPLETION, VI_ATTR_STATUS));
        is(VI_ERROR_INV_WIDTH, VISA.viMove(vi, A32, n(0), (short) 3, A24, n(0), (short) 3, n(1)));
        is(VI_ERROR_INV_SPACE, VISA.viMove(vi, A32, n(0), W32, (short) 5, n(0), W32, n(1)));
        // Two 32-bit elements from 0xFFFC would run up to 0x10003, so the move is refused.
        is(VI_ERROR_INV_OFFSET, VISA.viMove(vi, A32, n(0xFFFC), W32, A24, n(0), W32, n(2)));
        is(VI_ERROR_INV_OFFSET, VISA.viOut8(vi, A16, n(-1), (byte) 0));
    }

    @Test
    void mappedWindowReachesTheRegisters() {
        NativeLong vi = open(VXI);
        PointerByReference address = new PointerByReference();
        ok(VISA.viMapAddress(vi, A24, n(0x100), n(16), (short) 0, null, address));
        // share(4) points 4 bytes into the window mapped at A24 0x100, which is offset 0x104.
        VISA.viPoke32(vi, address.getValue().share(4), n(0x5A5A5A5A));
        VISA.viPeek32(vi, address.getValue().share(4), value);
        assertEquals(0x5A5A5A5A, value.getValue().intValue());
        // Only one window can be mapped at a time, and unmapping twice fails.
        is(VI_ERROR_WINDOW_MAPPED, VISA.viMapAddress(vi, A24, n(0), n(16), (short) 0, null, address));
        ok(VISA.viUnmapAddress(vi));
        is(VI_ERROR_WINDOW_NMAPPED, VISA.viUnmapAddress(vi));
        // The value poked through the window stays in the register after the unmap.
        ok(VISA.viIn32(vi, A24, n(0x104), value));
        assertEquals(0x5A5A5A5A, value.getValue().intValue());
        // A 16-byte window at 0xFFF8 would pass the end of the space.
        is(VI_ERROR_INV_OFFSET, VISA.viMapAddress(vi, A24, n(0xFFF8), n(16), (short) 0, null, address));
    }

    @Test
    void reservationsDoNotOverlap() {
        NativeLong vi = open(VXI);
        NativeLongByReference first = new NativeLongByReference();
        Memory second = new Memory(8);
        ok(VISA.viMemAlloc(vi, n(0x100), first));
        ok(VISA.viMemAllocEx(vi, n(0x100), new ViPBusAddress64(second)));
        // The two 0x100 blocks lie next to each other, so their addresses differ by exactly 0x100.
        assertEquals(0x100, Math.abs(second.getLong(0) - first.getValue().longValue()));
        ok(VISA.viMemFree(vi, first.getValue()));
        // Freeing the same address twice gives VI_ERROR_INV_OFFSET.
        is(VI_ERROR_INV_OFFSET, VISA.viMemFree(vi, first.getValue()));
        is(VI_ERROR_ALLOC, VISA.viMemAlloc(vi, n(0x10000), value));
        ok(VISA.viMemAlloc(vi, n(0x80), value));
        // A smaller request after the free gets the first block's address back.
        assertEquals(first.getValue(), value.getValue());
        // A size of 0 is refused with VI_ERROR_INV_SIZE, not handed an empty block.
        is(VI_ERROR_INV_SIZE, VISA.viMemAlloc(vi, n(0), value));
        // The 64-bit address stored in second is wrapped in a Pointer to free it through the Ex
        // call.
        ok(VISA.viMemFreeEx(vi, new ViBusAddress64(new Pointer(second.getLong(0)))));
        assertNotEquals(0, second.getLong(0));
        ok(VISA.viMemFree(vi, value.getValue()));
    }
}
