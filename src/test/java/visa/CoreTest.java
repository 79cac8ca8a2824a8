/*
 * Tests the resource manager level of VisaLibrary: finding resources by expression, parsing and
 * expanding names, opening and closing sessions, reading and setting attributes, describing
 * statuses, and loopback reads between two sessions on one resource. The fields list, count and
 * desc are reused by every viFindRsrc call, and text turns desc back into a string. Names such as
 * GPIB, VXI, USB and PXI are the resource names the expected results are written against.
 */
package visa;

import com.sun.jna.CallbackReference;
import com.sun.jna.Memory;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.NativeLongByReference;
import com.sun.jna.ptr.ShortByReference;
import braretor.BrareTorLibrary;
import org.junit.jupiter.api.Test;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static visa.VisaLibrary.*;

class CoreTest extends VisaTestBase {
    final NativeLongByReference list = new NativeLongByReference(), count = new NativeLongByReference();
    final ByteBuffer desc = ByteBuffer.allocate(VI_FIND_BUFLEN);

    @Test
    void closingTheResourceManagerClosesWhatItOpened() {
        NativeLong vi = open(GPIB);
        // A find list is made here so the test can show it dies with the manager too.
        ok(VISA.viFindRsrc(rm, text("?*"), list, count, desc));
        // Closing the manager ends both the session and the find list made through it, as the two
        // VI_ERROR_INV_OBJECT results show.
        ok(VISA.viClose(rm));
        is(VI_ERROR_INV_OBJECT, VISA.viClear(vi));
        is(VI_ERROR_INV_OBJECT, VISA.viFindNext(list.getValue(), desc));
        openRm();
    }

    @Test
    void findsResourcesInFileOrder() {
        // The lowercase "instr" still matches the six INSTR resources, so matching here ignores
        // case.
        ok(VISA.viFindRsrc(rm, text("?*instr"), list, count, desc));
        assertEquals(6, count.getValue().intValue());
        assertEquals(GPIB, text(desc));
        ok(VISA.viFindNext(list.getValue(), desc));
        assertEquals("TCPIP0::localhost::inst0::INSTR", text(desc));
        // After the first viFindNext has reached index 1, four more calls reach index 5, the sixth
        // and last name, which is PXI.
        for (int i = 2; i < 6; i++) {
            ok(VISA.viFindNext(list.getValue(), desc));
        }
        assertEquals(PXI, text(desc));
        // Stepping past the last name gives VI_ERROR_RSRC_NFOUND, and the list must still be
        // closed with viClose.
        is(VI_ERROR_RSRC_NFOUND, VISA.viFindNext(list.getValue(), desc));
        ok(VISA.viClose(list.getValue()));
    }

    @Test
    void expressionsMatchSetsRepeatsAndLiterals() {
        // [^GT] drops names that begin with G or T, and 4 names remain, the first of them USB.
        ok(VISA.viFindRsrc(rm, text("[^GT]?+::?*"), list, count, desc));
        assertEquals(4, count.getValue().intValue());
        assertEquals(USB, text(desc));
        ok(VISA.viFindRsrc(rm, text("GPIB0::INTFC"), list, count, desc));
        assertEquals(1, count.getValue().intValue());
        // '.' is not a wildcard in these expressions, so no name matches "GPIB0.*".
        is(VI_ERROR_RSRC_NFOUND, VISA.viFindRsrc(rm, text("GPIB0.*"), list, count, desc));
        // An unclosed set is a syntax error, which is a different result from finding no match.
        is(VI_ERROR_INV_EXPR, VISA.viFindRsrc(rm, text("[GPIB"), list, count, desc));
    }

    @Test
    void parsesAndExpandsResourceNames() {
        ShortBuffer type = ShortBuffer.allocate(1), num = ShortBuffer.allocate(1);
        ByteBuffer cls = ByteBuffer.allocate(VI_FIND_BUFLEN), exp = ByteBuffer.allocate(VI_FIND_BUFLEN),
                alias = ByteBuffer.allocate(VI_FIND_BUFLEN);
        // When the board number is left out it comes back as 0 and the class as INSTR, the
        // expanded name equals GPIB, and the alias is empty.
        ok(VISA.viParseRsrcEx(rm, text("gpib::12"), type, num, cls, exp, alias));
        assertEquals(VI_INTF_GPIB, type.get(0));
        assertEquals(0, num.get(0));
        assertEquals("INSTR", text(cls));
        assertEquals(GPIB, text(exp));
        assertEquals("", text(alias));
        // The board number 3 is read from inside the interface name, and the expanded name is
        // upper-cased.
        ok(VISA.viParseRsrcEx(rm, text("gpib-vxi3::2::servant"), type, num, cls, exp, alias));
        assertEquals(VI_INTF_GPIB_VXI, type.get(0));
        assertEquals(3, num.get(0));
        assertEquals("GPIB-VXI3::2::SERVANT", text(exp));
        ok(VISA.viParseRsrc(rm, text("TCPIP::host::5025::SOCKET"), type, num));
        assertEquals(VI_INTF_TCPIP, type.get(0));
        // An unknown interface and an empty string both give VI_ERROR_INV_RSRC_NAME.
        is(VI_ERROR_INV_RSRC_NAME, VISA.viParseRsrc(rm, text("SERIAL1::INSTR"), type, num));
        is(VI_ERROR_INV_RSRC_NAME, VISA.viParseRsrc(rm, text(""), type, num));
    }

    @Test
    void opensListedResourcesByAnyFormOfTheirName() {
        NativeLongByReference vi = new NativeLongByReference();
        ok(VISA.viOpen(rm, text("gpib::12"), n(0), n(0), vi));
        ok(VISA.viClose(vi.getValue()));
        // A handle that has been closed is invalid, so closing it twice fails.
        is(VI_ERROR_INV_OBJECT, VISA.viClose(vi.getValue()));
        // A well-formed name that is not in the list gives RSRC_NFOUND, while a malformed one
        // gives INV_RSRC_NAME.
        is(VI_ERROR_RSRC_NFOUND, VISA.viOpen(rm, text("GPIB0::13::INSTR"), n(0), n(0), vi));
        is(VI_ERROR_INV_RSRC_NAME, VISA.viOpen(rm, text("LAN0::1"), n(0), n(0), vi));
        // Session value 0 is not a resource manager and is rejected as an object.
        is(VI_ERROR_INV_OBJECT, VISA.viOpen(n(0), text(GPIB), n(0), n(0), vi));
    }

    @Test
    void sessionsAnswerTheirAttributes() {
        NativeLong vi = open(VXI);
        // VI_FIND_BUFLEN bytes are enough for the string attributes read into m.
        Memory m = new Memory(VI_FIND_BUFLEN);
        ok(VISA.viGetAttribute(vi, n(VI_ATTR_RSRC_NAME), m));
        assertEquals(VXI, m.getString(0));
        // VI_ATTR_VISASTUB_FILE returns the path of the file the resources were loaded from.
        ok(VISA.viGetAttribute(vi, n(BrareTorLibrary.VI_ATTR_VISASTUB_FILE), m));
        assertTrue(m.getString(0).endsWith("resources.txt"));
        assertEquals(VI_INTF_VXI, attr(vi, VI_ATTR_INTF_TYPE));
        assertEquals(2000, attr(vi, VI_ATTR_TMO_VALUE));
        assertEquals(1, attr(vi, BrareTorLibrary.VI_ATTR_IS_VISASTUB));
        // The device class depends on the resource: VXI is register-based, USB message-based and
        // INTFC extended.
        assertEquals(BrareTorLibrary.VI_DEVICE_CLASS_REGISTER_BASED, attr(vi, BrareTorLibrary.VI_ATTR_DEVICE_CLASS));
        assertEquals(BrareTorLibrary.VI_DEVICE_CLASS_MESSAGE_BASED, attr(open(USB), BrareTorLibrary.VI_ATTR_DEVICE_CLASS));
        assertEquals(BrareTorLibrary.VI_DEVICE_CLASS_EXTENDED, attr(open(INTFC), BrareTorLibrary.VI_ATTR_DEVICE_CLASS));
        ok(VISA.viSetAttribute(vi, n(VI_ATTR_USER_DATA), n(-5)));
        assertEquals(-5, attr(vi, VI_ATTR_USER_DATA));
        // Class, interface number and VI_ATTR_IS_VISASTUB all reject writes with
        // VI_ERROR_ATTR_READONLY.
        is(VI_ERROR_ATTR_READONLY, VISA.viSetAttribute(vi, n(VI_ATTR_RSRC_CLASS), n(0)));
        is(VI_ERROR_ATTR_READONLY, VISA.viSetAttribute(vi, n(VI_ATTR_INTF_NUM), n(1)));
        is(VI_ERROR_ATTR_READONLY, VISA.viSetAttribute(vi, n(BrareTorLibrary.VI_ATTR_IS_VISASTUB), n(0)));
        // A serial attribute is unsupported on a VXI session.
        is(VI_ERROR_NSUP_ATTR, VISA.viGetAttribute(vi, n(VI_ATTR_ASRL_BAUD), m));
    }

    @Test
    void describesStatusesByName() {
        NativeLong vi = open(GPIB);
        // Nothing has been written, so this read times out, and its status is reused as the input
        // to viStatusDesc.
        VisaLibrary.ViStatus timeout = VISA.viRead(vi, ByteBuffer.allocate(4), n(4), null);
        ok(VISA.viStatusDesc(vi, timeout, desc));
        assertTrue(text(desc).startsWith("VI_ERROR_TMO: "));
        // Builds a ViStatus proxy whose function pointer carries the raw code, the reverse of the
        // code helper in the example.
        VisaLibrary.ViStatus unknown = (VisaLibrary.ViStatus) CallbackReference.getCallback(VisaLibrary.ViStatus.class, new Pointer(0x3FFF0FFF));
        // An unlisted code gives VI_WARN_UNKNOWN_STATUS, and the description still contains its
        // hex value.
        is(VI_WARN_UNKNOWN_STATUS, VISA.viStatusDesc(vi, unknown, desc));
        assertTrue(text(desc).contains("3FFF0FFF"));
    }

    @Test
    void readsBackWhatAnotherSessionWrote() {
        // Two name forms of the same GPIB resource give two sessions that share one output queue.
        NativeLong a = open(GPIB), b = open("gpib0::12");
        ByteBuffer buf = ByteBuffer.allocate(16);
        NativeLongByReference got = new NativeLongByReference();
        ShortByReference stb = new ShortByReference();
        write(a, "one\ntwo\n");
        ok(VISA.viReadSTB(b, stb));
        // The status byte reads 0x10 while bytes are waiting and 0 once they have been drained.
        assertEquals(0x10, stb.getValue());
        ok(VISA.viSetAttribute(b, n(VI_ATTR_TERMCHAR_EN), n(1)));
        // With the term char enabled, the read stops after "one\n" and reports
        // VI_SUCCESS_TERM_CHAR.
        is(VI_SUCCESS_TERM_CHAR, VISA.viRead(b, buf, n(16), got));
        assertEquals("one\n", new String(buf.array(), 0, got.getValue().intValue()));
        // A count of 2 takes "tw" and ends with VI_SUCCESS_MAX_CNT.
        is(VI_SUCCESS_MAX_CNT, VISA.viRead(b, buf, n(2), got));
        ok(VISA.viSetAttribute(b, n(VI_ATTR_TERMCHAR_EN), n(0)));
        // With the term char off, the remaining "o\n" comes back, 2 bytes.
        ok(VISA.viRead(b, buf, n(16), got));
        assertEquals(2, got.getValue().intValue());
        // An empty queue times out, and the count is reset to 0.
        is(VI_ERROR_TMO, VISA.viRead(b, buf, n(16), got));
        assertEquals(0, got.getValue().intValue());
        ok(VISA.viReadSTB(b, stb));
        assertEquals(0, stb.getValue());
        write(a, "x");
        // Clearing through b drops the "x" written through a, so reading through a then times out.
        ok(VISA.viClear(b));
        is(VI_ERROR_TMO, VISA.viRead(a, buf, n(16), null));
    }
}
