/* Stand-in for the object server's client library (GCI): each native of
 * com.obbenix.gbjgci.GbjGciInterface forwards to the static Java method of the same
 * name and arguments on class standin.Natives, and returns its int. */
#include <jni.h>

static jclass natives = 0;

static int init(JNIEnv *env) {
  if (!natives) {
    jclass c = (*env)->FindClass(env, "standin/Natives");
    if (!c) return 0;
    natives = (*env)->NewGlobalRef(env, c);
  }
  return 1;
}

#define O "Ljava/lang/Object;"
#define S "Ljava/lang/String;"
#define FWD(name, sig, params, ...) \
JNIEXPORT jint JNICALL Java_com_obbenix_gbjgci_GbjGciInterface__1##name(JNIEnv *env, jclass c params) { \
  static jmethodID mid = 0; \
  if (!init(env)) return -1; \
  if (!mid) mid = (*env)->GetStaticMethodID(env, natives, "_" #name, sig); \
  if (!mid) return -1; \
  return (*env)->CallStaticIntMethod(env, natives, mid __VA_ARGS__); \
}
#define P(...) , __VA_ARGS__

FWD(initialize, "(I" S "III[J" O ")I", P(jint a, jstring b, jint d, jint e, jint f, jlongArray g, jobject h), , a, b, d, e, f, g, h)
FWD(gciVersion, "([" S O ")I", P(jobjectArray a, jobject b), , a, b)
FWD(login, "(" S S S S S S O ")I", P(jstring a, jstring b, jstring d, jstring e, jstring f, jstring g, jobject h), , a, b, d, e, f, g, h)
FWD(logout, "(I" O ")I", P(jint a, jobject b), , a, b)
FWD(checkErrors, "(I" O ")I", P(jint a, jobject b), , a, b)
FWD(setup, "(I" O O ")I", P(jint a, jobject b, jobject d), , a, b, d)
FWD(nbEnd, "(I" O O ")I", P(jint a, jobject b, jobject d), , a, b, d)
FWD(executeStr, "(I" S O ")I", P(jint a, jstring b, jobject d), , a, b, d)
FWD(executeObj, "(I" O O ")I", P(jint a, jobject b, jobject d), , a, b, d)
FWD(perform, "(I" O S "[" O "I" O ")I", P(jint a, jobject b, jstring d, jobjectArray e, jint f, jobject g), , a, b, d, e, f, g)
FWD(getBytes, "(I" O "JI[B" O ")I", P(jint a, jobject b, jlong d, jint e, jbyteArray f, jobject g), , a, b, d, e, f, g)
FWD(getObjs, "(I" O "JI[" O O ")I", P(jint a, jobject b, jlong d, jint e, jobjectArray f, jobject g), , a, b, d, e, f, g)
FWD(getNamedObjs, "(I" O "JI[" O O ")I", P(jint a, jobject b, jlong d, jint e, jobjectArray f, jobject g), , a, b, d, e, f, g)
FWD(putBytes, "(I" O "JI[B" O ")I", P(jint a, jobject b, jlong d, jint e, jbyteArray f, jobject g), , a, b, d, e, f, g)
FWD(putObjs, "(I" O "JI[" O O ")I", P(jint a, jobject b, jlong d, jint e, jobjectArray f, jobject g), , a, b, d, e, f, g)
FWD(putNamedObjs, "(I" O "JI[" O O ")I", P(jint a, jobject b, jlong d, jint e, jobjectArray f, jobject g), , a, b, d, e, f, g)
FWD(isKindOf, "(I" O O O ")I", P(jint a, jobject b, jobject d, jobject e), , a, b, d, e)
FWD(releaseOops, "(I[JI" O ")I", P(jint a, jlongArray b, jint d, jobject e), , a, b, d, e)
FWD(changedOops, "(I[JI" O ")I", P(jint a, jlongArray b, jint d, jobject e), , a, b, d, e)
FWD(continue, "(I" O O O S S O ")I", P(jint a, jobject b, jobject d, jobject e, jstring f, jstring g, jobject h), , a, b, d, e, f, g, h)
FWD(GCSIinitialize, "(" O ")I", P(jobject a), , a)
FWD(GCSIstatNames, "([[" S O ")I", P(jobjectArray a, jobject b), , a, b)
FWD(GCSIattach, "(" S O ")I", P(jstring a, jobject b), , a, b)
FWD(GCSIdetach, "(" O ")I", P(jobject a), , a)
FWD(GCSIsampleStats, "([J" O ")I", P(jlongArray a, jobject b), , a, b)
FWD(GCSIgetStats, "(J" O O ")I", P(jlong a, jobject b, jobject d), , a, b, d)
