/*
 * Exercises the bus-specific calls of VisaLibrary against the resources that VisaTestBase opens:
 * GPIB REN/ATN lines and controller-in-charge handling, VXI command queries and signals, PXI
 * trigger mapping and reservation, and USB control transfers. Each test opens sessions with open
 * and checks the expected status codes. Attribute values come from attr, and queued event values
 * from event, so the tests that read events first enable the matching event type with VI_QUEUE.
 * value is the shared out-parameter for counts and responses.
 */
package visa;

import com.sun.jna.NativeLong;
import com.sun.jna.ptr.NativeLongByReference;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static visa.VisaLibrary.*;
import static visatype.VisatypeLibrary.VI_FALSE;
import static visatype.VisatypeLibrary.VI_TRUE;

class BusTest extends VisaTestBase {
    final NativeLongByReference value = new NativeLongByReference();

    @Test
    void renAndAtnFollowTheirModes() {
        NativeLong vi = open(INTFC);
        // LLO and then GTL both leave REN asserted; only the DEASSERT_GTL mode below drops it.
        ok(VISA.viGpibControlREN(vi, (short) VI_GPIB_REN_ASSERT_LLO));
        ok(VISA.viGpibControlREN(vi, (short) VI_GPIB_REN_ADDRESS_GTL));
        assertEquals(VI_STATE_ASSERTED, attr(vi, VI_ATTR_GPIB_REN_STATE));
        ok(VISA.viGpibControlREN(vi, (short) VI_GPIB_REN_DEASSERT_GTL));
        assertEquals(VI_STATE_UNASSERTED, attr(vi, VI_ATTR_GPIB_REN_STATE));
        ok(VISA.viGpibControlATN(vi, (short) VI_GPIB_ATN_ASSERT_IMMEDIATE));
        assertEquals(VI_STATE_ASSERTED, attr(vi, VI_ATTR_GPIB_ATN_STATE));
        // REN mode 7 and ATN mode 4 are refused with VI_ERROR_INV_MODE and leave the line states
        // alone.
        is(VI_ERROR_INV_MODE, VISA.viGpibControlREN(vi, (short) 7));
        is(VI_ERROR_INV_MODE, VISA.viGpibControlATN(vi, (short) 4));
        // REN control works only on the INTFC session; a GPIB INSTR session answers
        // VI_ERROR_NSUP_OPER.
        is(VI_ERROR_NSUP_OPER, VISA.viGpibControlREN(open(GPIB), (short) VI_GPIB_REN_ASSERT));
    }

    @Test
    void controlIsTakenWithIfcAndPassed() {
        NativeLong vi = open(INTFC);
        ByteBuffer cmd = ByteBuffer.wrap(new byte[] {0x3F, 0x25});
        // The CIC event must be enabled before IFC is sent, so the change of controller state is
        // queued and event can read it.
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_GPIB_CIC), (short) VI_QUEUE, n(0)));
        // Before IFC the interface is not controller in charge, so the two command bytes are
        // refused.
        is(VI_ERROR_NCIC, VISA.viGpibCommand(vi, cmd, n(2), value));
        ok(VISA.viGpibSendIFC(vi));
        assertEquals(VI_TRUE, event(vi, VI_EVENT_GPIB_CIC, VI_ATTR_GPIB_RECV_CIC_STATE));
        // Once IFC has made the interface controller, both bytes go out and value reports 2.
        ok(VISA.viGpibCommand(vi, cmd, n(2), value));
        assertEquals(2, value.getValue().intValue());
        // Primary address 31 and secondary address 31 each give VI_ERROR_INV_PARAMETER, and
        // control stays here until a valid pair is given.
        is(VI_ERROR_INV_PARAMETER, VISA.viGpibPassControl(vi, (short) 31, (short) VI_NO_SEC_ADDR));
        is(VI_ERROR_INV_PARAMETER, VISA.viGpibPassControl(vi, (short) 5, (short) 31));
        ok(VISA.viGpibPassControl(vi, (short) 5, (short) VI_NO_SEC_ADDR));
        // Passing control clears the CIC state and queues a second CIC event that reports false.
        assertEquals(VI_FALSE, attr(vi, VI_ATTR_GPIB_CIC_STATE));
        assertEquals(VI_FALSE, event(vi, VI_EVENT_GPIB_CIC, VI_ATTR_GPIB_RECV_CIC_STATE));
        // Once control has passed, another pass is refused with NCIC, whatever the secondary
        // address.
        is(VI_ERROR_NCIC, VISA.viGpibPassControl(vi, (short) 5, (short) 0));
    }

    @Test
    void vxiDeviceAnswersFromTheCommand() {
        NativeLong vi = open(VXI);
        // In CMD32_RESP16 mode the answer is the low 16 bits of the command, so 0x12345678 gives
        // 0x5678.
        ok(VISA.viVxiCommandQuery(vi, (short) VI_VXI_CMD32_RESP16, n(0x12345678), value));
        assertEquals(0x5678, value.getValue().intValue());
        // The response pointer may be null in a command-only mode. The long literal lets the
        // 32-bit pattern above Integer.MAX_VALUE reach NativeLong.
        ok(VISA.viVxiCommandQuery(vi, (short) VI_VXI_CMD32, n(0x9ABCDEF0L), null));
        ok(VISA.viVxiCommandQuery(vi, (short) VI_VXI_RESP32, n(0), value));
        // RESP32 returns the last command word. The int literal 0x9ABCDEF0 is negative, and so is
        // intValue() of it, so the two compare equal.
        assertEquals(0x9ABCDEF0, value.getValue().intValue());
        is(VI_ERROR_INV_MODE, VISA.viVxiCommandQuery(vi, (short) 0x204, n(0), value));
        // A PXI session has no VXI command query and answers VI_ERROR_NSUP_OPER.
        is(VI_ERROR_NSUP_OPER, VISA.viVxiCommandQuery(open(PXI), (short) VI_VXI_CMD16, n(0), value));
    }

    @Test
    void signalsRaiseTheirEvents() {
        NativeLong vi = open(VXI);
        // All three event types are queued, so each assert below leaves a record that event can
        // fetch.
        for (int type : new int[] {VI_EVENT_VXI_VME_INTR, VI_EVENT_VXI_SIGP, VI_EVENT_VXI_VME_SYSRESET}) {
            ok(VISA.viEnableEvent(vi, n(type), (short) VI_QUEUE, n(0)));
        }
        ok(VISA.viAssertIntrSignal(vi, (short) VI_ASSERT_IRQ3, n(0x42)));
        ok(VISA.viAssertIntrSignal(vi, (short) VI_ASSERT_USE_ASSIGNED, n(0x43)));
        ok(VISA.viAssertIntrSignal(vi, (short) VI_ASSERT_SIGNAL, n(0x44)));
        // The interrupt event raised by IRQ3 carries the status ID 0x42 given with it, and its
        // level is reported as unknown.
        assertEquals(0x42, event(vi, VI_EVENT_VXI_VME_INTR, VI_ATTR_INTR_STATUS_ID));
        assertEquals(VI_UNKNOWN_LEVEL, event(vi, VI_EVENT_VXI_VME_INTR, VI_ATTR_RECV_INTR_LEVEL));
        // VI_ASSERT_SIGNAL raises a SIGP event, not a VME interrupt, and 0x44 arrives as its
        // status ID.
        assertEquals(0x44, event(vi, VI_EVENT_VXI_SIGP, VI_ATTR_SIGP_STATUS_ID));
        ok(VISA.viAssertUtilSignal(vi, (short) VI_UTIL_ASSERT_SYSRESET));
        // Asking for any enabled event returns the SYSRESET event that the utility signal just
        // raised.
        assertEquals(VI_EVENT_VXI_VME_SYSRESET, event(vi, VI_ALL_ENABLED_EVENTS, VI_ATTR_EVENT_TYPE));
        is(VI_ERROR_INV_MODE, VISA.viAssertIntrSignal(vi, (short) 8, n(0)));
        is(VI_ERROR_INV_LINE, VISA.viAssertUtilSignal(vi, (short) 4));
    }

    @Test
    void triggerMappingsBelongToTheResource() {
        // Two sessions on the same PXI resource show that mappings are kept per resource, not per
        // session.
        NativeLong a = open(PXI), b = open(PXI);
        ok(VISA.viMapTrigger(a, (short) VI_TRIG_TTL0, (short) VI_TRIG_STAR_VXI2, (short) 0));
        // A mapping that a already made is reported to b as VI_SUCCESS_TRIG_MAPPED, not as an
        // error.
        is(VI_SUCCESS_TRIG_MAPPED, VISA.viMapTrigger(b, (short) VI_TRIG_TTL0, (short) VI_TRIG_STAR_VXI2, (short) 0));
        ok(VISA.viMapTrigger(a, (short) VI_TRIG_TTL0, (short) VI_TRIG_PANEL_OUT, (short) 0));
        // b can remove a mapping made by a. Removing it again gives TRIG_NMAPPED.
        ok(VISA.viUnmapTrigger(b, (short) VI_TRIG_TTL0, (short) VI_TRIG_STAR_VXI2));
        is(VI_ERROR_TRIG_NMAPPED, VISA.viUnmapTrigger(b, (short) VI_TRIG_TTL0, (short) VI_TRIG_STAR_VXI2));
        // VI_TRIG_ALL removes the remaining TTL0 to PANEL_OUT mapping, so a second VI_TRIG_ALL
        // finds nothing left.
        ok(VISA.viUnmapTrigger(b, (short) VI_TRIG_TTL0, (short) VI_TRIG_ALL));
        is(VI_ERROR_TRIG_NMAPPED, VISA.viUnmapTrigger(b, (short) VI_TRIG_TTL0, (short) VI_TRIG_ALL));
        // A line mapped to itself, destination 32 and mode 1 are each refused before anything is
        // mapped.
        is(VI_ERROR_INV_LINE, VISA.viMapTrigger(a, (short) VI_TRIG_TTL1, (short) VI_TRIG_TTL1, (short) 0));
        is(VI_ERROR_INV_LINE, VISA.viMapTrigger(a, (short) VI_TRIG_TTL1, (short) 32, (short) 0));
        is(VI_ERROR_INV_MODE, VISA.viMapTrigger(a, (short) VI_TRIG_TTL1, (short) VI_TRIG_TTL2, (short) 1));
        // USB sessions have no trigger mapping.
        is(VI_ERROR_NSUP_OPER, VISA.viMapTrigger(open(USB), (short) VI_TRIG_TTL1, (short) VI_TRIG_TTL2, (short) 0));
    }

    @Test
    void usbControlBytesComeBackUnderTheirRequest() {
        NativeLong vi = open(USB);
        ByteBuffer in = ByteBuffer.allocate(8);
        ShortBuffer count = ShortBuffer.allocate(1);
        // Three bytes are stored under request 1, value 2, index 3. A read with the same three
        // keys gets them back.
        ok(VISA.viUsbControlOut(vi, (short) 0x40, (short) 1, (short) 2, (short) 3, (short) 3, ByteBuffer.wrap(new byte[] {7, 8, 9})));
        ok(VISA.viUsbControlIn(vi, (short) 0xC0, (short) 1, (short) 2, (short) 3, (short) 2, in, count));
        // Asking for 2 of the 3 stored bytes returns 2, and the second one is 8.
        assertEquals(2, count.get(0));
        assertEquals(8, in.get(1));
        // Index 4 has nothing stored, so the read succeeds with a count of 0.
        ok(VISA.viUsbControlIn(vi, (short) 0xC0, (short) 1, (short) 2, (short) 4, (short) 8, in, count));
        assertEquals(0, count.get(0));
        // Swapping the two request types between the OUT and IN calls gives
        // VI_ERROR_INV_PARAMETER.
        is(VI_ERROR_INV_PARAMETER, VISA.viUsbControlOut(vi, (short) 0xC0, (short) 1, (short) 2, (short) 3, (short) 0, in));
        is(VI_ERROR_INV_PARAMETER, VISA.viUsbControlIn(vi, (short) 0x40, (short) 1, (short) 2, (short) 3, (short) 0, in, count));
    }

    @Test
    void reservedTriggersWaitForTheirHolder() {
        NativeLong a = open(PXI), b = open(PXI);
        // failed receives the index of the first entry that could not be reserved.
        ShortBuffer buses = ShortBuffer.wrap(new short[] {0, 1}), failed = ShortBuffer.allocate(1);
        // a reserves TTL5 on bus 1.
        ok(VISA.viPxiReserveTriggers(a, (short) 1, ShortBuffer.wrap(new short[] {1}), ShortBuffer.wrap(new short[] {VI_TRIG_TTL5}), failed));
        // b asks for TTL5 on buses 0 and 1. Entry 1 is held by a, so the whole call fails and
        // failed reads 1.
        is(VI_ERROR_LINE_IN_USE, VISA.viPxiReserveTriggers(b, (short) 2, buses, ShortBuffer.wrap(new short[] {VI_TRIG_TTL5, VI_TRIG_TTL5}), failed));
        assertEquals(1, failed.get(0));
        // A count of 1 uses only the first entry of each array, so this reserves TTL5 on bus 0 as
        // well.
        ok(VISA.viPxiReserveTriggers(a, (short) 1, buses, ShortBuffer.wrap(new short[] {VI_TRIG_TTL5}), failed));
        // ECL0 cannot be reserved and gives VI_ERROR_INV_LINE.
        is(VI_ERROR_INV_LINE, VISA.viPxiReserveTriggers(b, (short) 1, buses, ShortBuffer.wrap(new short[] {VI_TRIG_ECL0}), failed));
        ok(VISA.viClose(a));
        // Closing a releases its reservations, so b's same request now succeeds.
        ok(VISA.viPxiReserveTriggers(b, (short) 2, buses, ShortBuffer.wrap(new short[] {VI_TRIG_TTL5, VI_TRIG_TTL5}), failed));
    }
}
