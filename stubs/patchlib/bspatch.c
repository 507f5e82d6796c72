/*
 * Stand-in for the native library "ZenlaViaPatchLibrary": PatchUtils.patch(old, new, patch)
 * applies a patch in the BSDIFF40 format (written from the format's description: a 32-byte
 * header, then bzip2 streams of control triples, diff bytes and extra bytes) and writes the
 * new file. Returns 0 on success and a negative code on failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static long offtin(const unsigned char *buf) {
    long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) {
        y = y * 256 + buf[i];
    }
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long *size) {
    FILE *f = fopen(path, "rb");
    if (!f) return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*size + 1);
    if (buf && fread(buf, 1, *size, f) != (size_t) *size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

/* Decompresses one bzip2 stream of the patch into a new buffer. */
static unsigned char *unbz(const unsigned char *src, long len, long want) {
    unsigned int out_len = (unsigned int) want;
    unsigned char *out = malloc(want + 1);
    if (!out) return NULL;
    if (BZ2_bzBuffToBuffDecompress((char *) out, &out_len, (char *) src, (unsigned int) len, 0, 0) != BZ_OK
            && want > 0) {
        free(out);
        return NULL;
    }
    return out;
}

static int apply(const char *oldpath, const char *newpath, const char *patchpath) {
    long oldsize, patchsize;
    unsigned char *old = read_file(oldpath, &oldsize);
    unsigned char *patch = read_file(patchpath, &patchsize);
    int rc = -1;
    unsigned char *ctrl = NULL, *diff = NULL, *extra = NULL, *new = NULL;
    if (!old || !patch) { rc = -2; goto done; }
    if (patchsize < 32 || memcmp(patch, "BSDIFF40", 8) != 0) { rc = -3; goto done; }
    long ctrllen = offtin(patch + 8), difflen = offtin(patch + 16), newsize = offtin(patch + 24);
    if (ctrllen < 0 || difflen < 0 || newsize < 0 || 32 + ctrllen + difflen > patchsize) { rc = -3; goto done; }
    /* Each stream holds at most newsize bytes of data; control holds 24 bytes a triple. */
    long ctrlcap = 24 * (newsize + 1);
    ctrl = malloc(ctrlcap);
    unsigned int got = (unsigned int) ctrlcap;
    if (!ctrl || BZ2_bzBuffToBuffDecompress((char *) ctrl, &got, (char *) patch + 32, ctrllen, 0, 0) != BZ_OK) { rc = -4; goto done; }
    long ctrlsize = got;
    diff = unbz(patch + 32 + ctrllen, difflen, newsize);
    extra = unbz(patch + 32 + ctrllen + difflen, patchsize - 32 - ctrllen - difflen, newsize);
    new = malloc(newsize + 1);
    if (!diff || !extra || !new) { rc = -4; goto done; }
    long newpos = 0, oldpos = 0, cpos = 0, dpos = 0, epos = 0;
    while (newpos < newsize) {
        if (cpos + 24 > ctrlsize) { rc = -5; goto done; }
        long add = offtin(ctrl + cpos), copy = offtin(ctrl + cpos + 8), seek = offtin(ctrl + cpos + 16);
        cpos += 24;
        if (add < 0 || copy < 0 || newpos + add > newsize) { rc = -5; goto done; }
        for (long i = 0; i < add; i++) {
            unsigned char o = (oldpos + i >= 0 && oldpos + i < oldsize) ? old[oldpos + i] : 0;
            new[newpos + i] = diff[dpos + i] + o;
        }
        newpos += add; oldpos += add; dpos += add;
        if (newpos + copy > newsize) { rc = -5; goto done; }
        memcpy(new + newpos, extra + epos, copy);
        newpos += copy; epos += copy;
        oldpos += seek;
    }
    FILE *f = fopen(newpath, "wb");
    if (!f) { rc = -6; goto done; }
    rc = fwrite(new, 1, newsize, f) == (size_t) newsize ? 0 : -6;
    fclose(f);
done:
    free(old); free(patch); free(ctrl); free(diff); free(extra); free(new);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenlavia_apkpacker_utils_PatchUtils_patch(JNIEnv *env, jclass cls,
        jstring oldfile, jstring newfile, jstring patchfile) {
    const char *o = (*env)->GetStringUTFChars(env, oldfile, NULL);
    const char *n = (*env)->GetStringUTFChars(env, newfile, NULL);
    const char *p = (*env)->GetStringUTFChars(env, patchfile, NULL);
    int rc = apply(o, n, p);
    (*env)->ReleaseStringUTFChars(env, oldfile, o);
    (*env)->ReleaseStringUTFChars(env, newfile, n);
    (*env)->ReleaseStringUTFChars(env, patchfile, p);
    return rc;
}
