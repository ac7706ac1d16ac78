/*
 * Stand-in for the native library d3iphelper, the telnet client-id authorisation library that
 * MVIPHelper loads. That library cannot be had here, so this one has no authorisation library
 * behind it: it builds no client id, and sends the clear-text client-id response in place of one.
 * It implements the two native methods MVIPHelper declares.
 */
#include <jni.h>

/*
 * Builds no client id: returns 0, the length MVIPHelper reads as "no auth lib".
 */
JNIEXPORT jint JNICALL Java_com_bramemex_mvapi_connector_MVIPHelper_BuildClientId2(
    JNIEnv *env, jclass cls, jobject socket, jbyteArray buffer, jint bufSize)
{
    return 0;
}

/*
 * With no client id to send, sends the clear-text response (head and tail) through
 * MVIPHelper.sendClientIdResponseClear and returns its result.
 */
JNIEXPORT jint JNICALL Java_com_bramemex_mvapi_connector_MVIPHelper_SendTelnetClientId(
    JNIEnv *env, jclass cls, jobject sock, jchar cchar, jobject data, jboolean isSSL)
{
    jmethodID clear = (*env)->GetStaticMethodID(env, cls, "sendClientIdResponseClear", "(Ljava/net/Socket;)I");
    if (clear == NULL)
    {
        return -1;
    }
    return (*env)->CallStaticIntMethod(env, cls, clear, sock);
}
