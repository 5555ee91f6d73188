/* Stand-in for the native m2m-libs library: jsm2m_init starts the Java relay stand-in standin.wifi.Relay on the given port, jsm2m_deint stops it. */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_galderio_m2mInterface_jsm2m_1init(JNIEnv *env, jobject self, jint port,
        jint height, jint bitrate, jint framerate, jint gop, jstring rtp_url)
{
    jclass relay = (*env)->FindClass(env, "standin/wifi/Relay");
    jmethodID start = relay == NULL ? NULL : (*env)->GetStaticMethodID(env, relay, "start", "(I)I");
    jint ret = start == NULL ? -1 : (*env)->CallStaticIntMethod(env, relay, start, port);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        return -1;
    }
    return ret;
}

JNIEXPORT void JNICALL Java_com_galderio_m2mInterface_jsm2m_1deint(JNIEnv *env, jobject self)
{
    jclass relay = (*env)->FindClass(env, "standin/wifi/Relay");
    jmethodID stop = relay == NULL ? NULL : (*env)->GetStaticMethodID(env, relay, "stop", "()V");
    if (stop != NULL)
        (*env)->CallStaticVoidMethod(env, relay, stop);
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionDescribe(env);
}
