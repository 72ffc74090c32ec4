/*
 * native-lib: the app's JNI library. Both functions return the server base URL, already in the encoded
 * form that the app decodes, from the setting LIVEVIDEOCHAT_BASE_URL (an environment variable).
 */
#include <jni.h>
#include <stdlib.h>

static jstring base_url(JNIEnv *env) {
    const char *value = getenv("LIVEVIDEOCHAT_BASE_URL");
    return (*env)->NewStringUTF(env, value != NULL ? value : "");
}

JNIEXPORT jstring JNICALL
Java_com_velverel_livevideochat_activity_SplashActivity_baseURL(JNIEnv *env, jobject thiz) {
    return base_url(env);
}

JNIEXPORT jstring JNICALL
Java_com_velverel_livevideochat_trendingapp_SplashActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return base_url(env);
}
