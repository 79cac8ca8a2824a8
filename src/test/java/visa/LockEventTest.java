/*
 * Tests session locking and event delivery in VisaLibrary. Locks are exclusive, shared or nested,
 * and may also be taken through the viOpen access mode. Events may go to a queue, to a handler, or
 * be held while the handler is suspended. handler is a JNA callback that adds one record to calls
 * for each event it receives, and ref wraps the native function pointer of that callback as the
 * ViHndlr the install and uninstall calls take.
 */
package visa;

import com.sun.jna.CallbackReference;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static visa.VisaLibrary.*;

class LockEventTest extends VisaTestBase {
    final List<long[]> calls = new ArrayList<>();
    /**
     * Each record holds the session, the event type, the trigger ID read from the event context,
     * and the user handle as a number. Returning 0 gives VI_SUCCESS back to the caller.
     */
    final ViStatus_callback handler = (session, type, context, user) -> {
        calls.add(new long[] {session.longValue(), type.intValue(), attr(context, VI_ATTR_RECV_TRIG_ID), Pointer.nativeValue(user)});
        return 0;
    };
    final ViHndlr ref = new ViHndlr(CallbackReference.getFunctionPointer(handler));

    static VisaLibrary.ViStatus lock(NativeLong vi, int type, String key, ByteBuffer access) {
        // A null key is passed on as a null pointer; any other key becomes a NUL-terminated
        // buffer. The timeout is always 0.
        return VISA.viLock(vi, n(type), n(0), key == null ? null : text(key), access);
    }

    @Test
    void exclusiveLockShutsOutOtherSessions() {
        NativeLong a = open(GPIB), b = open(GPIB);
        ok(lock(a, VI_EXCLUSIVE_LOCK, null, null));
        // A second exclusive lock by the same session nests and must be unlocked twice.
        is(VI_SUCCESS_NESTED_EXCLUSIVE, lock(a, VI_EXCLUSIVE_LOCK, null, null));
        assertEquals(VI_EXCLUSIVE_LOCK, attr(b, VI_ATTR_RSRC_LOCK_STATE));
        is(VI_ERROR_RSRC_LOCKED, lock(b, VI_SHARED_LOCK, null, null));
        is(VI_ERROR_RSRC_LOCKED, VISA.viClear(b));
        // While a holds the lock, register access through b is refused just like clear.
        is(VI_ERROR_RSRC_LOCKED, VISA.viIn8(b, (short) VI_A16_SPACE, n(0), ByteBuffer.allocate(1)));
        write(a, "a");
        ok(VISA.viUnlock(a));
        // One unlock leaves one level held, so b is still shut out.
        is(VI_ERROR_RSRC_LOCKED, VISA.viReadSTB(b, java.nio.ShortBuffer.allocate(1)));
        ok(VISA.viUnlock(a));
        // A third unlock finds no lock held by this session.
        is(VI_ERROR_SESN_NLOCKED, VISA.viUnlock(a));
        ok(VISA.viClear(b));
        assertEquals(VI_NO_LOCK, attr(a, VI_ATTR_RSRC_LOCK_STATE));
        // Lock type 3 is neither exclusive nor shared and is refused.
        is(VI_ERROR_INV_LOCK_TYPE, lock(a, 3, null, null));
    }

    @Test
    void sharedLocksAdmitSessionsWithTheKey() {
        NativeLong a = open(GPIB), b = open(GPIB), c = open(GPIB);
        ByteBuffer key = ByteBuffer.allocate(VI_FIND_BUFLEN);
        // An empty requested key makes the library generate one and write it into key.
        ok(lock(a, VI_SHARED_LOCK, "", key));
        assertTrue(text(key).length() > 0);
        // Giving the generated key lets b join the shared lock.
        ok(lock(b, VI_SHARED_LOCK, text(key), null));
        is(VI_SUCCESS_NESTED_SHARED, lock(b, VI_SHARED_LOCK, null, null));
        // A different key, or any exclusive request, is refused while the shared lock is held.
        is(VI_ERROR_RSRC_LOCKED, lock(c, VI_SHARED_LOCK, "other", null));
        is(VI_ERROR_RSRC_LOCKED, lock(c, VI_EXCLUSIVE_LOCK, null, null));
        is(VI_ERROR_RSRC_LOCKED, VISA.viClear(c));
        // A holder of the shared lock may clear; c, without it, may not.
        ok(VISA.viClear(b));
        assertEquals(VI_SHARED_LOCK, attr(c, VI_ATTR_RSRC_LOCK_STATE));
        ok(VISA.viClose(a));
        ok(VISA.viClose(b));
        // Once both holders have closed, the lock is free and c can take it with its own key.
        ok(lock(c, VI_SHARED_LOCK, "other", null));
    }

    @Test
    void openTakesTheLockItAsksFor() {
        NativeLongByReference a = new NativeLongByReference(), b = new NativeLongByReference();
        // The access mode is a bit set, so an exclusive lock can be requested together with
        // VI_LOAD_CONFIG.
        ok(VISA.viOpen(rm, text(VXI), n(VI_EXCLUSIVE_LOCK | VI_LOAD_CONFIG), n(0), a));
        is(VI_ERROR_RSRC_LOCKED, VISA.viOpen(rm, text(VXI), n(VI_SHARED_LOCK), n(0), b));
        ok(VISA.viClose(a.getValue()));
        ok(VISA.viOpen(rm, text(VXI), n(VI_SHARED_LOCK), n(0), b));
        // Access mode 8 is rejected as VI_ERROR_INV_ACC_MODE.
        is(VI_ERROR_INV_ACC_MODE, VISA.viOpen(rm, text(VXI), n(8), n(0), a));
    }

    @Test
    void queuedTriggerCarriesTheTriggerId() {
        NativeLong vi = open(GPIB);
        NativeLongByReference type = new NativeLongByReference();
        // Every trigger asserted on this session carries the trigger ID set here, TTL3.
        ok(VISA.viSetAttribute(vi, n(VI_ATTR_TRIG_ID), n(VI_TRIG_TTL3)));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE, n(0)));
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_DEFAULT));
        assertEquals(VI_TRIG_TTL3, event(vi, VI_ALL_ENABLED_EVENTS, VI_ATTR_RECV_TRIG_ID));
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_SYNC));
        // A timeout of 0 takes an event that is already queued, and the event type is written to
        // type.
        ok(VISA.viWaitOnEvent(vi, n(VI_EVENT_TRIG), n(0), type, null));
        assertEquals(VI_EVENT_TRIG, type.getValue().intValue());
        // The queue is now empty, so waiting with no time left times out.
        is(VI_ERROR_TMO, VISA.viWaitOnEvent(vi, n(VI_EVENT_TRIG), n(0), null, null));
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_ON));
        ok(VISA.viDiscardEvents(vi, n(VI_ALL_ENABLED_EVENTS), (short) VI_QUEUE));
        // Discarding an empty queue gives VI_SUCCESS_QUEUE_EMPTY.
        is(VI_SUCCESS_QUEUE_EMPTY, VISA.viDiscardEvents(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE));
        is(VI_ERROR_INV_PROT, VISA.viAssertTrigger(vi, (short) 3));
    }

    @Test
    void handlerIsCalledWithSessionAndEvent() {
        NativeLong vi = open(GPIB);
        // User handle 7 is the pointer value the handler later sees as its last argument.
        ok(VISA.viInstallHandler(vi, n(VI_EVENT_TRIG), ref, new Pointer(7)));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_HNDLR, n(0)));
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_OFF));
        // The handler runs during viAssertTrigger, so the record is already there when the call
        // returns.
        assertEquals(1, calls.size());
        assertEquals(vi.longValue(), calls.get(0)[0]);
        assertEquals(VI_EVENT_TRIG, calls.get(0)[1]);
        // VI_ATTR_TRIG_ID was never set here, so the event context reports VI_TRIG_SW.
        assertEquals(VI_TRIG_SW, calls.get(0)[2]);
        assertEquals(7, calls.get(0)[3]);
        // Uninstalling needs the same user handle too, so handle 8 does not match.
        is(VI_ERROR_INV_HNDLR_REF, VISA.viUninstallHandler(vi, n(VI_EVENT_TRIG), ref, new Pointer(8)));
        // A null handler with a null handle is accepted. The next call shows the handler with
        // handle 7 is gone afterwards.
        ok(VISA.viUninstallHandler(vi, n(VI_EVENT_TRIG), new ViHndlr(Pointer.NULL), null));
        is(VI_ERROR_INV_HNDLR_REF, VISA.viUninstallHandler(vi, n(VI_EVENT_TRIG), ref, new Pointer(7)));
    }

    @Test
    void suspendedEventsReachTheHandlerWhenEnabled() {
        NativeLong vi = open(GPIB);
        ok(VISA.viInstallHandler(vi, n(VI_EVENT_TRIG), ref, null));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_SUSPEND_HNDLR, n(0)));
        // While the handler is suspended, the event is held and no call is made.
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_DEFAULT));
        assertEquals(0, calls.size());
        // Switching to VI_HNDLR delivers the held event at once.
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_HNDLR, n(0)));
        assertEquals(1, calls.size());
        ok(VISA.viDisableEvent(vi, n(VI_ALL_ENABLED_EVENTS), (short) VI_ALL_MECH));
        // With every mechanism disabled, the trigger reaches neither the handler nor a queue.
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_DEFAULT));
        assertEquals(1, calls.size());
    }

    @Test
    void eventCallsRefuseWhatIsNotEnabledOrValid() {
        NativeLong vi = open(GPIB);
        // This event type is not recognised and gives VI_ERROR_INV_EVENT.
        is(VI_ERROR_INV_EVENT, VISA.viEnableEvent(vi, n(0x3FFF2999), (short) VI_QUEUE, n(0)));
        // Handler and suspended handler cannot be enabled together.
        is(VI_ERROR_INV_MECH, VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) (VI_HNDLR | VI_SUSPEND_HNDLR), n(0)));
        is(VI_ERROR_HNDLR_NINSTALLED, VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_HNDLR, n(0)));
        is(VI_ERROR_NENABLED, VISA.viWaitOnEvent(vi, n(VI_EVENT_TRIG), n(0), null, null));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE, n(0)));
        // Enabling twice or disabling twice gives a success code that says nothing changed.
        is(VI_SUCCESS_EVENT_EN, VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE, n(0)));
        ok(VISA.viDisableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE));
        is(VI_SUCCESS_EVENT_DIS, VISA.viDisableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE));
        // A trigger asserted while the queue is disabled is lost, so enabling afterwards finds
        // nothing to wait for.
        ok(VISA.viAssertTrigger(vi, (short) VI_TRIG_PROT_DEFAULT));
        ok(VISA.viEnableEvent(vi, n(VI_EVENT_TRIG), (short) VI_QUEUE, n(0)));
        is(VI_ERROR_TMO, VISA.viWaitOnEvent(vi, n(VI_EVENT_TRIG), n(0), null, null));
    }
}
