/*
 * Stand-in for the native library libSegmentation: the client of a sign-in service that can't be
 * had here. It issues the tokens itself: authenticateUser gives a fresh "access#;refresh#;type#;id"
 * set, checkToken answers "1#;valid" for the access token it issued last and "0#;invalid" for any
 * other, and getNewToken gives a new set when its second argument is the refresh token it issued
 * last, null otherwise.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

static char access_token[64];
static char refresh_token[64];
static unsigned long issued;

static jstring issue(JNIEnv *env) {
    char set[200];
    issued++;
    snprintf(access_token, sizeof access_token, "access-%lx-%lu", (unsigned long) time(NULL), issued);
    snprintf(refresh_token, sizeof refresh_token, "refresh-%lx-%lu", (unsigned long) time(NULL), issued);
    snprintf(set, sizeof set, "%s#;%s#;Bearer#;user-%lu", access_token, refresh_token, issued);
    return (*env)->NewStringUTF(env, set);
}

static int same(JNIEnv *env, jstring given, const char *kept) {
    const char *text;
    int equal;
    if (given == NULL || kept[0] == '\0')
        return 0;
    text = (*env)->GetStringUTFChars(env, given, NULL);
    equal = strcmp(text, kept) == 0;
    (*env)->ReleaseStringUTFChars(env, given, text);
    return equal;
}

JNIEXPORT jstring JNICALL
Java_org_zalrora_app3davatarbody_utilities_Segmentation_authenticateUser(JNIEnv *env, jclass cls) {
    return issue(env);
}

JNIEXPORT jstring JNICALL
Java_org_zalrora_app3davatarbody_utilities_Segmentation_checkToken(JNIEnv *env, jclass cls, jstring token) {
    return (*env)->NewStringUTF(env, same(env, token, access_token) ? "1#;valid" : "0#;invalid");
}

JNIEXPORT jstring JNICALL
Java_org_zalrora_app3davatarbody_utilities_Segmentation_getNewToken(JNIEnv *env, jclass cls, jstring access, jstring refresh) {
    return same(env, refresh, refresh_token) ? issue(env) : NULL;
}
