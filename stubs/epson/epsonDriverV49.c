/*
 * Stand-in for the Epson device library epsonDriverV49 (libepsonDriverV49.so), the natives of
 * epson.sharedLibrary.epsonDriver used by the 006_epson JavaPOS services. The real library drives
 * the fiscal printer, cash drawer, line display and electronic journal; it can't be had here.
 *
 * This is a plain simulated device, one per process, built from how epson.epsonCashUtil calls it
 * (names, argument order, return codes as the services read them). Not a copy of the real thing.
 *  - fiscal printer: state 1 idle, 2 fiscal receipt open, 5 non-fiscal document open; a call in
 *    the wrong state returns -14 (the services report it as JPOS_EFPTR_WRONG_STATE); amounts are
 *    JavaPOS currency (1/10000), quantities are scaled by 1000; printed lines go to the output and
 *    to the journal;
 *  - journal: one 54-character record per printed line, "NNNN text" (NNNN = document number);
 *  - cash drawer: closed until OpenDrawer; it then reads open for EPSON_DRAWER_OPEN_READS state
 *    reads (default 3) and closes by itself, as if pushed shut;
 *  - line display: two rows, shown on each write.
 * Everything printed or shown is written, one line each, to the file named by EPSON_DEVICE_OUT
 * (appended), or to stdout. epsonCashUtil serializes all calls, so no locking here.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *          -o libepsonDriverV49.so epsonDriverV49.c
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_epson_sharedLibrary_epsonDriver_##name
#define WRONG_STATE (-14)
#define JRN_MAX 4000
#define REC_LEN 54

static FILE *out;
static int state = 1;                     /* 1 idle, 2 fiscal receipt, 5 non-fiscal */
static int docs, recs, voids, nonfiscals, zreports, training, voided, paying;
/* a receipt of refunds only: what is paid is what the refunds add up to, the negated receipt total */
static int refund_rec;
static long rec_total, rec_paid, not_paid, day_total, grand_total, day_refund, day_void, day_disc;
static long vat_day[100], vat_grand[100];
static int vat_rate[100];
static char header[10][64], trailer[10][64], add_header[64], add_trailer[64];
static char journal[JRN_MAX][REC_LEN + 1];
static int jrn_count, jrn_cursor;
static int drawer_open, drawer_reads;
static char row0[64], row1[64];

static void emit(const char *dev, const char *fmt, va_list ap) {
    if (!out) {
        const char *path = getenv("EPSON_DEVICE_OUT");
        out = (path && *path) ? fopen(path, "a") : NULL;
        if (!out) out = stdout;
    }
    fprintf(out, "[%s] ", dev);
    vfprintf(out, fmt, ap);
    fputc('\n', out);
    fflush(out);
}

static void say(const char *dev, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    emit(dev, fmt, ap);
    va_end(ap);
}

/* A printed line: to the output and, as one record, to the journal. */
static void prn(const char *fmt, ...) {
    char line[256];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    say("printer", "%s", line);
    if (jrn_count < JRN_MAX)
        snprintf(journal[jrn_count++], REC_LEN + 1, "%04d %-49.49s", docs, line);
}

static const char *txt(JNIEnv *env, jbyteArray a, char *buf, int size) {
    int n = a ? (*env)->GetArrayLength(env, a) : 0;
    if (n > size - 1) n = size - 1;
    if (n > 0) (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *)buf);
    buf[n] = 0;
    while (n > 0 && buf[n - 1] == ' ') buf[--n] = 0;
    return buf;
}

static const char *money(long v, char *buf) {
    sprintf(buf, "%s%ld.%02ld", v < 0 ? "-" : "", labs(v) / 10000, labs(v) % 10000 / 100);
    return buf;
}

static jstring str(JNIEnv *env, const char *fmt, ...) {
    char buf[128];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    return (*env)->NewStringUTF(env, buf);
}

static void item(const char *what, const char *desc, int qty, long price, int vat, int sign) {
    char m[32], t[32];
    long total = price * qty / 1000 * sign;
    int w = 24 - (int)strlen(what);
    rec_total += total;
    if (vat >= 0 && vat < 100) vat_day[vat] += total;
    if (qty != 1000) prn("  %d.%03d x %s", qty / 1000, qty % 1000, money(price, m));
    prn("%s%-*.*s %12s  VAT%d", what, w, w, desc, money(total, t), vat);
}

static void pre_post(JNIEnv *env, jbyteArray line) {
    char b[128];
    if (*txt(env, line, b, sizeof b)) prn("%s", b);
}

static int begin_doc(const char *title) {
    docs++;
    prn("---- %s ----", title);
    return 0;
}

/* ---------------------------------------------------------------- fiscal printer */
FN(jint, OpenPrinterDriver)(JNIEnv *env, jobject o, jint port, jint baudrate, jint parity, jint databit,
                            jint stopbit, jstring POSID, jint Z_day_total, jint fixed_payment_line) {
    say("printer", "open port %d, %d baud", port, baudrate);
    return 3;   /* capability level: subtotal, check total, additional lines, positive adjustments */
}
FN(void, ClosePrinterDriver)(JNIEnv *env, jobject o) { say("printer", "close"); }
FN(jint, SetDebugFileName)(JNIEnv *env, jobject o, jbyteArray text, jlong len) { return 0; }
FN(jint, SetTrailerFileName)(JNIEnv *env, jobject o, jbyteArray text) { return 0; }
FN(jint, SetAdditionalHeader)(JNIEnv *env, jobject o, jbyteArray text) {
    txt(env, text, add_header, sizeof add_header);
    return 0;
}
FN(jint, SetAdditionalTrailer)(JNIEnv *env, jobject o, jbyteArray text) {
    txt(env, text, add_trailer, sizeof add_trailer);
    return 0;
}
FN(jint, SetHeaderLine)(JNIEnv *env, jobject o, jint line, jbyteArray text, jint type) {
    if (line < 1 || line > 10) return -1;
    txt(env, text, header[line - 1], sizeof header[0]);
    return 0;
}
FN(jint, SetTrailerLine)(JNIEnv *env, jobject o, jint line, jbyteArray text, jint type) {
    if (line < 1 || line > 10) return -1;
    txt(env, text, trailer[line - 1], sizeof trailer[0]);
    return 0;
}
FN(jint, SetPOSID)(JNIEnv *env, jobject o, jint POS, jint OP) { return 0; }
FN(jint, SetPrinterDate)(JNIEnv *env, jobject o, jbyteArray date_time) { return 0; }
FN(jint, setVATtable)(JNIEnv *env, jobject o) { return 0; }
FN(jint, setVATval)(JNIEnv *env, jobject o, jint VAT_id, jint VAT_val) {
    if (VAT_id < 0 || VAT_id >= 100) return -1;
    vat_rate[VAT_id] = VAT_val;
    return 0;
}
FN(jint, getVATval)(JNIEnv *env, jobject o, jint VAT_id) {
    return VAT_id >= 0 && VAT_id < 100 ? vat_rate[VAT_id] : -1;
}
FN(jint, CheckPrinterHealth)(JNIEnv *env, jobject o, jint level) { return 0; }
FN(jstring, GetCheckPrinterHealthText)(JNIEnv *env, jobject o) { return str(env, "OK"); }
FN(jint, GetTrainingModeState)(JNIEnv *env, jobject o) { return training; }
FN(jint, GetPrinterState)(JNIEnv *env, jobject o) { return state; }
FN(jint, GetPrinterStateThread)(JNIEnv *env, jobject o) { return state; }
FN(jint, GetEJDownloadState)(JNIEnv *env, jobject o) { return 0; }
FN(jint, GetFiscalDayState)(JNIEnv *env, jobject o) { return recs > 0; }
FN(jint, GetRecJrnState)(JNIEnv *env, jobject o) { return 22; }        /* journal and receipt paper ok */
FN(jint, GetRecJrnStateThread)(JNIEnv *env, jobject o) { return 22; }
FN(jint, GetJournalState)(JNIEnv *env, jobject o) { return 2; }
FN(jint, GetReceiptState)(JNIEnv *env, jobject o) { return 2; }
FN(jint, GetFreeFiscalMemory)(JNIEnv *env, jobject o) { return 1000 - zreports; }
FN(jstring, GetPrinterInformation)(JNIEnv *env, jobject o) { return str(env, "01 stand-in"); }
FN(jstring, GetFirmware)(JNIEnv *env, jobject o) { return str(env, "1.00"); }
FN(jstring, GetFiscal_1ID)(JNIEnv *env, jobject o) { return str(env, "99STANDIN01"); }
FN(jstring, GetDailyTotal)(JNIEnv *env, jobject o) { return str(env, "%ld", day_total); }
FN(jstring, GetGrandTotal)(JNIEnv *env, jobject o) { return str(env, "%ld", grand_total + day_total); }
FN(jstring, GetFiscalRecVoidNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", voids); }
FN(jstring, GetFiscalRecNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", recs); }
FN(jstring, GetRefundTotal)(JNIEnv *env, jobject o) { return str(env, "%ld", day_refund); }
FN(jstring, GetDailyFiscalRecNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", recs + 1); }
FN(jstring, GetDailyFiscalRecVoidNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", voids); }
FN(jstring, GetDailyNonFiscalRecNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", nonfiscals); }
FN(jstring, GetDescriptionMaxLenght)(JNIEnv *env, jobject o) { return str(env, "32"); }
FN(jstring, GetZreportNumber)(JNIEnv *env, jobject o) { return str(env, "%04d", zreports); }
FN(jstring, GetCurrentTotal)(JNIEnv *env, jobject o) { return str(env, "%ld", rec_total); }
FN(jstring, GetNotPaidAmount)(JNIEnv *env, jobject o) { return str(env, "%ld", not_paid); }
FN(jstring, GetPrinterDate)(JNIEnv *env, jobject o) {
    char buf[16];
    time_t now = time(NULL);
    strftime(buf, sizeof buf, "%Y%m%d%H%M", localtime(&now));
    return str(env, "%s", buf);
}
FN(jstring, GetDayTotalizer)(JNIEnv *env, jobject o, jint VAT_id) {
    return str(env, "%ld", VAT_id >= 0 && VAT_id < 100 ? vat_day[VAT_id] : day_total);
}
FN(jstring, GetGrandTotalizer)(JNIEnv *env, jobject o, jint VAT_id) {
    return str(env, "%ld", VAT_id >= 0 && VAT_id < 100 ? vat_grand[VAT_id] + vat_day[VAT_id]
                                                          : grand_total + day_total);
}
FN(jstring, GetDayDiscountTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_disc); }
FN(jstring, GetGrandDiscountTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_disc); }
FN(jstring, GetDayRefundTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_refund); }
FN(jstring, GetGrandRefundTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_refund); }
FN(jstring, GetDayVoidTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_void); }
FN(jstring, GetGrandVoidTotalizer)(JNIEnv *env, jobject o) { return str(env, "%ld", day_void); }

FN(jint, BeginFiscalRec)(JNIEnv *env, jobject o, jint header_) {
    int i;
    if (state != 1) return WRONG_STATE;
    begin_doc(training ? "TRAINING RECEIPT" : "FISCAL RECEIPT");
    for (i = 0; i < 10; i++) if (header[i][0]) prn("%s", header[i]);
    if (add_header[0]) prn("%s", add_header);
    add_header[0] = 0;
    state = 2;
    rec_total = rec_paid = 0;
    voided = paying = refund_rec = 0;
    return 0;
}
FN(jint, RecItem)(JNIEnv *env, jobject o, jbyteArray description, jint quantity, jlong price, jint VAT_id,
                  jbyteArray PreLine, jbyteArray PostLine) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    pre_post(env, PreLine);
    item("", txt(env, description, d, sizeof d), quantity, price, VAT_id, 1);
    pre_post(env, PostLine);
    return 0;
}
FN(jint, RecItemVoid)(JNIEnv *env, jobject o, jbyteArray description, jint quantity, jlong price, jint VAT_id,
                      jbyteArray PreLine, jbyteArray PostLine) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    pre_post(env, PreLine);
    item("VOID ", txt(env, description, d, sizeof d), quantity, price, VAT_id, -1);
    day_void += price * quantity / 1000;
    pre_post(env, PostLine);
    return 0;
}
FN(jint, RecVoidItem)(JNIEnv *env, jobject o, jbyteArray description, jint quantity, jlong price, jint type,
                      jlong adjustment, jint VAT_id) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    item("VOID ", txt(env, description, d, sizeof d), quantity, price, VAT_id, -1);
    day_void += price * quantity / 1000;
    return 0;
}
static int adjust(JNIEnv *env, const char *what, jbyteArray description, long amount, int vat, int sign) {
    char d[128], m[32];
    int w = 23 - (int)strlen(what);
    if (state != 2) return WRONG_STATE;
    rec_total += sign * amount;
    if (sign < 0) day_disc += amount;
    if (vat >= 0 && vat < 100) vat_day[vat] += sign * amount;
    prn("%s %-*.*s %12s", what, w, w, txt(env, description, d, sizeof d), money(sign * amount, m));
    return 0;
}
FN(jint, RecItemDiscount)(JNIEnv *env, jobject o, jbyteArray description, jlong price, jint VAT_id,
                          jbyteArray Preline) {
    if (state == 2) pre_post(env, Preline);
    return adjust(env, "DISCOUNT", description, price, VAT_id, -1);
}
FN(jint, RecItemSurcharge)(JNIEnv *env, jobject o, jbyteArray description, jlong price, jint VAT_id,
                           jbyteArray PreLine) {
    if (state == 2) pre_post(env, PreLine);
    return adjust(env, "SURCHARGE", description, price, VAT_id, 1);
}
FN(jint, RecSubtotalDiscount)(JNIEnv *env, jobject o, jbyteArray description, jlong amount, jbyteArray PreLine) {
    if (state == 2) pre_post(env, PreLine);
    return adjust(env, "SUBTOTAL DISCOUNT", description, amount, -1, -1);
}
FN(jint, RecSubtotalSurcharge)(JNIEnv *env, jobject o, jbyteArray description, jlong amount, jbyteArray PreLine) {
    if (state == 2) pre_post(env, PreLine);
    return adjust(env, "SUBTOTAL SURCHARGE", description, amount, -1, 1);
}
FN(jint, RecSubtotalDiscountVoid)(JNIEnv *env, jobject o, jlong amount, jbyteArray PreLine) {
    if (state == 2) pre_post(env, PreLine);
    return adjust(env, "VOID DISCOUNT", NULL, amount, -1, 1);
}
FN(jint, RecRefund)(JNIEnv *env, jobject o, jbyteArray description, jint quantity, jlong price, jint VAT_id,
                    jbyteArray PreLine) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    if (rec_total == 0 && !paying) refund_rec = 1;
    pre_post(env, PreLine);
    item("REFUND ", txt(env, description, d, sizeof d), quantity, price, VAT_id, -1);
    day_refund += price * quantity / 1000;
    return 0;
}
FN(jint, RecRefundVoid)(JNIEnv *env, jobject o, jbyteArray description, jint quantity, jlong price, jint VAT_id) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    item("VOID REFUND ", txt(env, description, d, sizeof d), quantity, price, VAT_id, 1);
    day_refund -= price * quantity / 1000;
    return 0;
}
FN(jint, RecSubtotal)(JNIEnv *env, jobject o, jbyteArray PostLine, jlong amount, jint checktot) {
    char m[32];
    if (state != 2) return WRONG_STATE;
    prn("SUBTOTAL %28s", money(rec_total, m));
    pre_post(env, PostLine);
    return checktot && amount != rec_total ? 1 : 0;   /* 1: the given amount differs */
}
/* 0: more to pay, 1: paid, 2: the given total differs from the receipt's */
static long due(void) { return refund_rec ? -rec_total : rec_total; }
static int pay(const char *what, long amount, long total, int checktot) {
    char m[32];
    if (!paying) prn("TOTAL %31s", money(due(), m));
    paying = 1;
    rec_paid += amount;
    prn("%-24s %12s", what, money(amount, m));
    if (checktot && total != due()) return 2;
    return rec_paid >= due() ? 1 : 0;
}
FN(jint, RecTotal)(JNIEnv *env, jobject o, jbyteArray description, jlong payment, jbyteArray PostLine,
                   jlong amount, jint checktot) {
    char d[128];
    int r;
    if (state != 2) return WRONG_STATE;
    r = pay(*txt(env, description, d, sizeof d) ? d : "PAYMENT", payment, amount, checktot);
    pre_post(env, PostLine);
    return r;
}
FN(jint, RecNotPaid)(JNIEnv *env, jobject o, jbyteArray desc, jlong notpayed) {
    char d[128];
    if (state != 2) return WRONG_STATE;
    not_paid += notpayed;
    return pay(*txt(env, desc, d, sizeof d) ? d : "NOT PAID", notpayed, due(), 0);
}
FN(jint, RecMessage)(JNIEnv *env, jobject o, jbyteArray text) {
    char t[256];
    if (state != 2) return WRONG_STATE;
    prn("%s", txt(env, text, t, sizeof t));
    return 0;
}
FN(jint, PrintFiscal)(JNIEnv *env, jobject o, jbyteArray text) {
    char t[256];
    if (state != 2) return WRONG_STATE;
    prn("%s", txt(env, text, t, sizeof t));
    return 0;
}
FN(jint, RecVoid)(JNIEnv *env, jobject o) {
    if (state != 2) return WRONG_STATE;
    prn("RECEIPT VOIDED");
    voids++;
    day_void += rec_total;
    rec_total = rec_paid = 0;
    voided = 1;   /* still open: EndFiscalRec closes it */
    return 0;
}
FN(jint, EndFiscalRec)(JNIEnv *env, jobject o, jint header_) {
    char m[32];
    int i;
    if (state != 2 || rec_paid < due()) return WRONG_STATE;
    state = 1;
    if (voided) {
        voided = 0;
        prn("---- END OF VOIDED RECEIPT ----");
        return 0;
    }
    if (rec_paid > due()) prn("CHANGE %30s", money(rec_paid - due(), m));
    if (add_trailer[0]) prn("%s", add_trailer);
    add_trailer[0] = 0;
    for (i = 0; i < 10; i++) if (trailer[i][0]) prn("%s", trailer[i]);
    recs++;
    prn("---- END OF RECEIPT %04d ----", recs);
    if (!training) day_total += rec_total;
    rec_total = rec_paid = 0;
    return 0;
}
FN(jint, DuplicateRec)(JNIEnv *env, jobject o) {
    if (state != 1) return WRONG_STATE;
    begin_doc("DUPLICATE");
    return 0;
}
FN(jint, BeginNonFiscal)(JNIEnv *env, jobject o) {
    if (state != 1) return WRONG_STATE;
    begin_doc("NON FISCAL");
    state = 5;
    return 0;
}
FN(jint, PrintNonFiscal)(JNIEnv *env, jobject o, jbyteArray text) {
    char t[256];
    if (state != 5) return WRONG_STATE;
    prn("%s", txt(env, text, t, sizeof t));
    return 0;
}
FN(jint, EndNonFiscal)(JNIEnv *env, jobject o) {
    if (state != 5) return WRONG_STATE;
    prn("---- END NON FISCAL ----");
    nonfiscals++;
    state = 1;
    return 0;
}
FN(jint, BeginTraining)(JNIEnv *env, jobject o) { if (state != 1) return WRONG_STATE; training = 1; return 0; }
FN(jint, EndTraining)(JNIEnv *env, jobject o) { if (state != 1) return WRONG_STATE; training = 0; return 0; }
static int report(const char *title) {
    char m[32];
    if (state != 1) return WRONG_STATE;
    begin_doc(title);
    prn("RECEIPTS %28d", recs);
    prn("VOIDED RECEIPTS %21d", voids);
    prn("DAILY TOTAL %25s", money(day_total, m));
    return 0;
}
FN(jint, X_1report)(JNIEnv *env, jobject o) { return report("X REPORT"); }
FN(jint, Z_1report)(JNIEnv *env, jobject o) {
    int v, r = report("Z REPORT");
    if (r < 0) return r;
    zreports++;
    prn("Z REPORT NUMBER %21d", zreports);
    grand_total += day_total;
    for (v = 0; v < 100; v++) { vat_grand[v] += vat_day[v]; vat_day[v] = 0; }
    day_total = day_refund = day_void = day_disc = not_paid = 0;
    recs = voids = nonfiscals = 0;
    return 0;
}
FN(jint, PeriodicTotalsReport)(JNIEnv *env, jobject o, jbyteArray date_time0, jbyteArray date_time1) {
    return report("PERIODIC REPORT");
}
FN(jint, OrdinalReport)(JNIEnv *env, jobject o, jint startNum, jint endNum) { return report("ORDINAL REPORT"); }
FN(jint, DateReport)(JNIEnv *env, jobject o, jbyteArray date1, jbyteArray date2) { return report("DATE REPORT"); }
FN(jint, resetPrinter)(JNIEnv *env, jobject o) {
    say("printer", "reset");
    rec_total = rec_paid = 0;
    voided = paying = 0;
    state = 1;
    return 0;
}
FN(jstring, Direct_1IO)(JNIEnv *env, jobject o, jstring header_, jstring text) { return str(env, "0000"); }
FN(jint, Raw_1IO)(JNIEnv *env, jobject o, jint dim, jbyteArray data) { return 0; }
FN(jbyteArray, GetEJData)(JNIEnv *env, jobject o, jbyteArray Zreport, jint inc) {
    return (*env)->NewByteArray(env, 0);
}
/* slip station: none (the printer information above names model 01) */
FN(jint, BeginFiscalDocument)(JNIEnv *env, jobject o, jlong amount, jint kind) { return -1; }
FN(jint, BeginInsertion)(JNIEnv *env, jobject o, jlong timeout) { return -1; }
FN(jint, EndInsertion)(JNIEnv *env, jobject o) { return -1; }
FN(jint, PrintFiscalDocumentLine)(JNIEnv *env, jobject o, jbyteArray documentLine) { return -1; }
FN(jint, BeginRemoval)(JNIEnv *env, jobject o, jlong timeout) { return -1; }
FN(jint, EndRemoval)(JNIEnv *env, jobject o) { return -1; }
FN(jint, EndFiscalDocument)(JNIEnv *env, jobject o) { return -1; }
FN(jstring, GetFiscalDocNumber)(JNIEnv *env, jobject o) { return str(env, "0000"); }
FN(jstring, GetFiscalDocVoidNumber)(JNIEnv *env, jobject o) { return str(env, "0000"); }

/* ---------------------------------------------------------------- cash drawer */
FN(jint, OpenDrawerDriver)(JNIEnv *env, jobject o, jint port, jint baudrate, jint parity, jint databit,
                           jint stopbit, jint sensor) {
    say("drawer", "open port %d, drawer %s", port, drawer_open ? "open" : "closed");
    return 0;
}
FN(void, CloseDrawerDriver)(JNIEnv *env, jobject o) { say("drawer", "close"); }
static int drawer_state(void) {
    int open = drawer_open;
    if (drawer_open && --drawer_reads <= 0) {
        drawer_open = 0;
        say("drawer", "drawer closed");
    }
    return open;   /* 0 closed, 1 open */
}
FN(jint, GetDrawerState)(JNIEnv *env, jobject o) { return drawer_state(); }
FN(jint, GetDrawerStateThread)(JNIEnv *env, jobject o) { return drawer_state(); }
FN(jint, OpenDrawer)(JNIEnv *env, jobject o) {
    const char *reads = getenv("EPSON_DRAWER_OPEN_READS");
    drawer_open = 1;
    drawer_reads = reads && atoi(reads) > 0 ? atoi(reads) : 3;
    say("drawer", "drawer opened");
    return 0;
}
FN(jint, CheckDrawerHealth)(JNIEnv *env, jobject o, jint level) { return 0; }
FN(jstring, GetCheckDrawerHealthText)(JNIEnv *env, jobject o) { return str(env, "OK"); }

/* ---------------------------------------------------------------- line display */
FN(jint, OpenDisplayDriver)(JNIEnv *env, jobject o, jint port, jint baudrate, jint parity, jint databit,
                            jint stopbit, jint overwrite) {
    say("display", "open port %d", port);
    return 0;
}
FN(void, CloseDisplayDriver)(JNIEnv *env, jobject o) { say("display", "close"); }
FN(jint, WriteDisplay)(JNIEnv *env, jobject o, jbyteArray newBytes1, jbyteArray newBytes2) {
    txt(env, newBytes1, row0, sizeof row0);
    txt(env, newBytes2, row1, sizeof row1);
    say("display", "|%-20s|%-20s|", row0, row1);
    return 0;
}
FN(jint, CheckDisplayHealth)(JNIEnv *env, jobject o, jint level) { return 0; }
FN(jstring, GetCheckDisplayHealthText)(JNIEnv *env, jobject o) { return str(env, "OK"); }

/* ---------------------------------------------------------------- electronic journal */
FN(jint, OpenElectronicJournalDriver)(JNIEnv *env, jobject o, jint port, jint baudrate, jint parity,
                                      jint databit, jint stopbit, jint notused) {
    say("journal", "open port %d, %d records", port, jrn_count);
    return 0;
}
FN(void, CloseElectronicJournalDriver)(JNIEnv *env, jobject o) { say("journal", "close"); }
FN(jint, InitializeMedium)(JNIEnv *env, jobject o) {
    say("journal", "medium initialized, %d records dropped", jrn_count);
    jrn_count = jrn_cursor = 0;
    return 0;
}
/* status digit 0 (medium present), usage %, medium number 01, capacity code 3 (128), spare 0 */
FN(jstring, GetStatus)(JNIEnv *env, jobject o) { return str(env, "0%02d0130", jrn_count * 99 / JRN_MAX); }
FN(jstring, GetStatusThread)(JNIEnv *env, jobject o) { return str(env, "0%02d0130", jrn_count * 99 / JRN_MAX); }

/* By number the markers are NNNNDDMMYY and the records of documents NNNN..NNNN match; by date
   (DDMMYY) every record matches, the journal holding one day only. */
static int number(const char *marker) {
    char n[5] = {0};
    strncpy(n, marker, 4);
    return atoi(n);
}
static int matches(int i, int by_number, const char *from, const char *to) {
    int n = atoi(journal[i]);
    return !by_number || (n >= number(from) && n <= number(to));
}
static jbyteArray query(JNIEnv *env, jbyteArray a, jbyteArray b, jint inc, int by_number) {
    char from[32], to[32];
    jbyteArray r;
    txt(env, a, from, sizeof from);
    txt(env, b, to, sizeof to);
    if (inc == 0) jrn_cursor = 0;
    while (jrn_cursor < jrn_count && !matches(jrn_cursor, by_number, from, to)) jrn_cursor++;
    if (jrn_cursor >= jrn_count) return (*env)->NewByteArray(env, 0);
    r = (*env)->NewByteArray(env, REC_LEN);
    (*env)->SetByteArrayRegion(env, r, 0, REC_LEN, (const jbyte *)journal[jrn_cursor++]);
    return r;
}
FN(jbyteArray, QueryContentByDate)(JNIEnv *env, jobject o, jbyteArray date_time_a, jbyteArray date_time_b, jint inc) {
    return query(env, date_time_a, date_time_b, inc, 0);
}
FN(jbyteArray, QueryContentByNumber)(JNIEnv *env, jobject o, jbyteArray number_a, jbyteArray number_b, jint inc) {
    return query(env, number_a, number_b, inc, 1);
}
static int print_content(JNIEnv *env, jbyteArray a, jbyteArray b, int by_number) {
    char from[32], to[32];
    int i;
    txt(env, a, from, sizeof from);
    txt(env, b, to, sizeof to);
    for (i = 0; i < jrn_count; i++)
        if (matches(i, by_number, from, to)) say("printer", "EJ %s", journal[i]);
    return 0;
}
FN(jint, PrintContentByDate)(JNIEnv *env, jobject o, jbyteArray fromMarker, jbyteArray toMarker) {
    return print_content(env, fromMarker, toMarker, 0);
}
FN(jint, PrintContentByNumber)(JNIEnv *env, jobject o, jbyteArray fromNumber, jbyteArray toNumber) {
    return print_content(env, fromNumber, toNumber, 1);
}
