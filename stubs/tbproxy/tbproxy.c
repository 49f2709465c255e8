/*
 * Stand-in for libtbproxy, the app's native caching stream proxy, which is not part of this
 * source. It implements every native method of com.prilavia.iptv.ProxyService so the library
 * loads and the proxy manager answers: it keeps the running flag, the prepared-URL list with
 * each entry's state, and the ignored queries. No stream passes through it, so the buffer,
 * bandwidth and average figures are 0 and the bandwidths, chunks and errors lists are empty.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_prilavia_iptv_ProxyService_##name

struct prepared {
    char *url;
    int stopped;
    struct prepared *next;
};

static int running = 0;
static struct prepared *prepares = NULL;
static char *ignore_querys = NULL;

static char *dup_string(JNIEnv *env, jstring value) {
    const char *chars;
    char *copy;

    if (value == NULL) return strdup("");
    chars = (*env)->GetStringUTFChars(env, value, NULL);
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static struct prepared *find(const char *url) {
    struct prepared *p;

    for (p = prepares; p != NULL; p = p->next)
        if (strcmp(p->url, url) == 0) return p;
    return NULL;
}

static void set_state(JNIEnv *env, jstring url, int stopped) {
    struct prepared *p;
    char *key = url == NULL ? NULL : dup_string(env, url);

    for (p = prepares; p != NULL; p = p->next)
        if (key == NULL || strcmp(p->url, key) == 0) p->stopped = stopped;
    free(key);
}

static void clear_all(void) {
    while (prepares != NULL) {
        struct prepared *next = prepares->next;
        free(prepares->url);
        free(prepares);
        prepares = next;
    }
}

JNIEXPORT void JNICALL FN(startProxy)(JNIEnv *env, jclass cls, jstring path) { running = 1; }

JNIEXPORT void JNICALL FN(stopProxy)(JNIEnv *env, jclass cls) { running = 0; }

JNIEXPORT jint JNICALL FN(getVersionCode)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jstring JNICALL FN(getVersionName)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "0.0-stand-in");
}

JNIEXPORT jlong JNICALL FN(getBufferCurrent)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL FN(getBufferMax)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL FN(getCurrentBandwidth)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL FN(getAverage)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jstring JNICALL FN(getBandwidthsJSON)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT jstring JNICALL FN(getChunksJSON)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT jstring JNICALL FN(getErrorsJSON)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT jstring JNICALL FN(getCacheJSON)(JNIEnv *env, jclass cls) {
    struct prepared *p;
    size_t size = 3;
    char *json, *out;
    jstring result;

    for (p = prepares; p != NULL; p = p->next) size += 2 * strlen(p->url) + 40;
    json = out = malloc(size);
    *out++ = '[';
    for (p = prepares; p != NULL; p = p->next) {
        const char *c;
        if (p != prepares) *out++ = ',';
        out += strlen(strcpy(out, "{\"url\":\""));
        for (c = p->url; *c; c++) {
            if (*c == '"' || *c == '\\') *out++ = '\\';
            *out++ = *c;
        }
        out += strlen(strcpy(out, p->stopped ? "\",\"state\":\"stopped\"}" : "\",\"state\":\"prepared\"}"));
    }
    *out++ = ']';
    *out = '\0';
    result = (*env)->NewStringUTF(env, json);
    free(json);
    return result;
}

JNIEXPORT void JNICALL FN(clearProxy)(JNIEnv *env, jclass cls) { clear_all(); }

JNIEXPORT void JNICALL FN(releaseProxy)(JNIEnv *env, jclass cls) { clear_all(); }

JNIEXPORT jstring JNICALL FN(getIgnoreQuerys)(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, ignore_querys == NULL ? "" : ignore_querys);
}

JNIEXPORT void JNICALL FN(setIgnoreQuerys)(JNIEnv *env, jclass cls, jstring query) {
    free(ignore_querys);
    ignore_querys = dup_string(env, query);
}

JNIEXPORT void JNICALL FN(prepareProxy)(JNIEnv *env, jclass cls, jstring url) {
    char *key = dup_string(env, url);
    struct prepared *p = find(key), **last;

    if (p != NULL) {
        p->stopped = 0;
        free(key);
        return;
    }
    p = calloc(1, sizeof(*p));
    p->url = key;
    for (last = &prepares; *last != NULL; last = &(*last)->next);
    *last = p;
}

JNIEXPORT void JNICALL FN(startPrepares)(JNIEnv *env, jclass cls) { set_state(env, NULL, 0); }

JNIEXPORT void JNICALL FN(stopPrepares)(JNIEnv *env, jclass cls) { set_state(env, NULL, 1); }

JNIEXPORT void JNICALL FN(stopPrepare)(JNIEnv *env, jclass cls, jstring url) { set_state(env, url, 1); }

JNIEXPORT void JNICALL FN(removePrepare)(JNIEnv *env, jclass cls, jstring url) {
    char *key = dup_string(env, url);
    struct prepared **link = &prepares;

    while (*link != NULL) {
        if (strcmp((*link)->url, key) == 0) {
            struct prepared *gone = *link;
            *link = gone->next;
            free(gone->url);
            free(gone);
        } else {
            link = &(*link)->next;
        }
    }
    free(key);
}
