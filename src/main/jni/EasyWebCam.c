/*
 * libEasyWebCam: the plug-in's own JNI library behind NatInterface. It keeps what the Java side
 * hands it (orientation, resolution, running state, the newest NV21 frame) and gives it back to
 * the game.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define NAT(name) JNICALL Java_com_MineRix_EasyWebCam_NatInterface_##name

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int orientation;
static int width;
static int height;
static int running;
static jbyte *frame;
static jsize frameSize;
static jobject application;

JNIEXPORT jint NAT(getTestSize)(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	jint size = frameSize;
	pthread_mutex_unlock(&lock);
	return size;
}

JNIEXPORT jfloat NAT(TestAddFloat)(JNIEnv *env, jclass cls, jfloat a, jfloat b) {
	return a + b;
}

JNIEXPORT jint NAT(getWidth)(JNIEnv *env, jclass cls) {
	return width;
}

JNIEXPORT jint NAT(getHeight)(JNIEnv *env, jclass cls) {
	return height;
}

/* Copies the newest frame into the game's buffer when the size asked for is the resolution,
 * which is the frame's own: setResolution drops a frame of another. */
JNIEXPORT jboolean NAT(SDCGetVideoImage)(JNIEnv *env, jclass cls, jbyteArray buffer, jint w, jint h) {
	jboolean copied = JNI_FALSE;
	pthread_mutex_lock(&lock);
	if (buffer != NULL && frame != NULL && w == width && h == height) {
		jsize length = (*env)->GetArrayLength(env, buffer);
		(*env)->SetByteArrayRegion(env, buffer, 0, length < frameSize ? length : frameSize, frame);
		copied = JNI_TRUE;
	}
	pthread_mutex_unlock(&lock);
	return copied;
}

JNIEXPORT void NAT(setCameraOrientation)(JNIEnv *env, jclass cls, jint value) {
	orientation = value;
}

JNIEXPORT void NAT(setResolution)(JNIEnv *env, jclass cls, jint w, jint h) {
	pthread_mutex_lock(&lock);
	/* The frame held is of the old resolution: none is held until one of the new arrives. */
	if (w != width || h != height) {
		free(frame);
		frame = NULL;
		frameSize = 0;
	}
	width = w;
	height = h;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean NAT(StartRunning)(JNIEnv *env, jclass cls) {
	running = 1;
	return JNI_TRUE;
}

JNIEXPORT jboolean NAT(StopRunning)(JNIEnv *env, jclass cls) {
	running = 0;
	return JNI_TRUE;
}

/* Keeps a copy of the newest frame while running. */
JNIEXPORT jboolean NAT(DisposeCamData)(JNIEnv *env, jclass cls, jbyteArray image) {
	if (!running || image == NULL)
		return JNI_FALSE;
	jsize length = (*env)->GetArrayLength(env, image);
	jbyte *copy = malloc(length > 0 ? length : 1);
	if (copy == NULL)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, image, 0, length, copy);
	pthread_mutex_lock(&lock);
	free(frame);
	frame = copy;
	frameSize = length;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

/* wh gets the resolution, wh2 the same pair as displayed: swapped at 90 and 270 degrees. */
JNIEXPORT jboolean NAT(GetWidthAndHeight)(JNIEnv *env, jclass cls, jintArray wh, jintArray wh2) {
	if (width == 0 || height == 0)
		return JNI_FALSE;
	jint size[2] = {width, height};
	jint shown[2] = {width, height};
	if (orientation == 90 || orientation == 270) {
		shown[0] = height;
		shown[1] = width;
	}
	(*env)->SetIntArrayRegion(env, wh, 0, 2, size);
	(*env)->SetIntArrayRegion(env, wh2, 0, 2, shown);
	return JNI_TRUE;
}

JNIEXPORT void NAT(initApplicationNative)(JNIEnv *env, jclass cls, jobject activity) {
	if (application != NULL)
		(*env)->DeleteGlobalRef(env, application);
	application = activity == NULL ? NULL : (*env)->NewGlobalRef(env, activity);
}
