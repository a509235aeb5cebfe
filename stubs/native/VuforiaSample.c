/*
 * Stand-in for the native AR library "VuforiaSample" (Vuforia engine, camera and renderer),
 * which cannot be had here. It only lets ScanActivity load and run: every native method of
 * ScanActivity does nothing, startAR and renderFrame answer false, so no AR session starts.
 */
#include <jni.h>

#define SCAN(name) Java_com_dk_activites_ScanActivity_##name

JNIEXPORT jint JNICALL Java_com_dk_activites_ScanActivity_00024Companion_getImageTargetId(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL Java_com_dk_activites_ScanActivity_00024Companion_getModelTargetId(JNIEnv *env, jobject self) { return 0; }

JNIEXPORT void JNICALL SCAN(initAR)(JNIEnv *env, jobject self, jobject activity, jobject assets, jint target) {}
JNIEXPORT jboolean JNICALL SCAN(startAR)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL SCAN(resumeAR)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(pauseAR)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(stopAR)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(deinitAR)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(initRendering)(JNIEnv *env, jobject self) {}
JNIEXPORT jboolean JNICALL SCAN(configureRendering)(JNIEnv *env, jobject self, jint width, jint height, jint orientation) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL SCAN(renderFrame)(JNIEnv *env, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL SCAN(deinitRendering)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(cameraPerformAutoFocus)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(cameraRestoreAutoFocus)(JNIEnv *env, jobject self) {}
JNIEXPORT void JNICALL SCAN(setTextures)(JNIEnv *env, jobject self, jint aw, jint ah, jobject abytes,
                                         jint lw, jint lh, jobject lbytes) {}
