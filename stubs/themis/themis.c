/*
 * Stand-in for Themis' native crash-reporting core (libthemis-v7/-v8/-x86/-x64) and its server,
 * which are not rebuilt. It keeps the key, group, custom fields and background flag, makes a
 * random one-id when loaded, and "sends" each report (with its stack, reboot flag and ext) as one
 * line: written to standard error and handed back to the game through
 * Themis.onHandleThemisState(type, line).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define THEMIS(name) JNICALL Java_com_tds_themis_Themis_##name
#define MAX_FIELDS 64
#define CRASH_TYPE 1

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *key;
static int groupId;
static char *groupName;
static int inBackground;
static char oneId[33];
static char *fieldKeys[MAX_FIELDS];
static char *fieldValues[MAX_FIELDS];
static int fieldCount;

static char *copyString(JNIEnv *env, jstring value) {
	if (value == NULL)
		return strdup("");
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	char *copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return copy;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	FILE *random = fopen("/dev/urandom", "rb");
	unsigned char bytes[16] = {0};
	if (random != NULL) {
		fread(bytes, 1, sizeof bytes, random);
		fclose(random);
	}
	for (int i = 0; i < 16; i++)
		sprintf(oneId + 2 * i, "%02x", bytes[i]);
	return JNI_VERSION_1_6;
}

JNIEXPORT void THEMIS(InitThemis)(JNIEnv *env, jclass cls, jstring szKey, jint szGroupId, jstring szGroupName) {
	pthread_mutex_lock(&lock);
	free(key);
	free(groupName);
	key = copyString(env, szKey);
	groupId = szGroupId;
	groupName = copyString(env, szGroupName);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void THEMIS(InitThemisByKey)(JNIEnv *env, jclass cls, jstring szKey) {
	Java_com_tds_themis_Themis_InitThemis(env, cls, szKey, 0, NULL);
}

JNIEXPORT void THEMIS(addCustomFieldNative)(JNIEnv *env, jclass cls, jstring fieldKey, jstring value) {
	char *k = copyString(env, fieldKey);
	char *v = copyString(env, value);
	pthread_mutex_lock(&lock);
	int i = 0;
	while (i < fieldCount && strcmp(fieldKeys[i], k) != 0)
		i++;
	if (i < fieldCount) {
		free(fieldValues[i]);
		free(k);
		fieldValues[i] = v;
	} else if (fieldCount < MAX_FIELDS) {
		fieldKeys[fieldCount] = k;
		fieldValues[fieldCount++] = v;
	} else {
		free(k);
		free(v);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void THEMIS(set_1app_1bg)(JNIEnv *env, jclass cls, jboolean isInBack) {
	inBackground = isInBack ? 1 : 0;
}

JNIEXPORT jstring THEMIS(get_1origin_1oneid)(JNIEnv *env, jclass cls) {
	return (*env)->NewStringUTF(env, oneId);
}

JNIEXPORT jstring THEMIS(get_1oneid_1data)(JNIEnv *env, jclass cls) {
	char data[512];
	pthread_mutex_lock(&lock);
	snprintf(data, sizeof data, "{\"oneid\":\"%s\",\"key\":\"%s\"}", oneId, key ? key : "");
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, data);
}

/* Builds the report line, writes it to stderr and hands it to Themis.onHandleThemisState. */
static void sendReport(JNIEnv *env, jclass themis, int type, jstring name, jstring reason, jstring stack,
                       jboolean reboot, jstring ext, jint len) {
	jmethodID extraId = (*env)->GetStaticMethodID(env, themis, "getExtraMessage", "()Ljava/lang/String;");
	char *extra = copyString(env, (jstring) (*env)->CallStaticObjectMethod(env, themis, extraId));
	char *n = copyString(env, name);
	char *r = copyString(env, reason);
	char *s = copyString(env, stack);
	char *x = copyString(env, ext);
	pthread_mutex_lock(&lock);
	size_t size = strlen(extra) + strlen(n) + strlen(r) + strlen(s) + strlen(x) + 256 + (key ? strlen(key) : 0)
	              + (groupName ? strlen(groupName) : 0);
	for (int i = 0; i < fieldCount; i++)
		size += strlen(fieldKeys[i]) + strlen(fieldValues[i]) + 2;
	char *line = malloc(size);
	int at = snprintf(line, size,
	                  "themis report type=%d key=%s group=%d groupName=%s name=%s reason=%s stack=%s reboot=%d"
	                  " ext=%.*s bg=%d fields={", type, key ? key : "", groupId, groupName ? groupName : "", n, r,
	                  s, reboot ? 1 : 0, len > 0 ? (int) len : 0, x, inBackground);
	for (int i = 0; i < fieldCount; i++)
		at += snprintf(line + at, size - at, "%s%s=%s", i ? "," : "", fieldKeys[i], fieldValues[i]);
	snprintf(line + at, size - at, "} extra=%s", extra);
	pthread_mutex_unlock(&lock);
	fprintf(stderr, "%s\n", line);
	jmethodID stateId = (*env)->GetStaticMethodID(env, themis, "onHandleThemisState", "(ILjava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, themis, stateId, type, (*env)->NewStringUTF(env, line));
	free(line);
	free(extra);
	free(n);
	free(r);
	free(s);
	free(x);
}

JNIEXPORT void THEMIS(ReportExceptionEx)(JNIEnv *env, jclass cls, jstring name, jstring reason, jstring stack,
                                         jint type, jboolean reboot, jstring ext, jint len) {
	sendReport(env, cls, type, name, reason, stack, reboot, ext, len);
}

/* An uncaught Java exception: its class name and message. */
JNIEXPORT void THEMIS(handleException)(JNIEnv *env, jobject thiz, jobject thread, jthrowable ex) {
	jclass themis = (*env)->GetObjectClass(env, thiz);
	jclass throwable = (*env)->FindClass(env, "java/lang/Throwable");
	jmethodID getMessage = (*env)->GetMethodID(env, throwable, "getMessage", "()Ljava/lang/String;");
	jclass exClass = (*env)->GetObjectClass(env, ex);
	jclass classClass = (*env)->FindClass(env, "java/lang/Class");
	jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
	jstring name = (jstring) (*env)->CallObjectMethod(env, exClass, getName);
	jstring reason = (jstring) (*env)->CallObjectMethod(env, ex, getMessage);
	sendReport(env, themis, CRASH_TYPE, name, reason, NULL, JNI_FALSE, NULL, 0);
}
