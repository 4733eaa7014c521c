/*
 * Stand-in for librxtxSerial (the native side of RXTX, gnu.io) on 64-bit JVMs, where Debian's
 * build (librxtx-java 2.2.0+dfsg-2, amd64) can't be used as it is: it stores the address of its
 * native event_info_struct in the Java field RXTXPort.eis (declared long) with SetIntField and
 * reads it back through get_java_var(), which always uses GetIntField. On amd64 the struct lives
 * on the monitor thread's stack (above 4 GiB), so the pointer is cut to 32 bits and
 * nativeDrain / read_byte_array crash the JVM (-Xcheck:jni: "Field type (instance) mismatch in
 * JNI get/set field operations" in RXTXPort.eventLoop).
 *
 * Loaded in place of librxtxSerial.so (System.loadLibrary("rxtxSerial") through
 * -Djava.library.path), it hands on to the unmodified /usr/lib/jni/librxtxSerial-2.1-7.so, which
 * supplies every JNI entry point; as the root of the dlopen'ed group, its two definitions below
 * take precedence over the originals for that library's own calls. Built by the stubs/rxtx module
 * into stubs/rxtx/target/native (needs Debian's librxtx-java).
 */
#include <jni.h>

/* Layout of the Debian build's struct event_info_struct as used by init_threads
 * (from its machine code): env at 0xa0, jobject * at 0xa8, jclass at 0xb0. */
#define EIS_ENV(e)    (*(JNIEnv **)((char *)(e) + 0xa0))
#define EIS_JOBJ(e)   (**(jobject **)((char *)(e) + 0xa8))
#define EIS_JCLAZZ(e) (*(jclass *)((char *)(e) + 0xb0))

/* Same contract as the original: value of instance field `id` of signature `type`
 * ("I" or "J"); 0 if there is no such field. Now reads long fields as longs. */
long get_java_var(JNIEnv *env, jobject jobj, char *id, char *type)
{
	long result = 0;
	jclass jclazz = (*env)->GetObjectClass(env, jobj);
	jfieldID jfd = (*env)->GetFieldID(env, jclazz, id, type);
	if (!jfd) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, jclazz);
		return 0;
	}
	if (type[0] == 'J')
		result = (long)(*env)->GetLongField(env, jobj, jfd);
	else
		result = (*env)->GetIntField(env, jobj, jfd);
	(*env)->DeleteLocalRef(env, jclazz);
	return result;
}

/* Same as the original (publish the event_info_struct in RXTXPort.eis, return 1),
 * but with the whole 64-bit pointer. */
int init_threads(void *eis)
{
	JNIEnv *env = EIS_ENV(eis);
	jfieldID jeis = (*env)->GetFieldID(env, EIS_JCLAZZ(eis), "eis", "J");
	(*env)->SetLongField(env, EIS_JOBJ(eis), jeis, (jlong)(size_t)eis);
	return 1;
}
