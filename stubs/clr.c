/*
 * Stand-in for the CLR side of the bridge: jni4net's native bridge, the ZalveDex assembly, the Kinect
 * sensor and the speech engine, which need Windows and .NET. It is a JNI library that implements the
 * natives the jobs reach. The sensor is connected when the system property kinect.frames names a
 * readable file, its recording: one skeleton frame a line. The speech engine hears the phrases, one a
 * line, of the file that the system property speech.heard names.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* What a CLR handle points at; dispose frees it, or is NULL for objects that live on. */
typedef struct clr_object
{
	void (*dispose)(JNIEnv *env, struct clr_object *object);
} clr_object;

typedef struct
{
	clr_object base;
	FILE *recording;
	volatile int running;
	volatile int skeleton;
	volatile int replaying;
	pthread_t replay;
	pthread_mutex_t lock;
	char *frame;
	jobject *handlers;
	int handlerCount;
} kinect;

typedef struct
{
	clr_object base;
	char **words;
	int wordCount;
	FILE *heard;
} speech;

static JavaVM *vm;
static clr_object types[3];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *loaded, void *reserved)
{
	vm = loaded;
	return JNI_VERSION_1_6;
}

static void *handle_of(JNIEnv *env, jobject proxy)
{
	jclass type = (*env)->GetObjectClass(env, proxy);
	return (void *)(intptr_t)(*env)->CallLongMethod(env, proxy, (*env)->GetMethodID(env, type, "getClrHandle", "()J"));
}

static void bind(JNIEnv *env, jobject proxy, clr_object *object)
{
	jclass type = (*env)->GetObjectClass(env, proxy);
	(*env)->CallVoidMethod(env, proxy, (*env)->GetMethodID(env, type, "initProxy", "(J)V"), (jlong)(intptr_t)object);
}

/* Opens the file that the system property names, or gives NULL; its name goes to *name when asked. */
static FILE *open_named(JNIEnv *env, const char *property, jstring *name)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring path = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
	FILE *file = NULL;
	if (path != NULL)
	{
		const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
		file = fopen(chars, "r");
		(*env)->ReleaseStringUTFChars(env, path, chars);
	}
	if (name != NULL)
	{
		*name = path;
	}
	return file;
}

/* Reads one line without its line end into *line; gives 0 at the file's end. */
static int read_line(FILE *file, char **line, size_t *size)
{
	ssize_t length = getline(line, size, file);
	if (length < 0)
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

/* The assembly's types are this library's own, so the file is not read: registering binds them. */
JNIEXPORT void JNICALL Java_net_sf_jni4net_Bridge_LoadAndRegisterAssemblyFrom__Ljava_io_File_2(JNIEnv *env, jclass bridge, jobject assembly)
{
	static const char *names[] = { "zalvedex/KinectHandler", "zalvedex/SpeechRecognition", "zalvedex/ISkeletonFrameHandler_" };
	jclass typeClass = (*env)->FindClass(env, "system/Type");
	jmethodID newType = (*env)->GetMethodID(env, typeClass, "<init>", "(Lnet/sf/jni4net/inj/INJEnv;J)V");
	for (int i = 0; i < 3; i++)
	{
		jclass registered = (*env)->FindClass(env, names[i]);
		if (registered == NULL)
		{
			return;
		}
		jmethodID init = (*env)->GetStaticMethodID(env, registered, "InitJNI", "(Lnet/sf/jni4net/inj/INJEnv;Lsystem/Type;)V");
		jobject type = (*env)->NewObject(env, typeClass, newType, NULL, (jlong)(intptr_t)&types[i]);
		(*env)->CallStaticVoidMethod(env, registered, init, NULL, type);
	}
}

JNIEXPORT void JNICALL Java_net_sf_jni4net_Bridge_DisposeClrHandle(JNIEnv *env, jclass bridge, jlong handle)
{
	clr_object *object = (clr_object *)(intptr_t)handle;
	if (object->dispose != NULL)
	{
		object->dispose(env, object);
	}
}

/* The sensor's frame events: each line of the recording, at 30 frames a second. */
static void *replay(void *argument)
{
	kinect *k = argument;
	JNIEnv *env;
	char *line = NULL;
	size_t size = 0;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	while (k->replaying && read_line(k->recording, &line, &size))
	{
		pthread_mutex_lock(&k->lock);
		free(k->frame);
		k->frame = strdup(line);
		pthread_mutex_unlock(&k->lock);
		jstring frame = (*env)->NewStringUTF(env, line);
		for (int i = 0; ; i++)
		{
			pthread_mutex_lock(&k->lock);
			jobject handler = i < k->handlerCount ? k->handlers[i] : NULL;
			pthread_mutex_unlock(&k->lock);
			if (handler == NULL)
			{
				break;
			}
			jclass type = (*env)->GetObjectClass(env, handler);
			(*env)->CallVoidMethod(env, handler, (*env)->GetMethodID(env, type, "onEvent", "(Ljava/lang/String;)V"), frame);
			if ((*env)->ExceptionCheck(env))
			{
				(*env)->ExceptionDescribe(env);
			}
			(*env)->DeleteLocalRef(env, type);
		}
		(*env)->DeleteLocalRef(env, frame);
		usleep(1000000 / 30);
	}
	free(line);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static void follow(kinect *k)
{
	if (k->running && k->skeleton && !k->replaying)
	{
		k->replaying = 1;
		pthread_create(&k->replay, NULL, replay, k);
	}
}

static void end_replay(kinect *k)
{
	if (k->replaying)
	{
		k->replaying = 0;
		pthread_join(k->replay, NULL);
	}
}

static jstring kinect_status(JNIEnv *env, kinect *k)
{
	if (k->running)
	{
		return (*env)->NewStringUTF(env, "Running");
	}
	FILE *recording = open_named(env, "kinect.frames", NULL);
	if (recording == NULL)
	{
		return (*env)->NewStringUTF(env, "No sensor connected");
	}
	fclose(recording);
	return (*env)->NewStringUTF(env, "Stopped");
}

static void kinect_start(JNIEnv *env, kinect *k)
{
	if (!k->running)
	{
		k->recording = open_named(env, "kinect.frames", NULL);
		k->running = k->recording != NULL;
		follow(k);
	}
}

static void kinect_stop(kinect *k)
{
	if (k->running)
	{
		end_replay(k);
		k->running = 0;
		fclose(k->recording);
	}
}

static void kinect_dispose(JNIEnv *env, clr_object *object)
{
	kinect *k = (kinect *)object;
	kinect_stop(k);
	for (int i = 0; i < k->handlerCount; i++)
	{
		(*env)->DeleteGlobalRef(env, k->handlers[i]);
	}
	pthread_mutex_destroy(&k->lock);
	free(k->handlers);
	free(k->frame);
	free(k);
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler__1_1ctorKinectHandler0(JNIEnv *env, jclass type, jobject proxy)
{
	kinect *k = calloc(1, sizeof(kinect));
	k->base.dispose = kinect_dispose;
	pthread_mutex_init(&k->lock, NULL);
	bind(env, proxy, &k->base);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_start(JNIEnv *env, jobject self)
{
	kinect *k = handle_of(env, self);
	kinect_start(env, k);
	return kinect_status(env, k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_stop(JNIEnv *env, jobject self)
{
	kinect *k = handle_of(env, self);
	kinect_stop(k);
	return kinect_status(env, k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_status(JNIEnv *env, jobject self)
{
	return kinect_status(env, handle_of(env, self));
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_getSensors(JNIEnv *env, jobject self)
{
	jstring name;
	FILE *recording = open_named(env, "kinect.frames", &name);
	if (recording == NULL)
	{
		return (*env)->NewStringUTF(env, "");
	}
	fclose(recording);
	return name;
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_ensureRunning(JNIEnv *env, jobject self)
{
	kinect_start(env, handle_of(env, self));
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_enableSkeleton(JNIEnv *env, jobject self)
{
	kinect *k = handle_of(env, self);
	k->skeleton = 1;
	follow(k);
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_disableSkeleton(JNIEnv *env, jobject self)
{
	kinect *k = handle_of(env, self);
	k->skeleton = 0;
	end_replay(k);
}

JNIEXPORT jstring JNICALL Java_zalvedex_KinectHandler_getSkeleton(JNIEnv *env, jobject self)
{
	kinect *k = handle_of(env, self);
	pthread_mutex_lock(&k->lock);
	jstring frame = (*env)->NewStringUTF(env, k->frame != NULL ? k->frame : "");
	pthread_mutex_unlock(&k->lock);
	return frame;
}

JNIEXPORT void JNICALL Java_zalvedex_KinectHandler_addSkeletonHandler(JNIEnv *env, jobject self, jobject handler)
{
	kinect *k = handle_of(env, self);
	pthread_mutex_lock(&k->lock);
	k->handlers = realloc(k->handlers, (k->handlerCount + 1) * sizeof(jobject));
	k->handlers[k->handlerCount++] = (*env)->NewGlobalRef(env, handler);
	pthread_mutex_unlock(&k->lock);
}
