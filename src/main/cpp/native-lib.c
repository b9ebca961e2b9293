/*
 * native-lib: binary delta for DiffUtils.genDiff / PatchUtils.patch (bsdiff-style).
 * The old file is suffix-sorted; the new file is walked looking for long matches in it, and each
 * stretch of the new file becomes "diff" bytes (new - old over an aligned old range, mostly zeros)
 * followed by "extra" bytes (inserted as they are), then a seek in the old file.
 *
 * Patch file (numbers are 8-byte little-endian, signed):
 *   magic "HXDIFFBZ" (blocks bzip2-compressed) or "HXDIFF00" (blocks stored)
 *   new size, ctrl/diff/extra sizes, ctrl/diff/extra packed sizes
 *   packed ctrl block (triples: diff length, extra length, old seek), packed diff, packed extra
 * Both calls return 0 on success, 1 when an input cannot be read, 2 when the output cannot be written,
 * 3 for a bad patch (magic, truncated, sizes or data off), 4 when out of memory or a file is over 1 GiB.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#ifdef HAVE_BZ2
#include <bzlib.h>
#define MAGIC "HXDIFFBZ"
#else
#define MAGIC "HXDIFF00"
#endif

enum { OK = 0, E_READ = 1, E_WRITE = 2, E_PATCH = 3, E_MEM = 4 };

#define HEADER 64
#define MAXSIZE (1 << 30)

typedef unsigned char u8;

static int64_t get64(const u8 *p)
{
    uint64_t v = 0;
    for (int i = 7; i >= 0; i--) v = v << 8 | p[i];
    return (int64_t) v;
}

static void put64(u8 *p, int64_t x)
{
    uint64_t v = (uint64_t) x;
    for (int i = 0; i < 8; i++, v >>= 8) p[i] = (u8) v;
}

/* Reads a whole file; *buf gets one spare byte so an empty file still has a buffer. */
static int readfile(const char *path, u8 **buf, long *len)
{
    FILE *f = fopen(path, "rb");
    struct stat st;
    if (!f) return E_READ;
    int rc = E_READ;
    if (fstat(fileno(f), &st) == 0 && S_ISREG(st.st_mode) && fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0) {
        if (*len > MAXSIZE) rc = E_MEM;
        else if (!(*buf = malloc(*len + 1))) rc = E_MEM;
        else if (fread(*buf, 1, *len, f) == (size_t) *len) rc = OK;
        else { free(*buf); *buf = NULL; }
    }
    fclose(f);
    return rc;
}

/* Writes the pieces one after another; a NULL piece ends the list. */
static int writefile(const char *path, const u8 *a, long na, const u8 *b, long nb,
                     const u8 *c, long nc, const u8 *d, long nd)
{
    FILE *f = fopen(path, "wb");
    if (!f) return E_WRITE;
    int ok = fwrite(a, 1, na, f) == (size_t) na;
    if (b) ok = ok && fwrite(b, 1, nb, f) == (size_t) nb;
    if (c) ok = ok && fwrite(c, 1, nc, f) == (size_t) nc;
    if (d) ok = ok && fwrite(d, 1, nd, f) == (size_t) nd;
    if (fclose(f) != 0) ok = 0;
    return ok ? OK : E_WRITE;
}

/* Packs n bytes into a new buffer (*out, *outlen). */
static int pack(const u8 *src, long n, u8 **out, long *outlen)
{
#ifdef HAVE_BZ2
    unsigned int len = n + n / 100 + 600;
    if (!(*out = malloc(len))) return E_MEM;
    if (BZ2_bzBuffToBuffCompress((char *) *out, &len, (char *) src, n, 9, 0, 0) != BZ_OK) {
        free(*out);
        return E_MEM;
    }
    *outlen = len;
#else
    if (!(*out = malloc(n + 1))) return E_MEM;
    memcpy(*out, src, n);
    *outlen = n;
#endif
    return OK;
}

/* Unpacks packed bytes that must give exactly n bytes. */
static int unpack(const u8 *src, long packed, long n, u8 **out)
{
    if (!(*out = malloc(n + 1))) return E_MEM;
#ifdef HAVE_BZ2
    unsigned int len = n;
    if (BZ2_bzBuffToBuffDecompress((char *) *out, &len, (char *) src, packed, 0, 0) == BZ_OK && len == n)
        return OK;
#else
    if (packed == n) {
        memcpy(*out, src, n);
        return OK;
    }
#endif
    free(*out);
    *out = NULL;
    return E_PATCH;
}

/*
 * Suffix array of old (n + 1 entries, the empty suffix first) by prefix doubling with counting sorts:
 * sorts the cyclic shifts of old followed by a sentinel smaller than any byte.
 */
static int *suffix_array(const u8 *old, int n)
{
    int N = n + 1, K = N > 257 ? N : 257;
    int *p = malloc(N * sizeof(int)), *c = malloc(N * sizeof(int)), *pn = malloc(N * sizeof(int)),
        *cn = malloc(N * sizeof(int)), *cnt = calloc(K, sizeof(int));
    if (!p || !c || !pn || !cn || !cnt) {
        free(p); free(c); free(pn); free(cn); free(cnt);
        return NULL;
    }
    for (int i = 0; i < N; i++) c[i] = i < n ? old[i] + 1 : 0;
    for (int i = 0; i < N; i++) cnt[c[i]]++;
    for (int i = 1; i < 257; i++) cnt[i] += cnt[i - 1];
    for (int i = N - 1; i >= 0; i--) p[--cnt[c[i]]] = i;
    int classes = 1;
    for (int i = 1; i < N; i++) if (c[p[i]] != c[p[i - 1]]) classes++;
    /* ranks 0..classes-1 in sorted order */
    cn[p[0]] = 0;
    for (int i = 1; i < N; i++) cn[p[i]] = cn[p[i - 1]] + (c[p[i]] != c[p[i - 1]]);
    memcpy(c, cn, N * sizeof(int));
    for (long k = 1; k < N && classes < N; k <<= 1) {
        /* sort by (rank of i, rank of i + k): p shifted by k is already sorted by the second half */
        for (int i = 0; i < N; i++) pn[i] = (int) ((p[i] - k + N) % N);
        memset(cnt, 0, classes * sizeof(int));
        for (int i = 0; i < N; i++) cnt[c[pn[i]]]++;
        for (int i = 1; i < classes; i++) cnt[i] += cnt[i - 1];
        for (int i = N - 1; i >= 0; i--) p[--cnt[c[pn[i]]]] = pn[i];
        cn[p[0]] = 0;
        classes = 1;
        for (int i = 1; i < N; i++) {
            if (c[p[i]] != c[p[i - 1]] || c[(p[i] + k) % N] != c[(p[i - 1] + k) % N]) classes++;
            cn[p[i]] = classes - 1;
        }
        int *t = c; c = cn; cn = t;
    }
    free(c); free(pn); free(cn); free(cnt);
    return p;
}

static int matchlen(const u8 *a, int na, const u8 *b, int nb)
{
    int i = 0;
    while (i < na && i < nb && a[i] == b[i]) i++;
    return i;
}

/* Longest match of nw[0..nn) in old; its position goes to *pos. */
static int search(const int *sa, const u8 *old, int n, const u8 *nw, int nn, int *pos)
{
    int lo = 0, hi = n;   /* sa[lo] sorts before nw */
    while (hi - lo > 1) {
        int mid = lo + (hi - lo) / 2, rest = n - sa[mid];
        int c = memcmp(old + sa[mid], nw, rest < nn ? rest : nn);
        if (c < 0 || (c == 0 && rest < nn)) lo = mid; else hi = mid;
    }
    int x = matchlen(old + sa[lo], n - sa[lo], nw, nn), y = matchlen(old + sa[hi], n - sa[hi], nw, nn);
    *pos = x >= y ? sa[lo] : sa[hi];
    return x >= y ? x : y;
}

/* Builds the three blocks: *ctrl grows as needed, db and eb hold newsize bytes each. */
static int diff(const u8 *old, int oldsize, const u8 *nw, int newsize,
                u8 **ctrl, long *nctrl, u8 *db, long *ndb, u8 *eb, long *neb)
{
    long cap = 24 * 64;
    int *sa = suffix_array(old, oldsize);
    if (!sa || !(*ctrl = malloc(cap))) { free(sa); return E_MEM; }
    int scan = 0, len = 0, pos = 0, lastscan = 0, lastpos = 0, lastoff = 0;
    *nctrl = *ndb = *neb = 0;
    while (scan < newsize) {
        /* next exact match that is more than the current alignment (old = new + lastoff) gives */
        int oldscore = 0, sc;
        for (sc = scan += len; scan < newsize; scan++) {
            len = search(sa, old, oldsize, nw + scan, newsize - scan, &pos);
            for (; sc < scan + len; sc++)
                if (sc + lastoff < oldsize && old[sc + lastoff] == nw[sc]) oldscore++;
            if ((len == oldscore && len != 0) || len > oldscore + 8) break;
            if (scan + lastoff < oldsize && old[scan + lastoff] == nw[scan]) oldscore--;
        }
        if (len == oldscore && scan != newsize) continue;

        /* stretch forward from the last match while at least half the bytes agree */
        int s = 0, best = 0, lenf = 0, lenb = 0;
        for (int i = 0; lastscan + i < scan && lastpos + i < oldsize; ) {
            if (old[lastpos + i] == nw[lastscan + i]) s++;
            i++;
            if (s * 2 - i > best * 2 - lenf) { best = s; lenf = i; }
        }
        /* and backward from the new one */
        if (scan < newsize) {
            s = best = 0;
            for (int i = 1; scan >= lastscan + i && pos >= i; i++) {
                if (old[pos - i] == nw[scan - i]) s++;
                if (s * 2 - i > best * 2 - lenb) { best = s; lenb = i; }
            }
        }
        /* where the two overlap, split at the point that keeps the most agreeing bytes */
        if (lastscan + lenf > scan - lenb) {
            int overlap = lastscan + lenf - (scan - lenb), lens = 0;
            s = best = 0;
            for (int i = 0; i < overlap; i++) {
                if (nw[lastscan + lenf - overlap + i] == old[lastpos + lenf - overlap + i]) s++;
                if (nw[scan - lenb + i] == old[pos - lenb + i]) s--;
                if (s > best) { best = s; lens = i + 1; }
            }
            lenf += lens - overlap;
            lenb -= lens;
        }

        int extra = scan - lenb - (lastscan + lenf);
        for (int i = 0; i < lenf; i++) db[*ndb + i] = nw[lastscan + i] - old[lastpos + i];
        memcpy(eb + *neb, nw + lastscan + lenf, extra);
        *ndb += lenf;
        *neb += extra;
        if (*nctrl + 24 > cap) {
            u8 *t = realloc(*ctrl, cap *= 2);
            if (!t) { free(sa); return E_MEM; }
            *ctrl = t;
        }
        put64(*ctrl + *nctrl, lenf);
        put64(*ctrl + *nctrl + 8, extra);
        put64(*ctrl + *nctrl + 16, (pos - lenb) - (lastpos + lenf));
        *nctrl += 24;

        lastscan = scan - lenb;
        lastpos = pos - lenb;
        lastoff = pos - scan;
    }
    free(sa);
    return OK;
}

static int gendiff(const char *oldpath, const char *newpath, const char *patchpath)
{
    u8 *old = NULL, *nw = NULL, *ctrl = NULL, *db = NULL, *eb = NULL, *pc = NULL, *pd = NULL, *pe = NULL;
    long oldsize, newsize, nctrl, ndb, neb, npc, npd, npe;
    int rc = readfile(oldpath, &old, &oldsize);
    if (rc == OK) rc = readfile(newpath, &nw, &newsize);
    if (rc == OK) {
        db = malloc(newsize + 1);
        eb = malloc(newsize + 1);
        rc = db && eb ? diff(old, oldsize, nw, newsize, &ctrl, &nctrl, db, &ndb, eb, &neb) : E_MEM;
    }
    if (rc == OK) rc = pack(ctrl, nctrl, &pc, &npc);
    if (rc == OK) rc = pack(db, ndb, &pd, &npd);
    if (rc == OK) rc = pack(eb, neb, &pe, &npe);
    if (rc == OK) {
        u8 h[HEADER];
        int64_t f[7] = { newsize, nctrl, ndb, neb, npc, npd, npe };
        memcpy(h, MAGIC, 8);
        for (int i = 0; i < 7; i++) put64(h + 8 + 8 * i, f[i]);
        rc = writefile(patchpath, h, HEADER, pc, npc, pd, npd, pe, npe);
    }
    free(old); free(nw); free(ctrl); free(db); free(eb); free(pc); free(pd); free(pe);
    return rc;
}

static int applypatch(const char *oldpath, const char *patchpath, const char *newpath)
{
    u8 *old = NULL, *p = NULL, *ctrl = NULL, *db = NULL, *eb = NULL, *nw = NULL;
    long oldsize, size;
    int64_t f[7];
    int rc = readfile(oldpath, &old, &oldsize);
    if (rc == OK) rc = readfile(patchpath, &p, &size);
    if (rc == OK && (size < HEADER || memcmp(p, MAGIC, 8) != 0)) rc = E_PATCH;
    if (rc == OK) {
        for (int i = 0; i < 7; i++) f[i] = get64(p + 8 + 8 * i);
        for (int i = 0; i < 7; i++) if (f[i] < 0 || f[i] > MAXSIZE) rc = E_PATCH;
        /* new size, ctrl (whole triples), diff + extra = new size, packed blocks fill the file */
        if (rc == OK && (f[1] % 24 != 0 || f[2] + f[3] != f[0] || HEADER + f[4] + f[5] + f[6] != size))
            rc = E_PATCH;
    }
    if (rc == OK) rc = unpack(p + HEADER, f[4], f[1], &ctrl);
    if (rc == OK) rc = unpack(p + HEADER + f[4], f[5], f[2], &db);
    if (rc == OK) rc = unpack(p + HEADER + f[4] + f[5], f[6], f[3], &eb);
    if (rc == OK && !(nw = malloc(f[0] + 1))) rc = E_MEM;
    if (rc == OK) {
        int64_t newpos = 0, oldpos = 0, dpos = 0, epos = 0;
        for (int64_t c = 0; c < f[1] && rc == OK; c += 24) {
            int64_t x = get64(ctrl + c), y = get64(ctrl + c + 8), z = get64(ctrl + c + 16);
            if (x < 0 || y < 0 || x > f[2] - dpos || y > f[3] - epos || z < -MAXSIZE || z > MAXSIZE) {
                rc = E_PATCH;
                break;
            }
            for (int64_t i = 0; i < x; i++, oldpos++)
                nw[newpos++] = db[dpos++] + (oldpos >= 0 && oldpos < oldsize ? old[oldpos] : 0);
            memcpy(nw + newpos, eb + epos, y);
            newpos += y;
            epos += y;
            oldpos += z;
        }
        if (rc == OK && newpos != f[0]) rc = E_PATCH;
    }
    if (rc == OK) rc = writefile(newpath, nw, f[0], NULL, 0, NULL, 0, NULL, 0);
    free(old); free(p); free(ctrl); free(db); free(eb); free(nw);
    return rc;
}

/* Runs op on the three paths as UTF-8 strings. */
static jint call(JNIEnv *env, int (*op)(const char *, const char *, const char *), jstring a, jstring b, jstring c)
{
    if (!a || !b || !c) return E_READ;
    const char *sa = (*env)->GetStringUTFChars(env, a, NULL);
    const char *sb = (*env)->GetStringUTFChars(env, b, NULL);
    const char *sc = (*env)->GetStringUTFChars(env, c, NULL);
    jint rc = sa && sb && sc ? op(sa, sb, sc) : E_MEM;
    if (sa) (*env)->ReleaseStringUTFChars(env, a, sa);
    if (sb) (*env)->ReleaseStringUTFChars(env, b, sb);
    if (sc) (*env)->ReleaseStringUTFChars(env, c, sc);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_obberia_huanxing_utils_DiffUtils_genDiff(JNIEnv *env, jclass cls,
        jstring oldFileName, jstring newFileName, jstring patchFileName)
{
    return call(env, gendiff, oldFileName, newFileName, patchFileName);
}

JNIEXPORT jint JNICALL Java_com_obberia_huanxing_utils_PatchUtils_patch(JNIEnv *env, jclass cls,
        jstring oldFileName, jstring patchFileName, jstring newFileName)
{
    return call(env, applypatch, oldFileName, patchFileName, newFileName);
}
