/*
 * Stand-in for the native play-script library "site" (libsite.so) that com.bravovio.script.ScriptUtils binds:
 * the real one is not to be had. It reads the plain play scripts the stand-in server hands out, one
 * stream a line: "<url> <seconds>"; lines starting with '#' and blank lines are skipped. A script with
 * no stream line gives no state (0) and an error message. Built by build/native.sh into target/native.
 * Backup url lists, request headers and byte sizes: the scripts the server hands out hold none, and PlayerActivity
 * takes null as none (no backup list to switch to, no extra headers, no byte offsets), so those calls answer null.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    int count;
    char **urls;
    char **seconds;
} State;

static char error[256] = "";

static jobjectArray strings(JNIEnv *env, int count) {
    return (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
}

JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetErrorMessage(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, error);
}

JNIEXPORT jlong JNICALL Java_com_bravovio_script_ScriptUtils_nativeDoString(JNIEnv *env, jclass c, jstring script, jboolean legacy) {
    const char *text = (*env)->GetStringUTFChars(env, script, NULL);
    char *copy = strdup(text);
    (*env)->ReleaseStringUTFChars(env, script, text);
    State *state = calloc(1, sizeof(State));
    char *saved = NULL;
    for (char *line = strtok_r(copy, "\n", &saved); line != NULL; line = strtok_r(NULL, "\n", &saved)) {
        char url[2048], seconds[64] = "0";
        if (line[0] == '#' || sscanf(line, "%2047s %63s", url, seconds) < 1) {
            continue;
        }
        state->urls = realloc(state->urls, sizeof(char *) * (state->count + 1));
        state->seconds = realloc(state->seconds, sizeof(char *) * (state->count + 1));
        state->urls[state->count] = strdup(url);
        state->seconds[state->count] = strdup(seconds);
        state->count++;
    }
    free(copy);
    if (state->count == 0) {
        snprintf(error, sizeof(error), "no stream in the play script");
        free(state);
        return 0;
    }
    error[0] = '\0';
    return (jlong) (intptr_t) state;
}

/* The urls, then their lengths in seconds. */
JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetUrls(JNIEnv *env, jclass c, jlong ptr,
        jboolean legacy, jboolean segments, jboolean backup) {
    State *state = (State *) (intptr_t) ptr;
    jobjectArray out = strings(env, state->count * 2);
    for (int i = 0; i < state->count; i++) {
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, state->urls[i]));
        (*env)->SetObjectArrayElement(env, out, state->count + i, (*env)->NewStringUTF(env, state->seconds[i]));
    }
    return out;
}

JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetBackupUrls(JNIEnv *env, jclass c, jlong ptr) {
    return NULL;
}

/* The first stream's file suffix ("wav" for ".../5101.wav"), or "". */
JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetSuffix(JNIEnv *env, jclass c, jlong ptr) {
    State *state = (State *) (intptr_t) ptr;
    const char *dot = strrchr(state->urls[0], '.');
    const char *slash = strrchr(state->urls[0], '/');
    return (*env)->NewStringUTF(env, dot != NULL && (slash == NULL || dot > slash) ? dot + 1 : "");
}

JNIEXPORT jobjectArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetHeaders(JNIEnv *env, jclass c, jlong ptr) {
    return NULL;
}

JNIEXPORT jintArray JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetBytes(JNIEnv *env, jclass c, jlong ptr) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_bravovio_script_ScriptUtils_nativeGetSegmentUrl(JNIEnv *env, jclass c, jlong ptr, jint index) {
    State *state = (State *) (intptr_t) ptr;
    return index < state->count ? (*env)->NewStringUTF(env, state->urls[index]) : NULL;
}

JNIEXPORT void JNICALL Java_com_bravovio_script_ScriptUtils_nativeCloseState(JNIEnv *env, jclass c, jlong ptr) {
    State *state = (State *) (intptr_t) ptr;
    if (state == NULL) {
        return;
    }
    for (int i = 0; i < state->count; i++) {
        free(state->urls[i]);
        free(state->seconds[i]);
    }
    free(state->urls);
    free(state->seconds);
    free(state);
}
