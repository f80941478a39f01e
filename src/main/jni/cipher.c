/*
 * libTaximeter: the request cipher behind JNIUtil.encryption / JNIUtil.decrypt.
 *
 * One length-preserving transform serves both ways (its own inverse): a keystream from a linear
 * congruential generator, XORed onto the bytes. The backend applies the same transform.
 *   state = 0x20140601; for each byte i: state = state * 1103515245 + 12345 (mod 2^32);
 *   out[i] = in[i] ^ ((state >> 16) & 0xff)
 * The first array is the output, the second the input, then the length. Returns 0.
 */
#include <jni.h>
#include <stdint.h>

static void xor_stream(JNIEnv *env, jbyteArray out, jbyteArray in, jint len)
{
	jbyte *src, *dst;
	uint32_t state = 0x20140601u;
	jint i;

	if (len <= 0)
		return;
	src = (*env)->GetByteArrayElements(env, in, NULL);
	dst = (*env)->GetByteArrayElements(env, out, NULL);
	for (i = 0; i < len; i++) {
		state = state * 1103515245u + 12345u;
		dst[i] = (jbyte)((uint8_t)src[i] ^ (uint8_t)((state >> 16) & 0xff));
	}
	(*env)->ReleaseByteArrayElements(env, out, dst, 0);
	(*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
}

JNIEXPORT jint JNICALL Java_com_rallevik_driver_utils_JNIUtil_encryption(JNIEnv *env, jclass cls,
		jbyteArray out, jbyteArray in, jint len)
{
	xor_stream(env, out, in, len);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_rallevik_driver_utils_JNIUtil_decrypt(JNIEnv *env, jclass cls,
		jbyteArray out, jbyteArray in, jint len)
{
	xor_stream(env, out, in, len);
	return 0;
}
