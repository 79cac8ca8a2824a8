/*
 * Stand-in for the native VISA library, written for this binding (visa.VisaLibrary) so that its
 * calls run where no VISA library or instrument exists. Each resource named in the file that
 * VISASTUB_FILE gives is a simulated loopback device: bytes written to it come back on read, and
 * it has register memory, a lock and event sources. stubs/build.sh builds it; the VI_ constants in
 * viconst.h come from the binding's sources.
 */
#define _GNU_SOURCE
#include <ctype.h>
#include <regex.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "viconst.h"

/* The binding returns ViStatus as a pointer-sized Callback, so every call returns a C long. */
typedef long ViStatus;
typedef int (*Hndlr)(long vi, long eventType, long context, void *userHandle);

enum { RM = 1, FIND, SESS, EVENT };
#define NDEV 32
#define NOBJ 512
#define MEMSZ 0x10000UL
#define PUT(p, v) do { if (p) *(p) = (v); } while (0)

static const int evids[] = { EVENT_IDS };
#define NEV ((int) (sizeof evids / sizeof *evids))

struct dev {
    char name[256], cls[16];
    short intf, num;
    unsigned char *q, *mem[11];
    long qn;
    char key[256];
    uint32_t tmap[32];
    unsigned long vxi;
    struct { unsigned long off, size; } res[64];
    int nres;
    struct { short req, val, idx; unsigned short n; unsigned char *b; } usb[16];
    int nusb;
    struct { short bus, line; long owner; } pxi[64];
    int npxi;
} D[NDEV];
static int ndev = -1;
static char rfile[1024];

struct obj {
    int kind, dev, ev, nat, nfound, pos, found[NDEV], nexcl, nshared, nhd, nq, nheld, njob;
    long parent, q[64], held[64], wn, rn, rp;
    struct { int id, ro; long v; } at[20];
    unsigned char en[NEV], *wb, *rb, *win;
    struct { int ev; Hndlr h; void *user; } hd[16];
    struct { long id, cnt; unsigned char *buf; } job[16];
} O[NOBJ];
static long jobs, keys;

static struct obj *get(long h, int kind)
{
    return h > 0 && h < NOBJ && O[h].kind && (!kind || O[h].kind == kind) ? &O[h] : 0;
}

static long hnd(struct obj *o) { return o - O; }

#define SESS(vi) struct obj *s = get(vi, SESS); if (!s) return VI_ERROR_INV_OBJECT; struct dev *d = &D[s->dev]; (void) d
/* Calls that touch the device are refused while another session holds a lock this one does not share. */
#define DEVCALL(vi) SESS(vi); if (locked(s)) return VI_ERROR_RSRC_LOCKED
#define ON(cond) if (!(cond)) return VI_ERROR_NSUP_OPER

static long newobj(int kind, long parent)
{
    for (long h = 1; h < NOBJ; h++)
        if (!O[h].kind) {
            memset(&O[h], 0, sizeof O[h]);
            O[h].kind = kind;
            O[h].parent = parent;
            return h;
        }
    return 0;
}

static int slot(struct obj *o, int id)
{
    for (int i = 0; i < o->nat; i++)
        if (o->at[i].id == id)
            return i;
    return -1;
}

#define A(o, id) ((o)->at[slot(o, id)].v)

static void put(struct obj *o, int id, long v, int ro)
{
    o->at[o->nat].id = id;
    o->at[o->nat].ro = ro;
    o->at[o->nat++].v = v;
}

/* Whether the sessions on device dev, but for skip, hold exclusive and shared locks. */
static void holders(int dev, struct obj *skip, int *excl, int *shared)
{
    *excl = *shared = 0;
    for (int h = 1; h < NOBJ; h++)
        if (O[h].kind == SESS && O[h].dev == dev && &O[h] != skip)
            *excl |= O[h].nexcl, *shared |= O[h].nshared;
}

static int locked(struct obj *s)
{
    int excl, shared;
    holders(s->dev, s, &excl, &shared);
    return excl || (shared && !s->nshared);
}

static int lockstate(int dev)
{
    int excl, shared;
    holders(dev, 0, &excl, &shared);
    return excl ? VI_EXCLUSIVE_LOCK : shared ? VI_SHARED_LOCK : VI_NO_LOCK;
}

/* Resource names */

static const struct { const char *pre; short intf; } intfs[] = {
    { "GPIB-VXI", VI_INTF_GPIB_VXI }, { "GPIB", VI_INTF_GPIB }, { "VXI", VI_INTF_VXI }, { "ASRL", VI_INTF_ASRL },
    { "PXI", VI_INTF_PXI }, { "TCPIP", VI_INTF_TCPIP }, { "USB", VI_INTF_USB },
};
static const char *classes[] = { "INSTR", "INTFC", "SOCKET", "RAW", "MEMACC", "BACKPLANE", "SERVANT" };

static int parse(const char *name, short *intf, short *num, char *cls, char *exp)
{
    int i, j, board, n = sizeof intfs / sizeof *intfs, k = sizeof classes / sizeof *classes;
    const char *last = name, *p, *end;
    for (j = 0; j < n && strncasecmp(name, intfs[j].pre, strlen(intfs[j].pre)); j++);
    if (j == n)
        return VI_ERROR_INV_RSRC_NAME;
    p = name + strlen(intfs[j].pre);
    board = atoi(p);
    for (end = p; isdigit((unsigned char) *end); end++);
    if (*end && strncmp(end, "::", 2))
        return VI_ERROR_INV_RSRC_NAME;
    for (p = name; (p = strstr(p, "::")); last = p += 2);
    for (i = 0; i < k && (last == name || strcasecmp(last, classes[i])); i++);
    PUT(intf, intfs[j].intf);
    PUT(num, board);
    if (cls)
        strcpy(cls, classes[i < k ? i : 0]);
    if (exp)
        snprintf(exp, 256, "%s%d%.*s::%s", intfs[j].pre, board,
                 (int) ((i < k ? last - 2 : name + strlen(name)) - end), end, classes[i < k ? i : 0]);
    return VI_SUCCESS;
}

static void load(void)
{
    const char *f = getenv("VISASTUB_FILE");
    FILE *in = f ? fopen(f, "r") : 0;
    char line[256];
    ndev = 0;
    if (!in)
        return;
    snprintf(rfile, sizeof rfile, "%s", f);
    while (ndev < NDEV && fgets(line, sizeof line, in)) {
        struct dev *d = &D[ndev];
        line[strcspn(line, "\r\n")] = 0;
        if (*line && !parse(line, &d->intf, &d->num, d->cls, d->name))
            ndev++;
    }
    fclose(in);
}

ViStatus viOpenDefaultRM(long *sesn)
{
    if (ndev < 0)
        load();
    long h = newobj(RM, 0);
    if (!h)
        return VI_ERROR_ALLOC;
    *sesn = h;
    return VI_SUCCESS;
}

ViStatus viFindRsrc(long sesn, const char *expr, long *findList, long *retcnt, char *desc)
{
    char re[600] = "^", *r = re + 1;
    int set = 0;
    regex_t rx;
    if (!get(sesn, RM))
        return VI_ERROR_INV_OBJECT;
    /* A VISA expression reads as an extended regular expression, but for '?' and the characters that it takes literally. */
    for (const char *e = expr; *e && r < re + sizeof re - 4; e++) {
        if (set)
            set = !(*e == ']' && e[-1] != '[' && !(e[-1] == '^' && e[-2] == '['));
        else if (*e == '[')
            set = 1;
        else if (strchr(".(){}|^$\\", *e))
            *r++ = '\\';
        *r++ = *e == '?' && !set ? '.' : *e;
    }
    strcpy(r, "$");
    if (regcomp(&rx, re, REG_EXTENDED | REG_ICASE | REG_NOSUB))
        return VI_ERROR_INV_EXPR;
    long h = newobj(FIND, sesn);
    struct obj *f = &O[h];
    for (int i = 0; i < ndev; i++)
        if (!regexec(&rx, D[i].name, 0, 0, 0))
            f->found[f->nfound++] = i;
    regfree(&rx);
    PUT(retcnt, f->nfound);
    if (!f->nfound) {
        f->kind = 0;
        return VI_ERROR_RSRC_NFOUND;
    }
    PUT(findList, h);
    strcpy(desc, D[f->found[f->pos++]].name);
    return VI_SUCCESS;
}

ViStatus viFindNext(long findList, char *desc)
{
    struct obj *f = get(findList, FIND);
    if (!f)
        return VI_ERROR_INV_OBJECT;
    if (f->pos == f->nfound)
        return VI_ERROR_RSRC_NFOUND;
    strcpy(desc, D[f->found[f->pos++]].name);
    return VI_SUCCESS;
}

ViStatus viParseRsrc(long sesn, const char *name, short *intfType, short *intfNum)
{
    return get(sesn, RM) ? parse(name, intfType, intfNum, 0, 0) : VI_ERROR_INV_OBJECT;
}

ViStatus viParseRsrcEx(long sesn, const char *name, short *intfType, short *intfNum, char *cls, char *exp, char *alias)
{
    if (!get(sesn, RM))
        return VI_ERROR_INV_OBJECT;
    PUT(alias, 0);
    return parse(name, intfType, intfNum, cls, exp);
}

static ViStatus lock(struct obj *s, int type, const char *rk, char *ak);

ViStatus viOpen(long sesn, const char *name, long mode, long tmo, long *vi)
{
    char exp[256];
    int i, st = parse(name, 0, 0, 0, exp);
    if (!get(sesn, RM))
        return VI_ERROR_INV_OBJECT;
    if (st)
        return st;
    for (i = 0; i < ndev && strcasecmp(D[i].name, exp); i++);
    if (i == ndev)
        return VI_ERROR_RSRC_NFOUND;
    if (mode & ~(VI_EXCLUSIVE_LOCK | VI_SHARED_LOCK | VI_LOAD_CONFIG))
        return VI_ERROR_INV_ACC_MODE;
    long h = newobj(SESS, sesn);
    struct obj *s = &O[h];
    struct dev *d = &D[i];
    int msg = d->intf == VI_INTF_GPIB || d->intf == VI_INTF_TCPIP || d->intf == VI_INTF_USB || d->intf == VI_INTF_ASRL;
    int reg = d->intf == VI_INTF_VXI || d->intf == VI_INTF_GPIB_VXI || d->intf == VI_INTF_PXI;
    s->dev = i;
    put(s, VI_ATTR_TMO_VALUE, 2000, 0);
    put(s, VI_ATTR_TERMCHAR, 0x0A, 0);
    put(s, VI_ATTR_TERMCHAR_EN, VI_FALSE, 0);
    put(s, VI_ATTR_TRIG_ID, VI_TRIG_SW, 0);
    put(s, VI_ATTR_USER_DATA, 0, 0);
    put(s, VI_ATTR_FILE_APPEND_EN, VI_FALSE, 0);
    put(s, VI_ATTR_INTF_TYPE, d->intf, 1);
    put(s, VI_ATTR_INTF_NUM, d->num, 1);
    put(s, VI_ATTR_RSRC_LOCK_STATE, VI_NO_LOCK, 1);
    put(s, VI_ATTR_WR_BUF_SIZE, 4096, 1);
    put(s, VI_ATTR_RD_BUF_SIZE, 4096, 1);
    put(s, VI_ATTR_IS_VISASTUB, VI_TRUE, 1);
    put(s, VI_ATTR_DEVICE_CLASS, strcmp(d->cls, "INSTR") ? strcmp(d->cls, "MEMACC") ? VI_DEVICE_CLASS_EXTENDED
        : VI_DEVICE_CLASS_MEMORY : msg ? VI_DEVICE_CLASS_MESSAGE_BASED : reg ? VI_DEVICE_CLASS_REGISTER_BASED
        : VI_DEVICE_CLASS_EXTENDED, 1);
    if (d->intf == VI_INTF_GPIB && !strcmp(d->cls, "INTFC")) {
        put(s, VI_ATTR_GPIB_REN_STATE, VI_STATE_UNASSERTED, 1);
        put(s, VI_ATTR_GPIB_ATN_STATE, VI_STATE_UNASSERTED, 1);
        put(s, VI_ATTR_GPIB_CIC_STATE, VI_FALSE, 1);
    }
    s->wb = malloc(4096);
    s->rb = malloc(4096);
    st = mode & VI_EXCLUSIVE_LOCK ? lock(s, VI_EXCLUSIVE_LOCK, 0, 0) : mode & VI_SHARED_LOCK ? lock(s, VI_SHARED_LOCK, 0, 0) : 0;
    if (st) {
        s->kind = 0;
        return st;
    }
    *vi = h;
    return VI_SUCCESS;
}

ViStatus viClose(long vi)
{
    struct obj *o = get(vi, 0);
    if (!o)
        return VI_ERROR_INV_OBJECT;
    for (long h = 1; h < NOBJ; h++)
        if (O[h].kind && O[h].parent == vi)
            viClose(h);
    if (o->kind == SESS) {
        struct dev *d = &D[o->dev];
        for (int i = d->npxi; i--;)
            if (d->pxi[i].owner == vi)
                d->pxi[i] = d->pxi[--d->npxi];
        free(o->wb);
        free(o->rb);
    }
    o->kind = 0;
    return VI_SUCCESS;
}

/* Attributes */

static int text(struct obj *o, int a)
{
    return o->kind == SESS && (a == VI_ATTR_RSRC_NAME || a == VI_ATTR_RSRC_CLASS || a == VI_ATTR_VISASTUB_FILE);
}

ViStatus viGetAttribute(long vi, long attribute, void *state)
{
    struct obj *o = get(vi, 0);
    int a = (int) attribute, i;
    if (!o)
        return VI_ERROR_INV_OBJECT;
    if (text(o, a)) {
        strcpy(state, a == VI_ATTR_RSRC_NAME ? D[o->dev].name : a == VI_ATTR_RSRC_CLASS ? D[o->dev].cls : rfile);
        return VI_SUCCESS;
    }
    if ((i = slot(o, a)) < 0)
        return VI_ERROR_NSUP_ATTR;
    *(long *) state = a == VI_ATTR_RSRC_LOCK_STATE ? lockstate(o->dev) : o->at[i].v;
    return VI_SUCCESS;
}

ViStatus viSetAttribute(long vi, long attribute, long state)
{
    struct obj *o = get(vi, 0);
    int a = (int) attribute, i;
    if (!o)
        return VI_ERROR_INV_OBJECT;
    if (text(o, a))
        return VI_ERROR_ATTR_READONLY;
    if ((i = slot(o, a)) < 0)
        return VI_ERROR_NSUP_ATTR;
    if (o->at[i].ro)
        return VI_ERROR_ATTR_READONLY;
    o->at[i].v = state;
    return VI_SUCCESS;
}

/* Status text */

#define S(code, text) { code, #code ": " text }
static const struct { int code; const char *text; } statuses[] = {
    S(VI_SUCCESS, "the operation completed successfully"),
    S(VI_SUCCESS_TERM_CHAR, "the termination character was read"),
    S(VI_SUCCESS_MAX_CNT, "the number of bytes asked for was read, and more are available"),
    S(VI_SUCCESS_NESTED_EXCLUSIVE, "the session now holds one more exclusive lock"),
    S(VI_SUCCESS_NESTED_SHARED, "the session now holds one more shared lock"),
    S(VI_SUCCESS_EVENT_EN, "the event was already enabled for that mechanism"),
    S(VI_SUCCESS_EVENT_DIS, "the event was already disabled for that mechanism"),
    S(VI_SUCCESS_QUEUE_EMPTY, "there were no events to discard"),
    S(VI_SUCCESS_SYNC, "the asynchronous operation completed at once"),
    S(VI_SUCCESS_TRIG_MAPPED, "the trigger lines were already mapped that way"),
    S(VI_WARN_UNKNOWN_STATUS, "the status code is unknown"),
    S(VI_WARN_NSUP_BUF, "the device has no such buffer"),
    S(VI_ERROR_INV_OBJECT, "the handle is not an open session or object"),
    S(VI_ERROR_RSRC_NFOUND, "no listed resource matches"),
    S(VI_ERROR_INV_EXPR, "the search expression is malformed"),
    S(VI_ERROR_INV_RSRC_NAME, "the resource name is malformed"),
    S(VI_ERROR_INV_ACC_MODE, "the access mode is not valid"),
    S(VI_ERROR_ATTR_READONLY, "the attribute is read-only"),
    S(VI_ERROR_NSUP_ATTR, "the attribute is not supported by this object"),
    S(VI_ERROR_TMO, "the timeout expired before the operation completed"),
    S(VI_ERROR_RSRC_LOCKED, "another session holds a lock on the resource"),
    S(VI_ERROR_INV_LOCK_TYPE, "the lock type is not valid"),
    S(VI_ERROR_SESN_NLOCKED, "the session holds no lock"),
    S(VI_ERROR_INV_EVENT, "the event type is not valid"),
    S(VI_ERROR_INV_MECH, "the event mechanism is not valid"),
    S(VI_ERROR_HNDLR_NINSTALLED, "no handler is installed for the event"),
    S(VI_ERROR_NENABLED, "the event is not enabled for queueing"),
    S(VI_ERROR_INV_HNDLR_REF, "no such handler is installed"),
    S(VI_ERROR_INV_PROT, "the protocol is not valid"),
    S(VI_ERROR_ABORT, "the operation was aborted"),
    S(VI_ERROR_INV_DEGREE, "the degree is not valid"),
    S(VI_ERROR_INV_JOB_ID, "no such job is pending"),
    S(VI_ERROR_FILE_ACCESS, "the file could not be opened"),
    S(VI_ERROR_INV_MASK, "the mask is not valid"),
    S(VI_ERROR_INV_SPACE, "the address space is not valid"),
    S(VI_ERROR_INV_OFFSET, "the offset is outside the address space or reservation"),
    S(VI_ERROR_INV_WIDTH, "the width is not valid"),
    S(VI_ERROR_NSUP_VAR_WIDTH, "source and destination widths differ"),
    S(VI_ERROR_WINDOW_MAPPED, "a window is already mapped"),
    S(VI_ERROR_WINDOW_NMAPPED, "no window is mapped"),
    S(VI_ERROR_INV_SIZE, "the size is not valid"),
    S(VI_ERROR_ALLOC, "not enough room is left"),
    S(VI_ERROR_NSUP_OPER, "the session does not support this operation"),
    S(VI_ERROR_INV_MODE, "the mode is not valid"),
    S(VI_ERROR_NCIC, "the interface is not controller in charge"),
    S(VI_ERROR_INV_PARAMETER, "a parameter is not valid"),
    S(VI_ERROR_INV_LINE, "the line is not valid"),
    S(VI_ERROR_TRIG_NMAPPED, "the trigger lines are not mapped"),
    S(VI_ERROR_LINE_IN_USE, "another session has reserved the line"),
};

ViStatus viStatusDesc(long vi, long status, char *desc)
{
    if (!get(vi, 0))
        return VI_ERROR_INV_OBJECT;
    for (size_t i = 0; i < sizeof statuses / sizeof *statuses; i++)
        if (statuses[i].code == (int) status) {
            snprintf(desc, 256, "%s", statuses[i].text);
            return VI_SUCCESS;
        }
    snprintf(desc, 256, "unknown status code 0x%08X", (unsigned) status);
    return VI_WARN_UNKNOWN_STATUS;
}

/* Locks */

static ViStatus lock(struct obj *s, int type, const char *rk, char *ak)
{
    struct dev *d = &D[s->dev];
    char key[256];
    int excl, shared;
    holders(s->dev, s, &excl, &shared);
    if (type == VI_EXCLUSIVE_LOCK) {
        if (excl || shared)
            return VI_ERROR_RSRC_LOCKED;
        return s->nexcl++ ? VI_SUCCESS_NESTED_EXCLUSIVE : VI_SUCCESS;
    }
    if (type != VI_SHARED_LOCK)
        return VI_ERROR_INV_LOCK_TYPE;
    if (rk && *rk)
        snprintf(key, sizeof key, "%s", rk);
    else if (s->nshared)
        strcpy(key, d->key);
    else
        snprintf(key, sizeof key, "visastub-key-%ld", ++keys);
    if (excl || ((shared || s->nshared) && strcmp(key, d->key)))
        return VI_ERROR_RSRC_LOCKED;
    strcpy(d->key, key);
    if (ak)
        strcpy(ak, key);
    return s->nshared++ ? VI_SUCCESS_NESTED_SHARED : VI_SUCCESS;
}

ViStatus viLock(long vi, long type, long tmo, const char *requestedKey, char *accessKey)
{
    SESS(vi);
    return lock(s, (int) type, requestedKey, accessKey);
}

ViStatus viUnlock(long vi)
{
    SESS(vi);
    if (s->nexcl)
        s->nexcl--;
    else if (s->nshared)
        s->nshared--;
    else
        return VI_ERROR_SESN_NLOCKED;
    return VI_SUCCESS;
}

/* Events */

static int evix(long type)
{
    for (int i = 0; i < NEV; i++)
        if (evids[i] == (int) type)
            return i;
    return -1;
}

static long context(long vi, int ix, const long *a, int n)
{
    long c = newobj(EVENT, vi);
    O[c].ev = ix;
    put(&O[c], VI_ATTR_EVENT_TYPE, evids[ix], 1);
    for (int i = 0; i < n; i += 2)
        put(&O[c], (int) a[i], a[i + 1], 1);
    return c;
}

static void handle(struct obj *s, long c)
{
    for (int i = 0; i < s->nhd; i++)
        if (s->hd[i].ev == O[c].ev)
            s->hd[i].h(hnd(s), evids[O[c].ev], c, s->hd[i].user);
    viClose(c);
}

/* Raises an event on a session: a (attribute, value) pair list gives the context's own attributes. */
static void fire(struct obj *s, int type, const long *a, int n)
{
    int ix = evix(type), m = s->en[ix];
    if (m & VI_HNDLR)
        handle(s, context(hnd(s), ix, a, n));
    if (m & VI_SUSPEND_HNDLR && s->nheld < 64)
        s->held[s->nheld++] = context(hnd(s), ix, a, n);
    if (m & VI_QUEUE && s->nq < 64)
        s->q[s->nq++] = context(hnd(s), ix, a, n);
}
#define FIRE(s, type, ...) fire(s, type, (long[]) { __VA_ARGS__ }, sizeof (long[]) { __VA_ARGS__ } / sizeof (long))

/* Takes from list l the contexts of event index ix (-1: all), closing them or handing them to f. */
static int take(struct obj *s, long *l, int *n, int ix, void (*f)(struct obj *, long))
{
    int k = 0, i, j = 0;
    for (i = 0; i < *n; i++)
        if (ix < 0 || O[l[i]].ev == ix)
            k++, f ? f(s, l[i]) : (void) viClose(l[i]);
        else
            l[j++] = l[i];
    *n = j;
    return k;
}

ViStatus viEnableEvent(long vi, long type, short mech, long context)
{
    SESS(vi);
    int ix = evix(type), old;
    if (ix < 0)
        return VI_ERROR_INV_EVENT;
    if (mech != VI_QUEUE && mech != VI_HNDLR && mech != VI_SUSPEND_HNDLR && mech != (VI_QUEUE | VI_HNDLR)
        && mech != (VI_QUEUE | VI_SUSPEND_HNDLR))
        return VI_ERROR_INV_MECH;
    old = s->en[ix];
    if ((old & mech) == mech)
        return VI_SUCCESS_EVENT_EN;
    if (mech & VI_HNDLR) {
        int i;
        for (i = 0; i < s->nhd && s->hd[i].ev != ix; i++);
        if (i == s->nhd)
            return VI_ERROR_HNDLR_NINSTALLED;
    }
    s->en[ix] = mech & (VI_HNDLR | VI_SUSPEND_HNDLR) ? (old & VI_QUEUE) | mech : old | mech;
    if (mech & VI_HNDLR)
        take(s, s->held, &s->nheld, ix, handle);
    return VI_SUCCESS;
}

ViStatus viDisableEvent(long vi, long type, short mech)
{
    SESS(vi);
    int ix = evix(type), m = mech == (short) VI_ALL_MECH ? 7 : mech, k = 0;
    if (ix < 0 && (int) type != VI_ALL_ENABLED_EVENTS)
        return VI_ERROR_INV_EVENT;
    if (m & ~7)
        return VI_ERROR_INV_MECH;
    for (int i = 0; i < NEV; i++)
        if (ix < 0 || i == ix)
            k |= s->en[i] & m, s->en[i] &= ~m;
    return k ? VI_SUCCESS : VI_SUCCESS_EVENT_DIS;
}

ViStatus viDiscardEvents(long vi, long type, short mech)
{
    SESS(vi);
    int ix = evix(type), k = 0;
    if (ix < 0 && (int) type != VI_ALL_ENABLED_EVENTS)
        return VI_ERROR_INV_EVENT;
    if (mech & VI_QUEUE)
        k += take(s, s->q, &s->nq, ix, 0);
    if (mech & VI_SUSPEND_HNDLR)
        k += take(s, s->held, &s->nheld, ix, 0);
    return k ? VI_SUCCESS : VI_SUCCESS_QUEUE_EMPTY;
}

ViStatus viWaitOnEvent(long vi, long type, long tmo, long *outType, long *outContext)
{
    SESS(vi);
    int ix = evix(type), i, any = 0;
    if (ix < 0 && (int) type != VI_ALL_ENABLED_EVENTS)
        return VI_ERROR_INV_EVENT;
    for (i = 0; i < NEV; i++)
        any |= (ix < 0 || i == ix) && s->en[i] & VI_QUEUE;
    if (!any)
        return VI_ERROR_NENABLED;
    for (i = 0; i < s->nq && ix >= 0 && O[s->q[i]].ev != ix; i++);
    if (i == s->nq)
        return VI_ERROR_TMO;
    long c = s->q[i];
    memmove(s->q + i, s->q + i + 1, (--s->nq - i) * sizeof *s->q);
    PUT(outType, evids[O[c].ev]);
    if (outContext)
        *outContext = c;
    else
        viClose(c);
    return VI_SUCCESS;
}

ViStatus viInstallHandler(long vi, long type, Hndlr h, void *user)
{
    SESS(vi);
    int ix = evix(type);
    if (ix < 0)
        return VI_ERROR_INV_EVENT;
    if (s->nhd == 16)
        return VI_ERROR_ALLOC;
    s->hd[s->nhd].ev = ix;
    s->hd[s->nhd].h = h;
    s->hd[s->nhd++].user = user;
    return VI_SUCCESS;
}

ViStatus viUninstallHandler(long vi, long type, Hndlr h, void *user)
{
    SESS(vi);
    int ix = evix(type), i, j = 0;
    if (ix < 0)
        return VI_ERROR_INV_EVENT;
    for (i = 0; i < s->nhd; i++)
        if (s->hd[i].ev != ix || (h && (s->hd[i].h != h || s->hd[i].user != user)))
            s->hd[j++] = s->hd[i];
    if (j == s->nhd)
        return VI_ERROR_INV_HNDLR_REF;
    s->nhd = j;
    return VI_SUCCESS;
}

/* Message I/O */

static ViStatus rd(struct obj *s, unsigned char *buf, long cnt, long *ret)
{
    struct dev *d = &D[s->dev];
    int tc = A(s, VI_ATTR_TERMCHAR_EN) ? (int) (A(s, VI_ATTR_TERMCHAR) & 0xFF) : -1;
    long n = 0;
    if (!d->qn) {
        PUT(ret, 0);
        return VI_ERROR_TMO;
    }
    while (n < cnt && n < d->qn && (n == 0 || d->q[n - 1] != tc))
        buf[n] = d->q[n], n++;
    memmove(d->q, d->q + n, d->qn -= n);
    PUT(ret, n);
    return n && buf[n - 1] == tc ? VI_SUCCESS_TERM_CHAR : d->qn ? VI_SUCCESS_MAX_CNT : VI_SUCCESS;
}

static void done(struct obj *s, long id, ViStatus st, long n)
{
    FIRE(s, VI_EVENT_IO_COMPLETION, VI_ATTR_JOB_ID, id, VI_ATTR_STATUS, (int) st, VI_ATTR_RET_COUNT, n);
}

/* Ends pending job j of the session. */
static void complete(struct obj *s, int j, ViStatus st, long n)
{
    long id = s->job[j].id;
    memmove(s->job + j, s->job + j + 1, (--s->njob - j) * sizeof *s->job);
    done(s, id, st, n);
}

/* Bytes written to a device go to its queue, where they complete the reads that wait for them. */
static void wr(struct dev *d, const void *buf, long cnt)
{
    d->q = realloc(d->q, d->qn + cnt + 1);
    memcpy(d->q + d->qn, buf, cnt);
    d->qn += cnt;
    for (int h = 1; h < NOBJ; h++)
        while (d->qn && O[h].kind == SESS && &D[O[h].dev] == d && O[h].njob) {
            long n;
            ViStatus st = rd(&O[h], O[h].job[0].buf, O[h].job[0].cnt, &n);
            complete(&O[h], 0, st, n);
        }
}

ViStatus viRead(long vi, unsigned char *buf, long cnt, long *retCnt)
{
    DEVCALL(vi);
    return rd(s, buf, cnt, retCnt);
}

ViStatus viWrite(long vi, const unsigned char *buf, long cnt, long *retCnt)
{
    DEVCALL(vi);
    wr(d, buf, cnt);
    PUT(retCnt, cnt);
    return VI_SUCCESS;
}

ViStatus viReadSTB(long vi, short *status)
{
    DEVCALL(vi);
    *status = d->qn ? 0x10 : 0;
    return VI_SUCCESS;
}

ViStatus viClear(long vi)
{
    DEVCALL(vi);
    d->qn = s->wn = s->rn = s->rp = 0;
    return VI_SUCCESS;
}

ViStatus viAssertTrigger(long vi, short protocol)
{
    DEVCALL(vi);
    if (protocol != VI_TRIG_PROT_DEFAULT && protocol != VI_TRIG_PROT_ON && protocol != VI_TRIG_PROT_OFF
        && protocol != VI_TRIG_PROT_SYNC)
        return VI_ERROR_INV_PROT;
    FIRE(s, VI_EVENT_TRIG, VI_ATTR_RECV_TRIG_ID, A(s, VI_ATTR_TRIG_ID));
    return VI_SUCCESS;
}

/* Asynchronous and file I/O */

ViStatus viWriteAsync(long vi, const unsigned char *buf, long cnt, long *jobId)
{
    DEVCALL(vi);
    long id = ++jobs;
    PUT(jobId, id);
    wr(d, buf, cnt);
    done(s, id, VI_SUCCESS, cnt);
    return VI_SUCCESS_SYNC;
}

ViStatus viReadAsync(long vi, unsigned char *buf, long cnt, long *jobId)
{
    DEVCALL(vi);
    if (s->njob == 16)
        return VI_ERROR_ALLOC;
    s->job[s->njob].id = ++jobs;
    s->job[s->njob].buf = buf;
    s->job[s->njob++].cnt = cnt;
    PUT(jobId, jobs);
    if (!d->qn)
        return VI_SUCCESS;
    long n;
    ViStatus st = rd(s, buf, cnt, &n);
    complete(s, s->njob - 1, st, n);
    return VI_SUCCESS_SYNC;
}

ViStatus viTerminate(long vi, short degree, long jobId)
{
    SESS(vi);
    int j;
    if (degree != VI_NULL)
        return VI_ERROR_INV_DEGREE;
    for (j = 0; j < s->njob && s->job[j].id != jobId; j++);
    if (j == s->njob)
        return VI_ERROR_INV_JOB_ID;
    complete(s, j, VI_ERROR_ABORT, 0);
    return VI_SUCCESS;
}

ViStatus viReadToFile(long vi, const char *fileName, long cnt, long *retCnt)
{
    DEVCALL(vi);
    FILE *f = fopen(fileName, A(s, VI_ATTR_FILE_APPEND_EN) ? "ab" : "wb");
    if (!f)
        return VI_ERROR_FILE_ACCESS;
    unsigned char *buf = malloc(cnt + 1);
    long n;
    ViStatus st = rd(s, buf, cnt, &n);
    fwrite(buf, 1, n, f);
    fclose(f);
    free(buf);
    PUT(retCnt, n);
    return st;
}

ViStatus viWriteFromFile(long vi, const char *fileName, long cnt, long *retCnt)
{
    DEVCALL(vi);
    FILE *f = fopen(fileName, "rb");
    if (!f)
        return VI_ERROR_FILE_ACCESS;
    unsigned char *buf = malloc(cnt + 1);
    long n = fread(buf, 1, cnt, f);
    fclose(f);
    wr(d, buf, n);
    free(buf);
    PUT(retCnt, n);
    return VI_SUCCESS;
}

/* Buffered I/O */

static void flushw(struct obj *s)
{
    wr(&D[s->dev], s->wb, s->wn);
    s->wn = 0;
}

static void bufwrite(struct obj *s, const unsigned char *buf, long cnt)
{
    long size = A(s, VI_ATTR_WR_BUF_SIZE);
    if (!size)
        return wr(&D[s->dev], buf, cnt);
    while (cnt) {
        long k = cnt < size - s->wn ? cnt : size - s->wn;
        memcpy(s->wb + s->wn, buf, k);
        s->wn += k, buf += k, cnt -= k;
        if (s->wn == size)
            flushw(s);
    }
}

/* Next byte through the read buffer, refilled from the device when empty; -1 when there is none. */
static int bufgetc(struct obj *s)
{
    if (s->rp == s->rn) {
        s->rp = 0;
        rd(s, s->rb, A(s, VI_ATTR_RD_BUF_SIZE), &s->rn);
    }
    return s->rp < s->rn ? s->rb[s->rp++] : -1;
}

ViStatus viSetBuf(long vi, short mask, long size)
{
    SESS(vi);
    if (mask & ~(VI_READ_BUF | VI_WRITE_BUF | VI_IO_IN_BUF | VI_IO_OUT_BUF))
        return VI_ERROR_INV_MASK;
    if (mask & VI_WRITE_BUF) {
        s->wb = realloc(s->wb, size + 1);
        s->wn = s->wn < size ? s->wn : size;
        A(s, VI_ATTR_WR_BUF_SIZE) = size;
    }
    if (mask & VI_READ_BUF) {
        s->rb = realloc(s->rb, size + 1);
        s->rn = s->rp = 0;
        A(s, VI_ATTR_RD_BUF_SIZE) = size;
    }
    return mask & (VI_IO_IN_BUF | VI_IO_OUT_BUF) ? VI_WARN_NSUP_BUF : VI_SUCCESS;
}

ViStatus viFlush(long vi, short mask)
{
    DEVCALL(vi);
    if (mask & ~0xFF)
        return VI_ERROR_INV_MASK;
    if (mask & VI_WRITE_BUF)
        flushw(s);
    if (mask & VI_WRITE_BUF_DISCARD)
        s->wn = 0;
    if (mask & (VI_READ_BUF | VI_READ_BUF_DISCARD))
        s->rn = s->rp = 0;
    if (mask & (VI_IO_IN_BUF | VI_IO_IN_BUF_DISCARD))
        d->qn = 0;
    return VI_SUCCESS;
}

ViStatus viBufWrite(long vi, const unsigned char *buf, long cnt, long *retCnt)
{
    DEVCALL(vi);
    bufwrite(s, buf, cnt);
    PUT(retCnt, cnt);
    return VI_SUCCESS;
}

ViStatus viBufRead(long vi, unsigned char *buf, long cnt, long *retCnt)
{
    DEVCALL(vi);
    long n = 0;
    int c;
    while (n < cnt && (n == 0 || s->rp < s->rn) && (c = bufgetc(s)) >= 0)
        buf[n++] = c;
    PUT(retCnt, n);
    return n || !cnt ? VI_SUCCESS : VI_ERROR_TMO;
}

/* Formatted I/O: each variadic call hands its arguments on to its va_list form. */

#define VARIADIC(call, last, vcall) \
    ViStatus call { va_list ap; va_start(ap, last); ViStatus st = vcall; va_end(ap); return st; }

static void sendf(struct obj *s, const char *fmt, va_list ap)
{
    char *t;
    int n = vasprintf(&t, fmt, ap);
    bufwrite(s, (unsigned char *) t, n);
    if (n && t[n - 1] == '\n')
        flushw(s);
    free(t);
}

/* Reads up to and including the first newline, or all there is; null when nothing is there. */
static char *recvline(struct obj *s)
{
    char *t = 0;
    long n = 0;
    int c;
    while ((n == 0 || t[n - 1] != '\n') && (c = bufgetc(s)) >= 0)
        t = realloc(t, n + 2), t[n++] = c, t[n] = 0;
    return t;
}

ViStatus viVPrintf(long vi, const char *fmt, va_list ap)
{
    DEVCALL(vi);
    sendf(s, fmt, ap);
    return VI_SUCCESS;
}

ViStatus viVScanf(long vi, const char *fmt, va_list ap)
{
    DEVCALL(vi);
    char *t = recvline(s);
    if (!t)
        return VI_ERROR_TMO;
    vsscanf(t, fmt, ap);
    free(t);
    return VI_SUCCESS;
}

ViStatus viVSPrintf(long vi, char *buf, const char *fmt, va_list ap)
{
    if (!get(vi, 0))
        return VI_ERROR_INV_OBJECT;
    vsprintf(buf, fmt, ap);
    return VI_SUCCESS;
}

ViStatus viVSScanf(long vi, const char *buf, const char *fmt, va_list ap)
{
    if (!get(vi, 0))
        return VI_ERROR_INV_OBJECT;
    vsscanf(buf, fmt, ap);
    return VI_SUCCESS;
}

/* Steps ap over the arguments that printf takes for fmt. */
static void skipargs(const char *f, va_list *ap)
{
    while ((f = strchr(f, '%'))) {
        int l = 0;
        for (f++; *f && strchr("-+ #0123456789.*hlLqjzt'", *f); f++) {
            if (*f == '*')
                va_arg(*ap, int);
            l |= strchr("lLqjzt", *f) != 0;
        }
        if (!*f)
            break;
        if (strchr("eEfFgGaA", *f))
            va_arg(*ap, double);
        else if (strchr("sSpn", *f))
            va_arg(*ap, void *);
        else if (*f != '%')
            l ? (void) va_arg(*ap, long) : (void) va_arg(*ap, int);
        f++;
    }
}

ViStatus viVQueryf(long vi, const char *writeFmt, const char *readFmt, va_list ap)
{
    DEVCALL(vi);
    va_list w, r;
    va_copy(w, ap);
    sendf(s, writeFmt, w);
    va_end(w);
    flushw(s);
    /* A va_list is an array on x86-64 and a struct on arm64: step a local copy by its address. */
    va_copy(r, ap);
    skipargs(writeFmt, &r);
    char *t = recvline(s);
    ViStatus st = t ? VI_SUCCESS : VI_ERROR_TMO;
    if (t)
        vsscanf(t, readFmt, r);
    va_end(r);
    free(t);
    return st;
}

VARIADIC(viPrintf(long vi, const char *fmt, ...), fmt, viVPrintf(vi, fmt, ap))
VARIADIC(viScanf(long vi, const char *fmt, ...), fmt, viVScanf(vi, fmt, ap))
VARIADIC(viSPrintf(long vi, char *buf, const char *fmt, ...), fmt, viVSPrintf(vi, buf, fmt, ap))
VARIADIC(viSScanf(long vi, const char *buf, const char *fmt, ...), fmt, viVSScanf(vi, buf, fmt, ap))
VARIADIC(viQueryf(long vi, const char *writeFmt, const char *readFmt, ...), readFmt, viVQueryf(vi, writeFmt, readFmt, ap))

/* Register memory: 0x10000 bytes in each of the spaces A16 to A64, PXI CFG and BAR0 to BAR5. */

static unsigned char *at(struct obj *s, int space, unsigned long off, unsigned long len, ViStatus *st)
{
    struct dev *d = &D[s->dev];
    int i = space >= VI_A16_SPACE && space <= VI_A64_SPACE ? space - VI_A16_SPACE
        : space >= VI_PXI_CFG_SPACE && space <= VI_PXI_BAR5_SPACE ? space - VI_PXI_CFG_SPACE + 4 : -1;
    *st = i < 0 ? VI_ERROR_INV_SPACE : off > MEMSZ || len > MEMSZ - off ? VI_ERROR_INV_OFFSET : VI_SUCCESS;
    if (*st)
        return 0;
    if (!d->mem[i])
        d->mem[i] = calloc(MEMSZ, 1);
    return d->mem[i] + off;
}

/* Copies n elements of width w in or out; 32-bit elements stand in C longs on the caller's side. */
static ViStatus blk(long vi, short space, unsigned long off, long n, int w, void *buf, int in)
{
    DEVCALL(vi);
    ViStatus st;
    unsigned char *p = at(s, space, off, (unsigned long) n * w, &st);
    if (!p)
        return st;
    if (w != 4)
        memcpy(in ? buf : p, in ? p : buf, n * w);
    else
        for (long i = 0; i < n; i++)
            if (in)
                ((long *) buf)[i] = ((uint32_t *) p)[i];
            else
                ((uint32_t *) p)[i] = ((long *) buf)[i];
    return VI_SUCCESS;
}

#define REG(W, T) \
    ViStatus viIn##W(long vi, short sp, long off, T *v) { return blk(vi, sp, off, 1, W / 8, v, 1); } \
    ViStatus viIn##W##Ex(long vi, short sp, uint64_t off, T *v) { return blk(vi, sp, off, 1, W / 8, v, 1); } \
    ViStatus viOut##W(long vi, short sp, long off, T v) { return blk(vi, sp, off, 1, W / 8, &v, 0); } \
    ViStatus viOut##W##Ex(long vi, short sp, uint64_t off, T v) { return blk(vi, sp, off, 1, W / 8, &v, 0); } \
    ViStatus viMoveIn##W(long vi, short sp, long off, long n, T *b) { return blk(vi, sp, off, n, W / 8, b, 1); } \
    ViStatus viMoveIn##W##Ex(long vi, short sp, uint64_t off, long n, T *b) { return blk(vi, sp, off, n, W / 8, b, 1); } \
    ViStatus viMoveOut##W(long vi, short sp, long off, long n, T *b) { return blk(vi, sp, off, n, W / 8, b, 0); } \
    ViStatus viMoveOut##W##Ex(long vi, short sp, uint64_t off, long n, T *b) { return blk(vi, sp, off, n, W / 8, b, 0); } \
    void viPeek##W(long vi, void *a, T *v) { uint##W##_t x; memcpy(&x, a, sizeof x); *v = x; } \
    void viPoke##W(long vi, void *a, T v) { uint##W##_t x = v; memcpy(a, &x, sizeof x); }
REG(8, uint8_t)
REG(16, uint16_t)
REG(32, long)
REG(64, uint64_t)

static ViStatus move(struct obj *s, short ss, unsigned long so, short sw, short ds, unsigned long dof, short dw, long n)
{
    ViStatus st;
    unsigned char *src, *dst;
    if ((sw != 1 && sw != 2 && sw != 4 && sw != 8) || (dw != 1 && dw != 2 && dw != 4 && dw != 8))
        return VI_ERROR_INV_WIDTH;
    if (sw != dw)
        return VI_ERROR_NSUP_VAR_WIDTH;
    if (!(src = at(s, ss, so, (unsigned long) n * sw, &st)) || !(dst = at(s, ds, dof, (unsigned long) n * sw, &st)))
        return st;
    memmove(dst, src, n * sw);
    return VI_SUCCESS;
}

static ViStatus moveasync(struct obj *s, ViStatus st, long *jobId)
{
    PUT(jobId, ++jobs);
    FIRE(s, VI_EVENT_IO_COMPLETION, VI_ATTR_JOB_ID, jobs, VI_ATTR_STATUS, (int) st);
    return VI_SUCCESS_SYNC;
}

ViStatus viMove(long vi, short ss, long so, short sw, short ds, long dof, short dw, long n)
{
    DEVCALL(vi);
    return move(s, ss, so, sw, ds, dof, dw, n);
}

ViStatus viMoveEx(long vi, short ss, uint64_t so, short sw, short ds, uint64_t dof, short dw, long n)
{
    DEVCALL(vi);
    return move(s, ss, so, sw, ds, dof, dw, n);
}

ViStatus viMoveAsync(long vi, short ss, long so, short sw, short ds, long dof, short dw, long n, long *jobId)
{
    DEVCALL(vi);
    return moveasync(s, move(s, ss, so, sw, ds, dof, dw, n), jobId);
}

ViStatus viMoveAsyncEx(long vi, short ss, uint64_t so, short sw, short ds, uint64_t dof, short dw, long n, long *jobId)
{
    DEVCALL(vi);
    return moveasync(s, move(s, ss, so, sw, ds, dof, dw, n), jobId);
}

ViStatus viMapAddressEx(long vi, short space, uint64_t off, long size, short access, void *suggested, void **address)
{
    DEVCALL(vi);
    ViStatus st;
    if (s->win)
        return VI_ERROR_WINDOW_MAPPED;
    if (!(s->win = at(s, space, off, size, &st)))
        return st;
    *address = s->win;
    return VI_SUCCESS;
}

ViStatus viMapAddress(long vi, short space, long off, long size, short access, void *suggested, void **address)
{
    return viMapAddressEx(vi, space, off, size, access, suggested, address);
}

ViStatus viUnmapAddress(long vi)
{
    SESS(vi);
    if (!s->win)
        return VI_ERROR_WINDOW_NMAPPED;
    s->win = 0;
    return VI_SUCCESS;
}

/* Device memory: reservations in the A24 space, first fit. */

ViStatus viMemAllocEx(long vi, long size, uint64_t *offset)
{
    DEVCALL(vi);
    unsigned long n = size, c;
    if (!size)
        return VI_ERROR_INV_SIZE;
    for (int i = -1, j; i < d->nres && d->nres < 64; i++) {
        c = i < 0 ? 0 : d->res[i].off + d->res[i].size;
        for (j = 0; j < d->nres && (c + n <= d->res[j].off || c >= d->res[j].off + d->res[j].size); j++);
        if (j == d->nres && n <= MEMSZ && c <= MEMSZ - n) {
            d->res[d->nres].off = c;
            d->res[d->nres++].size = n;
            *offset = c;
            return VI_SUCCESS;
        }
    }
    return VI_ERROR_ALLOC;
}

ViStatus viMemAlloc(long vi, long size, long *offset)
{
    uint64_t off;
    ViStatus st = viMemAllocEx(vi, size, &off);
    if (!st)
        *offset = off;
    return st;
}

ViStatus viMemFreeEx(long vi, uint64_t offset)
{
    DEVCALL(vi);
    for (int i = 0; i < d->nres; i++)
        if (d->res[i].off == offset) {
            d->res[i] = d->res[--d->nres];
            return VI_SUCCESS;
        }
    return VI_ERROR_INV_OFFSET;
}

ViStatus viMemFree(long vi, long offset)
{
    return viMemFreeEx(vi, offset);
}

/* GPIB bus control, on a GPIB INTFC session */

#define INTFC(vi) DEVCALL(vi); ON(d->intf == VI_INTF_GPIB && !strcmp(d->cls, "INTFC"))

ViStatus viGpibControlREN(long vi, short mode)
{
    /* The REN state that each mode leaves, indexed by the VI_GPIB_REN_ modes 0 to 6. */
    static const signed char ren[] = { VI_STATE_UNASSERTED, VI_STATE_ASSERTED, VI_STATE_UNASSERTED, VI_STATE_ASSERTED,
                                       VI_STATE_ASSERTED, VI_STATE_ASSERTED, VI_STATE_UNKNOWN };
    INTFC(vi);
    if (mode < 0 || mode >= (short) sizeof ren)
        return VI_ERROR_INV_MODE;
    if (mode != VI_GPIB_REN_ADDRESS_GTL)
        A(s, VI_ATTR_GPIB_REN_STATE) = ren[mode];
    return VI_SUCCESS;
}

ViStatus viGpibControlATN(long vi, short mode)
{
    INTFC(vi);
    if (mode != VI_GPIB_ATN_DEASSERT && mode != VI_GPIB_ATN_ASSERT && mode != VI_GPIB_ATN_DEASSERT_HANDSHAKE
        && mode != VI_GPIB_ATN_ASSERT_IMMEDIATE)
        return VI_ERROR_INV_MODE;
    A(s, VI_ATTR_GPIB_ATN_STATE) = mode == VI_GPIB_ATN_ASSERT || mode == VI_GPIB_ATN_ASSERT_IMMEDIATE
        ? VI_STATE_ASSERTED : VI_STATE_UNASSERTED;
    return VI_SUCCESS;
}

ViStatus viGpibSendIFC(long vi)
{
    INTFC(vi);
    A(s, VI_ATTR_GPIB_CIC_STATE) = VI_TRUE;
    FIRE(s, VI_EVENT_GPIB_CIC, VI_ATTR_GPIB_RECV_CIC_STATE, VI_TRUE);
    return VI_SUCCESS;
}

ViStatus viGpibCommand(long vi, const unsigned char *buf, long cnt, long *retCnt)
{
    INTFC(vi);
    if (!A(s, VI_ATTR_GPIB_CIC_STATE))
        return VI_ERROR_NCIC;
    PUT(retCnt, cnt);
    return VI_SUCCESS;
}

ViStatus viGpibPassControl(long vi, short primAddr, short secAddr)
{
    INTFC(vi);
    if (!A(s, VI_ATTR_GPIB_CIC_STATE))
        return VI_ERROR_NCIC;
    if (primAddr < 0 || primAddr > 30 || ((secAddr < 0 || secAddr > 30) && secAddr != (short) VI_NO_SEC_ADDR))
        return VI_ERROR_INV_PARAMETER;
    A(s, VI_ATTR_GPIB_CIC_STATE) = VI_FALSE;
    FIRE(s, VI_EVENT_GPIB_CIC, VI_ATTR_GPIB_RECV_CIC_STATE, VI_FALSE);
    return VI_SUCCESS;
}

/* VXI, on VXI and GPIB-VXI INSTR sessions */

#define VXI(vi) DEVCALL(vi); ON((d->intf == VI_INTF_VXI || d->intf == VI_INTF_GPIB_VXI) && !strcmp(d->cls, "INSTR"))

ViStatus viVxiCommandQuery(long vi, short mode, long cmd, long *response)
{
    VXI(vi);
    /* The high byte gives the command's width in bytes, the low byte the response's. */
    int c = mode >> 8, r = mode & 0xFF;
    if ((c != 0 && c != 2 && c != 4) || (r != 0 && r != 2 && r != 4) || (!c && !r) || (c == 2 && r == 4))
        return VI_ERROR_INV_MODE;
    if (c)
        d->vxi = c == 2 ? (uint16_t) cmd : (uint32_t) cmd;
    if (r)
        *response = r == 2 ? (uint16_t) d->vxi : (uint32_t) d->vxi;
    return VI_SUCCESS;
}

ViStatus viAssertUtilSignal(long vi, short line)
{
    VXI(vi);
    if (line == VI_UTIL_ASSERT_SYSRESET)
        fire(s, VI_EVENT_VXI_VME_SYSRESET, 0, 0);
    else if (line == VI_UTIL_ASSERT_SYSFAIL)
        fire(s, VI_EVENT_VXI_VME_SYSFAIL, 0, 0);
    else if (line != VI_UTIL_DEASSERT_SYSFAIL)
        return VI_ERROR_INV_LINE;
    return VI_SUCCESS;
}

ViStatus viAssertIntrSignal(long vi, short mode, long statusID)
{
    VXI(vi);
    if (mode == VI_ASSERT_SIGNAL)
        FIRE(s, VI_EVENT_VXI_SIGP, VI_ATTR_SIGP_STATUS_ID, statusID);
    else if (mode >= VI_ASSERT_USE_ASSIGNED && mode <= VI_ASSERT_IRQ7)
        FIRE(s, VI_EVENT_VXI_VME_INTR, VI_ATTR_INTR_STATUS_ID, statusID, VI_ATTR_RECV_INTR_LEVEL,
             mode == VI_ASSERT_USE_ASSIGNED ? VI_UNKNOWN_LEVEL : mode);
    else
        return VI_ERROR_INV_MODE;
    return VI_SUCCESS;
}

/* Trigger mapping, on VXI and PXI sessions: the lines are the ids 0 (TTL0) to 31 (STAR_VXI2). */

#define LINE(t) ((t) >= VI_TRIG_TTL0 && (t) <= VI_TRIG_STAR_VXI2)

ViStatus viMapTrigger(long vi, short src, short dest, short mode)
{
    DEVCALL(vi);
    ON(d->intf == VI_INTF_VXI || d->intf == VI_INTF_PXI);
    if (mode != VI_NULL)
        return VI_ERROR_INV_MODE;
    if (!LINE(src) || !LINE(dest) || src == dest)
        return VI_ERROR_INV_LINE;
    if (d->tmap[src] & 1U << dest)
        return VI_SUCCESS_TRIG_MAPPED;
    d->tmap[src] |= 1U << dest;
    return VI_SUCCESS;
}

ViStatus viUnmapTrigger(long vi, short src, short dest)
{
    DEVCALL(vi);
    ON(d->intf == VI_INTF_VXI || d->intf == VI_INTF_PXI);
    if (!LINE(src) || (dest != VI_TRIG_ALL && (!LINE(dest) || src == dest)))
        return VI_ERROR_INV_LINE;
    uint32_t m = dest == VI_TRIG_ALL ? ~0U : 1U << dest;
    if (!(d->tmap[src] & m))
        return VI_ERROR_TRIG_NMAPPED;
    d->tmap[src] &= ~m;
    return VI_SUCCESS;
}

/* USB control transfers: the loopback device keeps what is sent under (request, value, index). */

static int usbslot(struct dev *d, short req, short val, short idx)
{
    int i;
    for (i = 0; i < d->nusb && (d->usb[i].req != req || d->usb[i].val != val || d->usb[i].idx != idx); i++);
    return i;
}

ViStatus viUsbControlOut(long vi, short type, short req, short val, short idx, short len, const unsigned char *buf)
{
    DEVCALL(vi);
    ON(d->intf == VI_INTF_USB);
    int i = usbslot(d, req, val, idx);
    if (type & 0x80)
        return VI_ERROR_INV_PARAMETER;
    if (i == 16)
        return VI_ERROR_ALLOC;
    d->nusb += i == d->nusb;
    d->usb[i].req = req, d->usb[i].val = val, d->usb[i].idx = idx, d->usb[i].n = len;
    d->usb[i].b = realloc(d->usb[i].b, d->usb[i].n + 1);
    memcpy(d->usb[i].b, buf, d->usb[i].n);
    return VI_SUCCESS;
}

ViStatus viUsbControlIn(long vi, short type, short req, short val, short idx, short len, unsigned char *buf, short *retCnt)
{
    DEVCALL(vi);
    ON(d->intf == VI_INTF_USB);
    int i = usbslot(d, req, val, idx);
    unsigned short n = i < d->nusb ? d->usb[i].n : 0;
    if (!(type & 0x80))
        return VI_ERROR_INV_PARAMETER;
    n = n < (unsigned short) len ? n : (unsigned short) len;
    memcpy(buf, n ? d->usb[i].b : buf, n);
    PUT(retCnt, n);
    return VI_SUCCESS;
}

/* PXI trigger reservation: all the (bus, line) pairs, or none. */

ViStatus viPxiReserveTriggers(long vi, short cnt, const short *buses, const short *lines, short *failed)
{
    DEVCALL(vi);
    ON(d->intf == VI_INTF_PXI);
    int i, j;
    for (i = 0; i < cnt; i++)
        if (lines[i] < VI_TRIG_TTL0 || lines[i] > VI_TRIG_TTL7)
            return VI_ERROR_INV_LINE;
    for (i = 0; i < cnt; i++)
        for (j = 0; j < d->npxi; j++)
            if (d->pxi[j].bus == buses[i] && d->pxi[j].line == lines[i] && d->pxi[j].owner != vi) {
                PUT(failed, i);
                return VI_ERROR_LINE_IN_USE;
            }
    for (i = 0; i < cnt && d->npxi < 64; i++) {
        for (j = 0; j < d->npxi && (d->pxi[j].bus != buses[i] || d->pxi[j].line != lines[i]); j++);
        if (j == d->npxi)
            d->pxi[d->npxi].bus = buses[i], d->pxi[d->npxi].line = lines[i], d->pxi[d->npxi++].owner = vi;
    }
    return VI_SUCCESS;
}
