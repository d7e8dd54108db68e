/*
 * Stand-in for the CLR side: jni4net's bridge, the ZalveDex assembly, the Kinect sensor (its recording,
 * one frame a line, is the file that the system property kinect.frames names) and the speech engine
 * (it hears the lines of the file that speech.heard names).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* What a proxy's handle points at: a sensor or a speech engine. */
typedef struct
{
	FILE *recording;
	int running, skeleton;
	volatile int replaying;
	pthread_t replay;
	char *frame;
	jobject *handlers;
	int handlerCount;
	jobjectArray words;
	FILE *heard;
} clr_object;

static JavaVM *vm;
static jmethodID onEvent;
/* Recursive: a handler given a frame may call getSkeleton. */
static pthread_mutex_t lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *loaded, void *reserved)
{
	vm = loaded;
	return JNI_VERSION_1_6;
}

static clr_object *handle_of(JNIEnv *env, jobject proxy)
{
	jmethodID get = (*env)->GetMethodID(env, (*env)->FindClass(env, "system/Object"), "getClrHandle", "()J");
	return (clr_object *)(intptr_t)(*env)->CallLongMethod(env, proxy, get);
}

static void bind(JNIEnv *env, jobject proxy)
{
	jmethodID init = (*env)->GetMethodID(env, (*env)->FindClass(env, "system/Object"), "initProxy", "(J)V");
	(*env)->CallVoidMethod(env, proxy, init, (jlong)(intptr_t)calloc(1, sizeof(clr_object)));
}

static FILE *open_path(JNIEnv *env, jstring path)
{
	if (path == NULL)
	{
		return NULL;
	}
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	FILE *file = fopen(chars, "r");
	(*env)->ReleaseStringUTFChars(env, path, chars);
	return file;
}

static jstring property(JNIEnv *env, const char *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

/* The sensor's name, its recording's path, or NULL when none is connected. */
static jstring sensor(JNIEnv *env)
{
	jstring name = property(env, "kinect.frames");
	FILE *recording = open_path(env, name);
	if (recording == NULL)
	{
		return NULL;
	}
	fclose(recording);
	return name;
}

/* Reads one line without its line end; gives 0 at the file's end. */
static int read_line(FILE *file, char **line, size_t *size)
{
	if (getline(line, size, file) < 0)
	{
		return 0;
	}
	(*line)[strcspn(*line, "\r\n")] = '\0';
	return 1;
}

JNIEXPORT jint JNICALL Java_net_sf_jni4net_Bridge_initDotNet(JNIEnv *env, jclass bridge)
{
	return 0;
}

/* The assembly's types are this library's own, so the file is not read. */
JNIEXPORT void JNICALL Java_net_sf_jni4net_Bridge_LoadAndRegisterAssemblyFrom__Ljava_io_File_2(JNIEnv *env, jclass bridge, jobject assembly)
{
	const char *names[] = { "zalvedex/KinectHandler", "zalvedex/SpeechRecognition", "zalvedex/ISkeletonFrameHandler_" };
	jclass typeClass = (*env)->FindClass(env, "system/Type");
	jmethodID newType = (*env)->GetMethodID(env, typeClass, "<init>", "(Lnet/sf/jni4net/inj/INJEnv;J)V");
	for (int i = 0; i < 3; i++)
	{
		jclass registered = (*env)->FindClass(env, names[i]);
		jmethodID init = (*env)->GetStaticMethodID(env, registered, "InitJNI", "(Lnet/sf/jni4net/inj/INJEnv;Lsystem/Type;)V");
		(*env)->CallStaticVoidMethod(env, registered, init, NULL, (*env)->NewObject(env, typeClass, newType, NULL, 0L));
	}
}

/* The sensor's frame events: each line of the recording, at 30 frames a second. */
static void *replay(void *argument)
{
	clr_object *k = argument;
	JNIEnv *env;
	char *line = NULL;
	size_t size = 0;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	while (k->replaying && read_line(k->recording, &line, &size))
	{
		jstring frame = (*env)->NewStringUTF(env, line);
		pthread_mutex_lock(&lock);
		free(k->frame);
		k->frame = strdup(line);
		for (int i = 0; i < k->handlerCount; i++)
		{
			(*env)->CallVoidMethod(env, k->handlers[i], onEvent, frame);
			(*env)->ExceptionDescribe(env);
		}
		pthread_mutex_unlock(&lock);
		(*env)->DeleteLocalRef(env, frame);
		usleep(1000000 / 30);
	}
	free(line);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void follow(clr_object *k)
{
	if (k->running && k->skeleton && !k->replaying)
	{
		k->replaying = 1;
		pthread_create(&k->replay, NULL, replay, k);
	}
}

static void end_replay(clr_object *k)
{
	if (k->replaying)
	{
		k->replaying = 0;
		pthread_join(k->replay, NULL);
	}
}

static jstring kinect_status(JNIEnv *env, clr_object *k)
{
	return (*env)->NewStringUTF(env, k->running ? "Running" : sensor(env) != NULL ? "Stopped" : "No sensor connected");
}

static void kinect_start(JNIEnv *env, clr_object *k)
{
	if (!k->running)
	{
		k->recording = open_path(env, property(env, "kinect.frames"));
		k->running = k->recording != NULL;
		follow(k);
	}
}

static void kinect_stop(clr_object *k)
{
	if (k->running)
	{
		end_replay(k);
		k->running = 0;
		fclose(k->recording);
	}
}

static void speech_stop(clr_object *s)
{
	if (s->heard != NULL)
	{
		fclose(s->heard);
		s->heard = NULL;
	}
}

JNIEXPORT void JNICALL Java_net_sf_jni4net_Bridge_DisposeClrHandle(JNIEnv *env, jclass bridge, jlong handle)
{
	clr_object *object = (clr_object *)(intptr_t)handle;
	kinect_stop(object);
	speech_stop(object);
	for (int i = 0; i < object->handlerCount; i++)
	{
		(*env)->DeleteGlobalRef(env, object->handlers[i]);
	}
	if (object->words != NULL)
	{
		(*env)->DeleteGlobalRef(env, object->words);
	}
	free(object->handlers);
	free(object->frame);
	free(object);
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler__1_1ctorKinectHandler0(JNIEnv *env, jclass type, jobject proxy)
{
	bind(env, proxy);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_start(JNIEnv *env, jobject self)
{
	clr_object *k = handle_of(env, self);
	kinect_start(env, k);
	return kinect_status(env, k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_stop(JNIEnv *env, jobject self)
{
	clr_object *k = handle_of(env, self);
	kinect_stop(k);
	return kinect_status(env, k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_status(JNIEnv *env, jobject self)
{
	return kinect_status(env, handle_of(env, self));
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_getSensors(JNIEnv *env, jobject self)
{
	jstring name = sensor(env);
	return name != NULL ? name : (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_ensureRunning(JNIEnv *env, jobject self)
{
	kinect_start(env, handle_of(env, self));
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_enableSkeleton(JNIEnv *env, jobject self)
{
	clr_object *k = handle_of(env, self);
	k->skeleton = 1;
	follow(k);
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_disableSkeleton(JNIEnv *env, jobject self)
{
	clr_object *k = handle_of(env, self);
	k->skeleton = 0;
	end_replay(k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_getSkeleton(JNIEnv *env, jobject self)
{
	clr_object *k = handle_of(env, self);
	pthread_mutex_lock(&lock);
	jstring frame = (*env)->NewStringUTF(env, k->frame != NULL ? k->frame : "");
	pthread_mutex_unlock(&lock);
	return frame;
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_addSkeletonHandler(JNIEnv *env, jobject self, jobject handler)
{
	clr_object *k = handle_of(env, self);
	onEvent = (*env)->GetMethodID(env, (*env)->FindClass(env, "zalvedex/ISkeletonFrameHandler"), "onEvent", "(Ljava/lang/String;)V");
	pthread_mutex_lock(&lock);
	k->handlers = realloc(k->handlers, (k->handlerCount + 1) * sizeof(jobject));
	k->handlers[k->handlerCount++] = (*env)->NewGlobalRef(env, handler);
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_zalvedex_SpeechRecognition__1_1ctorSpeechRecognition0(JNIEnv *env, jclass type, jobject proxy)
{
	bind(env, proxy);
}

JNIEXPORT void JNICALL Java_zalvedex_SpeechRecognition_setup(JNIEnv *env, jobject self, jobjectArray words)
{
	clr_object *s = handle_of(env, self);
	if (s->words != NULL)
	{
		(*env)->DeleteGlobalRef(env, s->words);
	}
	s->words = (*env)->NewGlobalRef(env, words);
}

JNIEXPORT void JNICALL Java_zalvedex_SpeechRecognition_startRecog(JNIEnv *env, jobject self)
{
	clr_object *s = handle_of(env, self);
	speech_stop(s);
	s->heard = open_path(env, property(env, "speech.heard"));
}

/* The next heard phrase that is one of the grammar's words, or "" when nothing more is heard. */
JNIEXPORT jstring JNICALL Java_zalvedex_SpeechRecognition_getSpeech(JNIEnv *env, jobject self)
{
	clr_object *s = handle_of(env, self);
	jmethodID equals = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/String"), "equals", "(Ljava/lang/Object;)Z");
	char *line = NULL;
	size_t size = 0;
	while (s->heard != NULL && s->words != NULL && read_line(s->heard, &line, &size))
	{
		jstring phrase = (*env)->NewStringUTF(env, line);
		for (int i = 0; i < (*env)->GetArrayLength(env, s->words); i++)
		{
			if ((*env)->CallBooleanMethod(env, phrase, equals, (*env)->GetObjectArrayElement(env, s->words, i)))
			{
				free(line);
				return phrase;
			}
		}
	}
	free(line);
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_zalvedex_SpeechRecognition_stop(JNIEnv *env, jobject self)
{
	speech_stop(handle_of(env, self));
}
